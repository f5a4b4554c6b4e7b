/*
 * Overlays a transparent, non-clickable button on a search hyperlink and, shortly after
 * attachment, opens SearchFragment for the source window and document, optionally with a query.
 * The button's size and position come from the link bounds mapped by DisplayMapping, with the
 * toolbar offset for the source window added to the top margin. Where the fragment opens depends
 * on the source window: windows 1 and 2 get a popup on tablets or an activity on phones, and
 * window 3 pushes the fragment onto the FragmentStackManager stack with extra container keys.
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

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.HyperlinkContext;

@SuppressLint("ViewConstructor")
public class PopupForSearchHyperlink extends AppCompatButton implements View.OnTouchListener
{
    HyperlinkContext mHyperlinkContext;
    /**
     * Window id and document id, handed to SearchFragment as WindowID and DocumentID.
     */
    long mSourceWindow, mSourceDocument;
    Rect mRect;
    RelativeLayout mView;
    WebTextEngineFragment mFragment;
    Button mAnchor = this;
    /**
     * mSearchTerm may be null, in which case no query key is sent.
     */
    String mSearchTerm, mTitle;

    public PopupForSearchHyperlink(RelativeLayout view, WebTextEngineFragment engine, HyperlinkContext hyperLinkContext, long sourceEngine, long doc, String title, String search)
    {
        super(view.getContext());
        mView = view;
        mFragment = engine;
        mHyperlinkContext = hyperLinkContext;
        mRect = DisplayMapping.Instance().fixupHyperLink(hyperLinkContext.bounds.toRect(), engine);
        mSourceWindow = sourceEngine;
        mSourceDocument = doc;
        mTitle = title;


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        lp.leftMargin = mRect.left;
        lp.topMargin = mRect.top;
        lp.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceWindow, mFragment);
        mView.addView(this, lp);
        mSearchTerm = search;
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(false);
        this.setOnTouchListener(this);

    }

    public static void launchSearchFragment(final PopupForSearchHyperlink hyperlink)
    {
        hyperlink.launchSearchFragment();
    }

    private void launchSearchFragment()
    {
        Bundle args = new Bundle();
        // The long window id is narrowed to int for the Bundle; small ids such as 1, 2 and 3 pass
        // through unchanged.
        args.putInt("WindowID",(int) mSourceWindow);
        args.putLong("DocumentID", mSourceDocument);

        if (mSearchTerm != null)
            args.putString("query",mSearchTerm);

        // Windows 1 and 2 launch here; any other id falls through to the window-3 check, and an id
        // outside 1 to 3 launches nothing.
        if (UIUtils.isTablet())
        {
            if ((mSourceWindow == 1) || (mSourceWindow == 2))
            {
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), SearchFragment.class, args, mAnchor);
            }
        }
        else
        {
            if ((mSourceWindow == 1) || (mSourceWindow == 2))
            {
                OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), SearchFragment.class, args);
            }
        }

        // Checked separately from the 1/2 branch; since the ids differ, at most one of the two
        // paths runs for a given window.
        if (mSourceWindow == 3)
        {
            // These keys go into the same Bundle only on this path, so popups and activities for
            // windows 1 and 2 never receive them.
            args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            args.putBoolean("rc", false);
            args.putString("Title", "");
            // The search fragment is pushed with mFragment passed as the current fragment.
            FragmentStackManager.Instance().push(SearchFragment.class, args, mFragment);
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // launch the search shortly after attaching
        final PopupForSearchHyperlink newThis = this;
        // The search opens 20 ms after attachment, posted on this view.
        this.postDelayed(() -> launchSearchFragment(newThis), 20);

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
                // Hidden or gone triggers a layout request on the parent's next pass.
                mView.forceLayout();
                break;
        }
    }
}
