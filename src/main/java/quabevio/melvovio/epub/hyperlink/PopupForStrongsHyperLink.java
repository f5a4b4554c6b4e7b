/*
 * Overlays a transparent, non-clickable button on a Strong's hyperlink and, shortly after
 * attachment, opens a WebTextEngineFragment popup anchored to it as a parse list. The constructor
 * stores the Strong's values, lemmas and parsing data, maps the link bounds through
 * DisplayMapping, adds the toolbar offset to the top margin and adds the button to the given
 * layout. The launch packs the values into a Bundle, while the hyperlink context and parsing data
 * reach the fragment through two static fields on WebTextEngineFragment.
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

import java.util.ArrayList;

import unnamed.HyperlinkContext;
import unnamed.ParsingFragment;

@SuppressLint("ViewConstructor")
public class PopupForStrongsHyperLink extends AppCompatButton implements View.OnTouchListener
{
    HyperlinkContext mHyperlinkContext;
    int mSourceEngine;
    Rect mRect;
    RelativeLayout mView;
    WebTextEngineFragment mFragment;
    /**
     * Values passed to the fragment as strongsArray; stored as given, possibly null.
     */
    String[] strongs;
    ArrayList<String> lemmas;
    /**
     * Parsing data, published through the static mHistoryParsingData field at launch.
     */
    ParsingFragment data;

    public PopupForStrongsHyperLink(RelativeLayout view, WebTextEngineFragment engine, HyperlinkContext hyperLinkContext, int sourceEngine, String[] strongsValue, ArrayList<String> lemmaValue, ParsingFragment hdata)
    {
        super(view.getContext());
        mView = view;
        mFragment = engine;
        mHyperlinkContext = hyperLinkContext;
        mRect = DisplayMapping.Instance().fixupHyperLink(hyperLinkContext.bounds.toRect(), engine);
        strongs = strongsValue;
        lemmas = lemmaValue;
        data = hdata;
        mSourceEngine = sourceEngine;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        lp.leftMargin = mRect.left;
        lp.topMargin = mRect.top;
        lp.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, mFragment);
        mView.addView(this, lp);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(false);
        this.setOnTouchListener(this);
    }

    public static void launchStrongsFragment(final PopupForStrongsHyperLink hyperlink)
    {
        hyperlink.launchStrongsFragment();
    }

    private void launchStrongsFragment()
    {
        Bundle b = new Bundle();
        b.putBoolean("hyperlink", true);
        b.putBoolean("isParseList", true);
        b.putInt("SourceWindowID", mSourceEngine);
        b.putInt("WindowID", 3);
        b.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
        // Put even if null, whereas the lemmas below are skipped when absent.
        b.putStringArray("strongsArray",strongs);

        // A null or empty list adds no lemmas key; an empty list, for example, leaves only
        // strongsArray and the flags.
        if ((lemmas != null) && (lemmas.size() > 0))
        b.putStringArrayList("lemmas",lemmas);

        // Both static fields are shared: they are set right before launch, and the next Strong's
        // popup overwrites them.
        WebTextEngineFragment.mHyperLinkContext = mHyperlinkContext;
        WebTextEngineFragment.mHistoryParsingData = data;


          // This button is the anchor, so where the popup appears depends on the placement done in
          // the constructor.
          OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), WebTextEngineFragment.class, b, this);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // launch the popup shortly after attaching
        final PopupForStrongsHyperLink newThis = this;
        // Fires 20 ms after attachment on this view's queue.
        this.postDelayed(() -> launchStrongsFragment(newThis), 20);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Never consumes touches.
        return false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility)
    {
        switch (visibility)
        {
            case View.INVISIBLE:
            case View.GONE:
                // Hidden or gone requests a fresh layout of the parent.
                mView.forceLayout();
                break;
        }
    }
}
