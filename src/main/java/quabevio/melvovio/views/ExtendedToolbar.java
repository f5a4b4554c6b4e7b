/*
 * Abstract toolbar base that holds icon slots and asks the subclass to refresh its icons whenever
 * a reading-mode event arrives. Each instance registers with two event buses as it is built, and a
 * ReadingModeEvent reaches onEvent, which calls updateIcons. The library animation, the ribbon
 * toggle and the slot lookup all dereference mLibrarySlot, mRibbonSlot and mSlots, so these must
 * be set before those methods run.
 */
package quabevio.melvovio.views;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.events.ReadingModeBus;

import org.greenrobot.eventbus.Subscribe;

public abstract class ExtendedToolbar extends LinearLayout {

//--UI elements and constants
    public static final int MENU = 0;

    public static final int MENU_EMPTY = -1;
    public static final int MENU_OVERFLOW = -2;

//--instance variables
    protected Slot mLibrarySlot;
    protected Slot[] mSlots;
    protected TextView mMenuBadge;
    protected Slot mRibbonSlot;

    protected boolean isRibbonVisible;
    protected boolean isStoreIconVisible;

    public ExtendedToolbar(Context context) {
        super(context);
        init();
    }

    public ExtendedToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtendedToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ExtendedToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Every constructor path calls init, so each instance receives events from both buses as
        // soon as it is built.
        UXEventBus.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);

    }

    /**
     * Update listener for the outward half of the nudge. The animated value moves the library
     * container down and half as far right: at 20 px the offset is x 10, y 20, and an odd 15 px
     * gives x 7 by integer division.
     */
    public void moveLibraryIcon(ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();
        mLibrarySlot.container.setTranslationY(value);
        mLibrarySlot.container.setTranslationX(value / 2);

        mLibrarySlot.container.requestLayout();

    }

    public void returnLibraryIcon(ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();
        mLibrarySlot.container.setTranslationY(value);
        mLibrarySlot.container.setTranslationX(value / 2);

        mLibrarySlot.container.requestLayout();
    }

    /**
     * Plays a 10 dp move out and then back, 80 ms each and in sequence, so the icon ends at
     * translation 0. The null check covers only the container; mLibrarySlot itself must already be
     * set.
     */
    public void animateLibraryIcon() {
        if(mLibrarySlot.container != null) {
            int diffY = (int) UIUtils.convertDpToPixels(10);
            ValueAnimator forwardAnimation =
                    ValueAnimator.ofInt(0, diffY).setDuration(80);
            forwardAnimation.addUpdateListener(this::moveLibraryIcon);

            ValueAnimator returnAnimation =
                    ValueAnimator.ofInt(diffY, 0).setDuration(80);
            returnAnimation.addUpdateListener(this::returnLibraryIcon);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(forwardAnimation, returnAnimation);
            animatorSet.start();
        }
    }

    /**
     * Returns the library container's left edge in screen pixels.
     */
    public float getLibraryIconPositionX() {
        int[] position = new int[2];
        mLibrarySlot.container.getLocationOnScreen(position);
        return position[0];
    }

    public boolean isStoreIconVisible() {
        return isStoreIconVisible;
    }

    public abstract void updateIcons();

    public abstract boolean isBadgeVisible();


    @Subscribe
    public void onEvent(ReadingModeEvent readingModeEvent) {
        this.updateIcons();
    }

    public void toggleRibbon(boolean show) {
        TypedValue attr = new TypedValue();

        // The image is swapped only when the state changes, so repeated calls with the same value
        // do nothing. The new image comes from a theme attribute resolved to a drawable resource
        // id.
        if (show && !isRibbonVisible) {
            this.getContext().getTheme().resolveAttribute(R.attr.otToolbarRibbonActive, attr, true);
            mRibbonSlot.icon.setImageResource(attr.resourceId);
            mRibbonSlot.icon.invalidate();
            isRibbonVisible = true;

        } else if (!show && isRibbonVisible) {
            this.getContext().getTheme().resolveAttribute(R.attr.otToolbarRibbon, attr, true);
            mRibbonSlot.icon.setImageResource(attr.resourceId);
            mRibbonSlot.icon.invalidate();
            isRibbonVisible = false;
        }
    }

    /**
     * Scans every slot without stopping early, so when two slots share an id the later one wins.
     * Returns null when no slot matches.
     */
    public View getView(int slotId) {
        // loop through the slots and find the one with the slotId id
        // return the container as a view
        FrameLayout ret = null;

        for (Slot s : mSlots) {
            if (s.id == slotId) {
                ret = s.container;
            }
        }

        return ret;
    }

    /**
     * Pairs a slot's container and icon with the id that getView matches against.
     */
    public static class Slot {
        public FrameLayout container;
        public ImageView icon;
        public int id;

        public Slot() {
        }
    }
}
