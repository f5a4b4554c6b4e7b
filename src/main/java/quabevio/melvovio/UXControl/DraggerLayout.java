/*
 * Base button for the split-window draggers, holding the snap zone sizes, easing curve and
 * last-gesture code that subclasses read and update while handling touches.
 */
package quabevio.melvovio.UXControl;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import quabevio.melvovio.util.UIUtils;

public class DraggerLayout extends Button {

    /**
     * Starts as ACTION_SCROLLED, so an ACTION_UP seen before any gesture callback sets it counts
     * as finishing a drag.
     */
    protected int mLastAction = ACTION_SCROLLED;

    protected Handler mHandler;
    protected DecelerateInterpolator mInterpolator;

    static protected final int ACTION_SCROLLED = 1;
    static protected final int ACTION_SINGLE_TAPPED = 2;
    static protected final int ACTION_DOUBLE_TAPPED = 3;

    protected int mSnapTop;
    protected int mSnapBottom;


    public  DraggerLayout(Context context) {
        super(context);
        init();
    }


    public DraggerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DraggerLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public DraggerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {

        // Snap zones are given in dp and converted, so they keep the same physical width at every
        // screen density.
        mSnapTop = (int) UIUtils.convertDpToPixels(280.0f);
        mSnapBottom = (int) UIUtils.convertDpToPixels(168.0f);

        mHandler = new Handler();
        // A factor above 1 eases the open-mode percent out more strongly than the default curve.
        mInterpolator = new DecelerateInterpolator(1.5f);
    }


}
