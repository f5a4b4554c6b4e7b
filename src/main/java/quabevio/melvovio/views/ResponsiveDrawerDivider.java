/*
 * Paints itself with the theme's otDrawerDivider colour and re-reads that colour when a
 * reading-mode or orientation event arrives. Subscription to both event buses follows window
 * attachment. onAttachedToWindow registers and refreshes, and onDetachedFromWindow unregisters, so
 * a detached divider receives no events.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OrientationChangeEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.util.events.ReadingModeBus;

import org.greenrobot.eventbus.Subscribe;

public class ResponsiveDrawerDivider extends View
{

    public ResponsiveDrawerDivider (Context context)
    {
        super(context);
        init();
    }

    /**
     * Both handlers only re-resolve the theme colour and ignore the event contents.
     */
    @Subscribe
    public void onEvent(ReadingModeEvent event) {
        refresh();
    }

    @Subscribe
    public void onEvent(OrientationChangeEvent event) {
        refresh();
    }

    public ResponsiveDrawerDivider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ResponsiveDrawerDivider(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // Bus registration follows window attachment; see onAttachedToWindow.
        refresh();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        UXEventBus.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        UXEventBus.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The attribute is resolved with reference resolution on, so a theme entry pointing at a
     * colour resource yields the final colour value in data. That value becomes the background.
     */
    public void refresh()
    {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(R.attr.otDrawerDivider, typedValue, true);
        this.setBackgroundColor(typedValue.data);
        invalidate();
    }
}
