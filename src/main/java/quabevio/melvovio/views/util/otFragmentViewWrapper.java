/*
 * Hosts a fragment's view in a full-size RelativeLayout and moves focus to that fragment after its
 * first layout and on each touch down, telling both the fragment's container and
 * UniversalFocusManager. The wrapped fragment must implement OTFragmentInterface, since both focus
 * paths cast it. A static flag shared by all wrappers lets touches be consumed here, and layout,
 * scroll and size callbacks reach RelativeLayout only while DisplayMapping reports no scroll in
 * progress.
 */
package quabevio.melvovio.views.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.UniversalFocusManager;

import core.otReader.readerSettings.otColorThemer;

public class otFragmentViewWrapper extends RelativeLayout
{
    // members
    private Fragment fragment;

    public otFragmentViewWrapper(Context context, Fragment fragment)
    {
        super(context);
        this.fragment = fragment;

        // take up all the space allotted from parent
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        // once laid out, give focus to the wrapped fragment (one-shot listener)
        ViewTreeObserver vto = getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if(otFragmentViewWrapper.this.fragment != null)
                {
                    // Throws ClassCastException if the fragment does not implement
                    // OTFragmentInterface.
                    OTFragmentContainerInterface container = ((OTFragmentInterface) otFragmentViewWrapper.this.fragment).getContainer();

                    if (container != null)
                    {
                        container.setFocused(otFragmentViewWrapper.this.fragment);
                    }
                }

                // Removed inside the callback, so focus is set only on the first layout pass and
                // not on every later relayout.
                otFragmentViewWrapper.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Runs outside the null check, so a null fragment is still passed on to
                // UniversalFocusManager.
                UniversalFocusManager.setFocused(otFragmentViewWrapper.this.fragment);
            }
        });

        // web view text engines get the themer's bar color as background
        if(fragment instanceof WebTextEngineFragment)
        {
            int textEngineID = ((WebTextEngineFragment) fragment).getTextEngineID();

            // Only these two engine IDs get the colour; other web text engines keep the default
            // background.
            if((textEngineID == 2) || (textEngineID == 7))
            {
                setBackgroundColor(otColorThemer.CreateColorThemer().GetColorForId(410).toColorInt());
            }
        }
    }

    @Override
    public void finalize()
    {
    }

    // when set, touches are intercepted and consumed here instead of reaching the children
    private static boolean ignore;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // focus this fragment on touch down
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(fragment != null)
            {
                OTFragmentContainerInterface container = ((OTFragmentInterface) fragment).getContainer();

                if(container != null)
                {
                    container.setFocused(fragment);
                }

                UniversalFocusManager.setFocused(fragment);
            }
        }

        // When ignore is true the gesture is taken from the children; the focus step above still
        // runs first because it comes before the return.
        return ignore;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning true consumes the event here; when false it goes back up to the parent.
        return ignore;
    }

    /**
     * The flag is static, so one call changes touch handling for every wrapper, and it stays until
     * set again.
     */
    public static void setIgnoreTouch(boolean b)
    {
        ignore = b;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // skipped while a scroll is in progress
        if(DisplayMapping.Instance().getScrollState() == false)
        {
            // While scrolling, RelativeLayout's layout pass is skipped, so children keep their
            // previous positions.
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // skipped while a scroll is in progress
        if(DisplayMapping.Instance().getScrollState() == false)
        {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // skipped while a scroll is in progress
        if(DisplayMapping.Instance().getScrollState() == false)
        {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
