/*
 * Overlays a transparent, non-clickable button on a verse hyperlink inside a RelativeLayout
 * container and then opens a VerseQuickAction for that link. The constructor empties the
 * container, maps the link bounds through DisplayMapping, and adds itself at that spot, shifted
 * down by the toolbar offset. Attaching to the window posts a DelayedRunnable. The static
 * showVerseQuickAction is the only route from outside to the private showQuickAction.
 */
package quabevio.melvovio.epub.hyperlink;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import quabevio.melvovio.epub.quickaction.VerseQuickAction;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;

import unnamed.DelayedRunnable;
import unnamed.HyperlinkContext;

@SuppressLint("ViewConstructor")
public class PopupForVerseHyperLink extends AppCompatButton implements View.OnTouchListener {
    RelativeLayout mView;
    Rect mRect;
    HyperlinkContext mHyperlinkContext;
    int mSourceEngine;
    String mTitle;
    private final long mAudioProductId;
    WebTextEngineFragment fragment;

    public PopupForVerseHyperLink(final RelativeLayout v, WebTextEngineFragment newFragment, HyperlinkContext hyperlinkContext, int sourceEngine, String textTitle, long ProductId)
    {
        super(v.getContext());
        mView = v ;
        fragment  = newFragment;
        mHyperlinkContext = hyperlinkContext;
        mAudioProductId = ProductId;
        // The button's size and margins below all come from this mapped rect, so it has to be
        // computed before the layout params are built.
        mRect = DisplayMapping.Instance().fixupHyperLink(mHyperlinkContext.bounds.toRect(), fragment);
        // Removing every child first leaves this button as the container's only child, so an
        // earlier popup is replaced rather than stacked.
        mView.removeAllViews();
        mSourceEngine = sourceEngine;
        mTitle = textTitle;

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        params.leftMargin = mRect.left;
        params.topMargin = mRect.top;
        // Adds the toolbar height for the source engine. For example, a mapped top of 300 with an
        // offset of 56 places the button at 356.
        params.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, newFragment);
        mView.addView(this, params);
        mView.setBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(false);
        this.setOnTouchListener(this);
    }

    public static void showVerseQuickAction(PopupForVerseHyperLink popup)
    {
        popup.showQuickAction();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility)
    {
        // When the button is hidden, the container is marked for a fresh layout on the next pass.
        if (visibility == View.INVISIBLE || visibility == View.GONE)
        {
            mView.forceLayout();
        }
    }

    private void showQuickAction()
    {
        new VerseQuickAction( this , mHyperlinkContext, mView, fragment, mAudioProductId).show();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // shows the quick action shortly after the view is attached
        this.postDelayed( new DelayedRunnable( this , 13) , 20);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so it still reaches the view's own touch
        // handling.
        return false;
    }
}
