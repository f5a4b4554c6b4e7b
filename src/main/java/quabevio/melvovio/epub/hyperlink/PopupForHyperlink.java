/*
 * Places an invisible, non-clickable button over a tapped hyperlink's bounds and, once it is
 * attached, opens a WebTextEngineFragment popup anchored to it. The constructor maps the link
 * rectangle through DisplayMapping, shifts it down by the toolbar offset, adds the button to the
 * given RelativeLayout and briefly shows a target outline that is removed after 500 ms. Attachment
 * to the window triggers the launch 20 ms later, and the hyperlink context reaches the fragment
 * through a static field rather than the Bundle.
 */
package quabevio.melvovio.epub.hyperlink;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;

import unnamed.HyperlinkContext;

@SuppressLint("ViewConstructor")
public class PopupForHyperlink extends AppCompatButton implements View.OnTouchListener
{
    HyperlinkContext mHyperlinkContext;
    int mSourceEngine;
    Rect mRect;
    RelativeLayout mView;
    WebTextEngineFragment mFragment;
    String mTitle;

    public PopupForHyperlink(RelativeLayout view, WebTextEngineFragment engine, HyperlinkContext hyperLinkContext, int sourceEngine, String title)
    {
        super(view.getContext());
        mView = view;
        mFragment = engine;
        mHyperlinkContext = hyperLinkContext;
        mRect = DisplayMapping.Instance().fixupHyperLink(hyperLinkContext.bounds.toRect(), engine);
        mSourceEngine = sourceEngine;
        mTitle = title;

        // Size and margins come straight from the mapped rectangle: a rect (40,100)-(140,130)
        // gives a 100x30 button at left 40 and top 100 plus the toolbar offset.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        lp.leftMargin = mRect.left;
        lp.topMargin = mRect.top;
        lp.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, mFragment);
        mView.addView(this, lp);
        this.setBackgroundColor(Color.TRANSPARENT);
        // Replaces the transparent colour set just before; clearBackground later sets the
        // background to null.
        this.setBackground(getContext().getDrawable(R.drawable.target_shape));
        // Not clickable, and the touch listener returns false, so touches are not consumed.
        this.setClickable(false);
        this.setOnTouchListener(this);

        // clear the target highlight after a short delay
        final PopupForHyperlink newThis = this;
        // Posted on the parent layout, so the outline clears whether or not the popup has opened.
        mView.postDelayed(() -> clearBackground(newThis), 500);

    }

    public static void launchFragment(final PopupForHyperlink hyperlink)
    {
        hyperlink.launchFragment();
    }

    public static void clearBackground(final PopupForHyperlink hyperlink)
    {
        hyperlink.clearBackground();
    }

    private void clearBackground()
    {
        this.setBackground(null);
    }

    private void launchFragment()
    {
        Bundle b = new Bundle();
        b.putBoolean("hyperlink", true);
        b.putInt("sourceID", mSourceEngine);
        b.putInt("WindowID", 3);
        b.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
        // Static and shared: it is set before launching, and a later hyperlink popup overwrites
        // it.
        WebTextEngineFragment.mHyperLinkContext = mHyperlinkContext;

        // This button is passed as the anchor, so the position set in the constructor decides
        // where the popup sits.
        OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), WebTextEngineFragment.class, b, this);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // launch the popup shortly after attaching
        final PopupForHyperlink newThis = this;
        // The constructor added this view to its parent, so attachment follows once the parent is
        // in a window; the launch waits for that.
        this.postDelayed(() -> launchFragment(newThis), 20);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility)
    {
        switch (visibility)
        {
            case View.INVISIBLE:
            case View.GONE:
                // When this button is hidden or gone, the parent layout is marked to be laid out
                // again on its next layout pass.
                mView.forceLayout();
                break;
        }
    }
}
