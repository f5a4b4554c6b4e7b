/*
 * Sizes the main activity's split window container, animating its height in portrait or its width
 * in landscape between the gone, collapsed and open sizes. One shared instance, reached through
 * getInstance, holds the open flag. init must run before persist, because it loads the flag from
 * the activity's preferences and keeps those preferences for saving. The from-to transition
 * methods and toggleSplitWindow pick a start and end size, from dimension resources or the
 * dragger's open position, and pass them to animateSplitWindow. That method sets the flag, runs a
 * 300 ms animation and posts an open or close event at once rather than when the animation ends.
 * Closing from fullscreen also runs the dimmer animator alongside the size animator.
 */
package quabevio.melvovio.UXControl.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.DraggerPosition;
import quabevio.melvovio.UXControl.events.CloseSplitEvent;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;

import unnamed.HeightAnimatorUpdateListener;

/**
 * This class holds methods and variables that are used when manipulating
 * the split window
 */
public class SplitWindowControl {
    /**
     * Created by getInstance on its first call, without locking.
     */
    private static SplitWindowControl mInstance;
    /**
     * Preferences key under which persist saves the open flag and init restores it.
     */
    private static final String SPLIT_OPEN = "SPLIT_OPEN";
    /**
     * Set when an animation starts, not when it ends, so during an animation it reports the target
     * state.
     */
    private boolean isOpen;
    private SharedPreferences mSharedPreferences;

    private SplitWindowControl() {
    }

    public static SplitWindowControl getInstance() {
        if(mInstance == null) {
            mInstance = new SplitWindowControl();
        }
        return mInstance;
    }

    /**
     * Apply the animator's current value to the split window size
     */
    public static void applyAnimatedSize(ValueAnimator splitViewAnimator, View view) {
        // The animator must produce Integer values, such as one built with ValueAnimator.ofInt,
        // because the helper casts its current value.
        setAnimatedSize(view, splitViewAnimator);
    }

    /**
     * Apply the animator's current value to the split window size while closing from fullscreen
     */
    public static void applyAnimatedSizeFromFullscreen(ValueAnimator splitViewAnimator,
        View view) {
        setAnimatedSizeFromFullscreen(view, splitViewAnimator);
    }

    /**
     * Static access to the flag; the end listener in animateSplitWindow reads it through
     * SplitWindowControl.this.
     */
    public static boolean isSplitOpen(SplitWindowControl splitWindowControl) {
        return splitWindowControl.isOpen;
    }

    /**
     * Set the height (portrait) or width (landscape) of the split window
     */
    private static void setAnimatedSizeFromFullscreen(View view,
        ValueAnimator splitWindowAnimator) {
        // This cast fails unless the animator was built with int values.
        int animatedValue = (Integer) splitWindowAnimator.getAnimatedValue();
        if(view.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_PORTRAIT) {
            view.getLayoutParams().height = animatedValue;
        }
        else {
            view.getLayoutParams().width = animatedValue;
        }
        // requestLayout makes the changed layout params take effect on the next layout pass.
        view.requestLayout();
    }

    /**
     * Set the height (portrait) or width (landscape) of the split window container
     */
    private static void setAnimatedSize(View view, ValueAnimator splitWindowAnimator) {
        int animatedValue = (Integer) splitWindowAnimator.getAnimatedValue();
        if(view.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_PORTRAIT) {
            view.getLayoutParams().height = animatedValue;
        }
        else {
            view.getLayoutParams().width = animatedValue;

        }
        view.requestLayout();
    }

    /**
     * Animate the split window from the open position to gone
     */
    public void animateCloseSplitWindow() {
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        // The animation starts from the dragger's stored open position, not from the container's
        // current size.
        int start = DraggerPosition.getInstance().getOpenPosition();
        int end = (int) activity.getResources()
            .getDimension(R.dimen.split_window_gone);
        animateSplitWindow(false, start, end);
    }

    /**
     * Close the split window from fullscreen
     */
    public void animateCloseSplitWindowFromFullscreen() {
        DraggerPosition.getInstance().setFullscreenSplit(false);
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        // The animation begins from the container's current laid-out size along the split axis and
        // shrinks it to 0.
        final View view = activity.getSplitWindowContainer();
        int width;
        if(view.getResources().getConfiguration().orientation == Configuration
            .ORIENTATION_PORTRAIT) {
            width = view.getLayoutParams().height;
        }
        else {
            width = view.getLayoutParams().width;
        }
        ValueAnimator splitWindowAnimator = ValueAnimator.ofInt(width, 0).setDuration
            (300);

        splitWindowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        splitWindowAnimator.addUpdateListener(
            new HeightAnimatorUpdateListener(view, 0));
        // The flag is cleared before the check below, so this method always posts a
        // CloseSplitEvent.
        isOpen = false;
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the size reaches 0, the dragger visibility is refreshed and the primary
                // dimmer is hidden.
                final QuabeVioMainActivity mainActivity =
                    ActivityManager.Instance().GetAsQuabeVioMainActivity();
                mainActivity.updateDraggerVisibility();
                DraggerPosition.getPrimaryDimmer(DraggerPosition.getInstance()).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The size animator and the dragger's dimmer animator start together in one set.
        set.playTogether(splitWindowAnimator,
            DraggerPosition.getInstance().getDimmerAnimator());
        set.start();
        if(isOpen) {
            UXEventBus.getDefault().post(new OpenSplitEvent());
        }
        else {
            UXEventBus.getDefault().post(new CloseSplitEvent());
        }
    }

    /**
     * Animate from collapsed to gone
     */
    public void animateCollapsedToGone() {
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        int start = (int) activity.getResources()
            .getDimension(R.dimen.split_window_collapsed);
        int end = (int) activity.getResources()
            .getDimension(R.dimen.split_window_gone);
        animateSplitWindow(false, start, end);
    }

    /**
     * Animate from collapsed to open
     */
    public void animateCollapsedToOpen() {
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        int start = (int) activity.getResources()
            .getDimension(R.dimen.split_window_collapsed);
        int end = DraggerPosition.getInstance().getOpenPosition();
        animateSplitWindow(true, start, end);
    }

    /**
     * Animate from gone to collapsed
     */
    public void animateGoneToCollapsed() {
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        int start = (int) activity.getResources()
            .getDimension(R.dimen.split_window_gone);
        int end = (int) activity.getResources()
            .getDimension(R.dimen.split_window_collapsed);
        animateSplitWindow(false, start, end);
    }

    /**
     * Animate from gone to open
     */
    public void animateGoneToOpen() {
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        int start = (int) activity.getResources()
            .getDimension(R.dimen.split_window_gone);
        int end = DraggerPosition.getInstance().getOpenPosition();
        animateSplitWindow(true, start, end);
    }

    /**
     * Animate up to the open position
     */
    public void animateOpenSplitWindow() {
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        int start = (int) activity.getResources()
            .getDimension(R.dimen.split_window_gone);
        int end = DraggerPosition.getInstance().getOpenPosition();
        animateSplitWindow(true, start, end);
    }

    /**
     * Animate from open position to collapsed
     */
    public void animateOpenToCollapsed() {
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        int start =
            DraggerPosition.getInstance().getOpenPosition();
        // This holds the collapsed size, which is the target of this transition.
        int gone = (int) activity.getResources()
            .getDimension(R.dimen.split_window_collapsed);
        animateSplitWindow(false, start, gone);
    }

    /**
     * Animate from open position to gone
     */
    public void animateOpenToGone() {
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        int start =
            DraggerPosition.getInstance().getOpenPosition();
        int end = (int) activity.getResources()
            .getDimension(R.dimen.split_window_gone);
        animateSplitWindow(false, start, end);
    }


    /**
     * Animate the split window to the position passed in
     */
    public void animateSplitWindow(boolean open, int start, final int end) {
        // open sets the flag and chooses which event is posted. start and end are sizes along the
        // split axis, height in portrait and width in landscape.
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        final View splitWindowContainer = activity.getSplitWindowContainer();
        ValueAnimator splitWindowAnimator = ValueAnimator.ofInt(start,
            end).setDuration(300);
        splitWindowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        splitWindowAnimator.addUpdateListener(
            new HeightAnimatorUpdateListener(splitWindowContainer, 1));
        // The flag is set before the animation runs, so the event below is posted immediately and
        // isOpen already reports the target during the animation.
        isOpen = open;
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Scroll state is held true while the animation runs and released in
                // onAnimationEnd.
                DisplayMapping.Instance().setScrollState(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                DisplayMapping.Instance().setScrollState(false);
                ActivityManager.Instance().GetAsQuabeVioMainActivity()
                    .updateDraggerVisibility();
                // When the target state is closed, fullscreen mode is cleared and the primary
                // dimmer hidden.
                if(!isSplitOpen(SplitWindowControl.this)) {
                    DraggerPosition.getInstance().setFullscreenSplit(false);
                    DraggerPosition.getInstance().hidePrimaryDimmer();
                }
                // The final size is written as end, so the container ends at the exact target
                // whatever value the last animation frame set.
                if(splitWindowContainer.getResources().getConfiguration().orientation
                    ==
                    Configuration.ORIENTATION_PORTRAIT) {
                    splitWindowContainer.getLayoutParams().height = end;
                }
                else {
                    splitWindowContainer.getLayoutParams().width = end;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.playTogether(splitWindowAnimator);
        set.start();
        if(isOpen) {
            UXEventBus.getDefault().post(new OpenSplitEvent());
        }
        else {
            UXEventBus.getDefault().post(new CloseSplitEvent());
        }
    }

    /**
     * Close the split window immediately, without animation
     */
    public void closeSplitWindow() {
        // Scroll state is set and cleared around the resize, as the animated path does at its
        // start and end.
        DisplayMapping.Instance().setScrollState(true);
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        final View view = activity.getSplitWindowContainer();
        if(view.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_PORTRAIT) {
            // The size goes straight to 0, not to the split_window_gone dimension. No layout
            // request or close event is issued here.
            view.getLayoutParams().height = 0;
        }
        else {
            view.getLayoutParams().width = 0;
        }
        isOpen = false;
        DisplayMapping.Instance().setScrollState(false);
        ActivityManager.Instance().GetAsQuabeVioMainActivity().updateDraggerVisibility();
    }

    /**
     * Must run before persist, which uses the stored preferences. The flag defaults to false when
     * nothing was saved.
     */
    public void init(Activity activity) {
        // getPreferences returns preferences private to this activity, so the saved flag belongs
        // to that activity.
        mSharedPreferences = activity.getPreferences(activity.MODE_PRIVATE);
        isOpen = mSharedPreferences.getBoolean(SPLIT_OPEN, false);
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Save whether the split window is open
     */
    public void persist() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SPLIT_OPEN, isOpen);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Changes only the flag: no resize, animation or event follows.
     */
    public void setOpen(boolean value) {
        isOpen = value;
    }

    /**
     * Toggle the split window open or closed with animation
     */
    public void toggleSplitWindow() {
        QuabeVioMainActivity activity =
            ActivityManager.Instance().GetAsQuabeVioMainActivity();
        final int start;
        final int end;
        // Closing starts from the container's current size, so the animation begins where the
        // window is now. Opening starts from the gone size.
        if(isOpen) { //close the split window
            if(activity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
                start = activity.getSplitWindowContainer().getLayoutParams().height;
            }
            else {
                start = activity.getSplitWindowContainer().getLayoutParams().width;
            }
            end = (int) activity.getResources().getDimension(R.dimen.split_window_gone);
        }
        else {
            start = (int) activity.getResources().getDimension(R.dimen.split_window_gone);
            end = DraggerPosition.getInstance().getOpenPosition();
        }
        // Passing the negated flag makes each call flip the state and post the matching open or
        // close event.
        animateSplitWindow(!isOpen, start, end);
    }
}
