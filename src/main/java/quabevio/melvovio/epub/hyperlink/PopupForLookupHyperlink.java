/*
 * Overlays a transparent, non-clickable button on a hyperlink's mapped bounds and, shortly after
 * attachment, opens a caller-chosen fragment class with caller-supplied arguments. The button is
 * placed by the same rule as the other hyperlink popups: DisplayMapping converts the bounds, and
 * the toolbar offset for the source window is added to the top margin. On tablets the fragment
 * appears as a popup anchored to this button; on phones it opens as a separate activity. Only
 * source windows 1 and 2 launch anything.
 */
package quabevio.melvovio.epub.hyperlink;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.HyperlinkContext;

@SuppressLint("ViewConstructor")
public class PopupForLookupHyperlink extends AppCompatButton implements View.OnTouchListener
{
    HyperlinkContext mHyperlinkContext;
    long mSourceWindow;
    Rect mRect;
    RelativeLayout mView;
    WebTextEngineFragment mFragment;
    Bundle mArgs;
    /**
     * Anchor for the tablet popup; it is set to this button and not reassigned in this class.
     */
    Button mAnchor = this;
    Class<?> mFragmentClass;

    public PopupForLookupHyperlink(RelativeLayout view, WebTextEngineFragment engine, HyperlinkContext hyperLinkContext, long sourceWindow, Class<?> cls, Bundle args)
    {
        super(view.getContext());
        mView = view;
        mFragment = engine;
        mHyperlinkContext = hyperLinkContext;
        // Passed to the launched fragment unchanged; this class adds no keys.
        mArgs = args;
        mFragmentClass = cls;
        mRect = DisplayMapping.Instance().fixupHyperLink(hyperLinkContext.bounds.toRect(), engine);
        mSourceWindow = sourceWindow;


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        lp.leftMargin = mRect.left;
        lp.topMargin = mRect.top;
        lp.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceWindow, mFragment);
        mView.addView(this, lp);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(false);
        this.setOnTouchListener(this);

    }

    public static void launchLookupFragment(final PopupForLookupHyperlink hyperlink)
    {
        hyperlink.launchLookupFragment();
    }

    private void launchLookupFragment()
    {
        // Both branches use the same window test, so any source window other than 1 or 2 does
        // nothing on either device type; window 3, for example, returns without launching.
        if (UIUtils.isTablet())
        {
            if ((mSourceWindow == 1) || (mSourceWindow == 2))
            {
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), mFragmentClass, mArgs  , mAnchor);
            }
        }
        else
        {
            if ((mSourceWindow == 1) || (mSourceWindow == 2))
            {
                // The phone path takes no anchor, so the button's position only matters on
                // tablets.
                OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), mFragmentClass, mArgs);
            }
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // launch the popup shortly after attaching
        final PopupForLookupHyperlink newThis = this;
        // Runs 20 ms after attachment, posted on this view's own queue.
        this.postDelayed(() -> launchLookupFragment(newThis), 20);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning false leaves every touch unconsumed.
        return false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility)
    {
        switch (visibility)
        {
            case View.INVISIBLE:
            case View.GONE:
                // Hidden or gone requests a fresh layout of the parent on its next pass.
                mView.forceLayout();
                break;
        }
    }
}
