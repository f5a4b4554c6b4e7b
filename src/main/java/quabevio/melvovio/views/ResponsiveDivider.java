/*
 * Holds a single divider view whose layout comes from a theme attribute chosen by screen
 * orientation. It rebuilds that view whenever a reading-mode or orientation event arrives on the
 * UI event bus. Each constructor subscribes the view and builds the first divider. Detaching
 * unsubscribes it; reattaching subscribes it again and rebuilds.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OrientationChangeEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.events.ReadingModeEvent;

import org.greenrobot.eventbus.Subscribe;

public class ResponsiveDivider extends FrameLayout {
    /**
     * Tracks the bus subscription so that attach and detach never register or unregister twice.
     */
    private boolean registered;

    public ResponsiveDivider(Context context) {
        super(context);
        init();
    }

    /**
     * Both handlers ignore the event's contents and simply rebuild for the current configuration.
     */
    @Subscribe
    public void onEvent(@NonNull ReadingModeEvent e) {
        refresh();
    }

    @Subscribe
    public void onEvent(@NonNull OrientationChangeEvent e) {
        refresh();
    }

    public ResponsiveDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResponsiveDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registered on every construction; unregistered when detached from the window and
        // registered again when reattached.
        UXEventBus.getDefault().register(this);
        registered = true;
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Construction has already registered the view, so the first attach does nothing; only
        // after a detach does this re-subscribe and refresh, picking up any change missed
        // meanwhile.
        if (!registered) {
            UXEventBus.getDefault().register(this);
            registered = true;
            refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (registered) {
            UXEventBus.getDefault().unregister(this);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    public void refresh() {
        //remove old views
        int childCount = getChildCount();
        // The count is taken once and index 0 is removed each pass, so every child goes; with 2
        // children, two removals leave none.
        while (childCount-- > 0)
            removeView(getChildAt(0));

        //inflate base divider
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v;

        //get orientation
        boolean isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        TypedValue typedValue = new TypedValue();
        if (isPortrait) {
            // With resolveRefs set to true, resourceId holds the layout the theme attribute points
            // to, and that layout is inflated next.
            getContext().getTheme().resolveAttribute(R.attr.otToolbarDividerPort, typedValue, true);
            // Inflated without attaching so the parent's layout params are applied; addView below
            // then attaches it explicitly.
            v = inflater.inflate(typedValue.resourceId, this, false);
        } else {
            getContext().getTheme().resolveAttribute(R.attr.otToolbarDividerLand, typedValue, true);
            v = inflater.inflate(typedValue.resourceId, this, false);
        }
        addView(v);
        invalidate();
    }
}
