/*
 * Keeps the main activity's study tools bar at either zero height or the collapsed-height
 * dimension. The choice depends on orientation or tablet, toolbar lock and visibility, the
 * fullscreen dragger state and whether the split window is open. getInstance builds the single
 * instance lazily and registers it on the UX and reading-mode buses, so toolbar state changes
 * re-run the layout check on the main thread. init wires the bar's click, which opens the split
 * window, toggles the bar and posts a dragger position event. Animated changes run for 300 ms and,
 * at their end, hide the dragger tab when the split window is closed.
 */
package quabevio.melvovio.UXControl.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.DraggerPosition;
import quabevio.melvovio.UXControl.events.ToolbarStateChange;
import quabevio.melvovio.UXControl.events.UXDraggerPositionEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.events.ReadingModeBus;

import org.greenrobot.eventbus.Subscribe;

public class StudyBarUIUtil {
    /**
     * Set only by getInstance and never cleared in this class.
     */
    private static StudyBarUIUtil mInstance = null;

    private StudyBarUIUtil(){

    }

    /**
     * Registration happens only on the call that builds the instance, so later calls do not
     * subscribe it again.
     */
    public static StudyBarUIUtil getInstance() {
        if (mInstance == null) {
            mInstance = new StudyBarUIUtil();
            UXEventBus.getDefault().register(mInstance);
            ReadingModeBus.getDefault().register(mInstance);
        }
        return mInstance;
    }

    public void init() {
        // Calling updateVisibility after wiring the click gives the bar its starting height at
        // once, without animation.
        ActivityManager.Instance().GetAsQuabeVioMainActivity().getStudyToolsBar().setOnClickListener((v)->{onStudyBarClick(v);});
        updateVisibility();
    }

    public static void refreshStudyBarState() {
        refreshStudyBarLayout();
    }

    /**
     * Acts only in portrait or on a tablet, with the toolbar unlocked and the dragger not
     * fullscreen; otherwise the bar is left as it is. With the split window closed, a visible
     * toolbar expands the bar and a hidden toolbar collapses it. With the split window open,
     * nothing changes.
     */
    private static void refreshStudyBarLayout() {
        QuabeVioMainActivity mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        boolean isBarLocked = MainToolbarRepo.Companion.GetDeprecatedToolbarLocked(mainActivity);
        if ((mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || UIUtils.isTablet()) && !isBarLocked &&
                !DraggerPosition.getInstance().isFullscreen()) {
            boolean isSplitWindowOpen = SplitWindowControl.getInstance().isOpen();
            boolean isToolbarVisible = MainToolbarRepo.Companion.GetDeprecatedToolbarVisibility(ActivityManager.Instance().GetAsQuabeVioMainActivity());

            if (!isSplitWindowOpen && isToolbarVisible) {
                getInstance().animateExpandPartial();
            }
            else if (!isSplitWindowOpen) {
                getInstance().animateCollapseFull();
            }
        }
    }

    /**
     * Both animate methods start from a fixed value, not the bar's current height, so repeating
     * one makes the bar jump to the start height and animate again. The dimension is in pixels and
     * the cast truncates, so 48.75 becomes 48.
     */
    public void animateCollapseFull() {
        QuabeVioMainActivity mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        int expandedHeight = (int)mainActivity.getResources().getDimension(R.dimen.open_center_height_collapsed);
        int collapsedHeight = 0;
        animate(expandedHeight, collapsedHeight, 0, 0);
    }

    public void animateExpandPartial() {
        QuabeVioMainActivity mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        int collapsedHeight = 0;
        int expandedHeight = (int)mainActivity.getResources().getDimension(R.dimen.open_center_height_collapsed);
        animate(collapsedHeight, expandedHeight, 0, 0);
    }

    /**
     * The local named isSplitWindowOpen holds the negation of isOpen(). With the toolbar visible,
     * a closed split window expands the bar and an open one collapses it; with the toolbar hidden,
     * nothing happens. Unlike refreshStudyBarLayout, this ignores the lock and fullscreen state.
     * It runs right after animateOpenSplitWindow, so the outcome depends on what isOpen() reports
     * at that moment.
     */
    public void toggleStudyBar() {
        boolean isSplitWindowOpen = !SplitWindowControl.getInstance().isOpen();
        QuabeVioMainActivity mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        boolean isToolbarVisible = MainToolbarRepo.Companion.GetDeprecatedToolbarVisibility(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        if (mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || UIUtils.isTablet()) {
            if (isSplitWindowOpen && isToolbarVisible) {
                getInstance().animateExpandPartial();
            }
            else if (!isSplitWindowOpen && isToolbarVisible) {
                getInstance().animateCollapseFull();
            }
        }
    }

    /**
     * Writes the height with no animation, using the same portrait-or-tablet, split-window-closed
     * and toolbar-visible test as the expand case. Any other state gives height 0.
     */
    public void updateVisibility() {
        ActivityManager staticActivityManager = ActivityManager.Instance();

        if (staticActivityManager != null) {
            Context context = staticActivityManager.GetAsQuabeVioMainActivity();
            View studyToolsBar = staticActivityManager.GetAsQuabeVioMainActivity().getStudyToolsBar();
            boolean isToolbarVisible = MainToolbarRepo.Companion.GetDeprecatedToolbarVisibility(ActivityManager.Instance().GetAsQuabeVioMainActivity());

            int height = 0;

            if ((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || UIUtils.isTablet()) &&
                    !SplitWindowControl.getInstance().isOpen() && isToolbarVisible) {
                height = (int)context.getResources().getDimension(R.dimen.open_center_height_collapsed);
            }

            studyToolsBar.getLayoutParams().height = height;
        }
    }

    /**
     * Picks one of four theme attributes, by portrait versus any other orientation and by lock
     * state, then resolves it through the icon's theme to a drawable id. Tablet status plays no
     * part here, unlike in the height methods.
     */
    public void updateIcon(ImageView icon) {
        int id = 0;
        TypedValue outValue = new TypedValue();
        QuabeVioMainActivity mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        boolean isToolbarLocked = MainToolbarRepo.Companion.GetDeprecatedToolbarLocked(mainActivity);

        if (icon.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isToolbarLocked) {
                id = R.attr.otStudyButtonArrowLocked;
            }
            else {
                id = R.attr.otStudyButtonArrow;
            }
        }
        else if (isToolbarLocked) {
            id = R.attr.otStudyButtonLeftLocked;
        }
        else {
            id = R.attr.otStudyButtonLeft;
        }

        icon.getContext().getTheme().resolveAttribute(id, outValue, true);
        icon.setImageResource(outValue.resourceId);
    }

    /**
     * animTop rewrites the bar's height on each frame through setAnimatedHeight. Both animators
     * share the 300 ms duration and the set's interpolator.
     */
    private void animate(int from, int to, float alphaFrom, float alphaTo) {
        final QuabeVioMainActivity mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        final View studyToolsBar = mainActivity.getStudyToolsBar();

        final ValueAnimator animTop = ValueAnimator.ofInt(from, to).setDuration(300);
        animTop.addUpdateListener(animation -> setAnimatedHeight(studyToolsBar, animation));
        final ValueAnimator animMid = ValueAnimator.ofFloat(alphaFrom, alphaTo).setDuration(300);

        AnimatorSet animSet = new AnimatorSet();
        // At start, an open split window in landscape makes the horizontal dragger tab visible. At
        // end, a closed split window hides the vertical tab in portrait or the horizontal tab
        // otherwise. Each check reads isOpen() when the callback fires, not when animate was
        // called.
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (SplitWindowControl.getInstance().isOpen()) {
                    int orientation = studyToolsBar.getContext().getResources().getConfiguration().orientation;

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ActivityManager.Instance().GetAsQuabeVioMainActivity().getVerticalDragger();
                    }
                    else {
                        View horizontalTab = ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger();
                        horizontalTab.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!SplitWindowControl.getInstance().isOpen()) {
                    int orientation = studyToolsBar.getContext().getResources().getConfiguration().orientation;

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        View verticalTab = ActivityManager.Instance().GetAsQuabeVioMainActivity().getVerticalDragger();
                        verticalTab.setVisibility(View.GONE);
                    }
                    else {
                        View horizontalTab = ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger();
                        horizontalTab.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        animSet.playTogether(animTop, animMid);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.start();
    }

    /**
     * Static forwarder with the arguments swapped; the animator must produce Integer values for
     * the cast in setAnimatedHeight.
     */
    public static void applyAnimatedHeight(ValueAnimator animation, View view) {
        setAnimatedHeight(view, animation);
    }

    public static void handleStudyBarClick(StudyBarUIUtil instance, View v) {
        instance.onStudyBarClick(v);
    }

    /**
     * The split window animation is started before toggleStudyBar reads isOpen(), and the dragger
     * event announcing the open position is posted last.
     */
    private void onStudyBarClick(View v) {
        SplitWindowControl.getInstance().animateOpenSplitWindow();
        toggleStudyBar();

        UXDraggerPositionEvent draggerEvent = new UXDraggerPositionEvent(DraggerPosition.getInstance().getOpenPosition(),
                ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getConfiguration().orientation, 2, 0, true);
        UXEventBus.getDefault().post(draggerEvent);
    }

    /**
     * With no thread mode given, the bus delivers on the posting thread, so the refresh is posted
     * to the main looper before it touches views.
     */
    @Subscribe
    public void onEvent(ToolbarStateChange toolbarStateChange) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshStudyBarLayout();
            }
        });
    }

    @Subscribe
    public void onEvent(ReadingModeEvent event) {
        event.getReadingMode();
    }

    /**
     * Only int-valued animators may drive this, because of the Integer cast. requestLayout is
     * needed because changing layout params alone does not re-measure the view.
     */
    private static void setAnimatedHeight(View mTopView, ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = mTopView.getLayoutParams();

        layoutParams.height = value;
        mTopView.requestLayout();
    }
}
