/*
 * Turns vertical drags and taps on a divider strip into UXEventBus events that position, open or
 * close a split window. onTouchEvent feeds each touch to a GestureDetector whose listener sends
 * scroll moves to handleTouchEvent and records the gesture kind in the inherited mLastAction. A
 * release then finishes a drag only if the last recorded gesture was a scroll. handleTouchEvent
 * maps the touch height to a target position, a snap-zone flag and a percentage, then posts a
 * UXDraggerPositionEvent or, on a release in a snap zone, requests fullscreen or toggles the
 * split.
 */
package quabevio.melvovio.UXControl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.CloseSplitEvent;
import quabevio.melvovio.UXControl.events.UXDraggerPositionEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.UXControl.util.StudyBarUIUtil;
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.keyboard.events.FullscreenCloseSplitEvent;
import quabevio.melvovio.util.keyboard.events.FullscreenSplitEvent;

import java.util.Objects;

public class DraggerVerticalLayout extends DraggerLayout {

    /**
     * Each constructor creates this once in init, and onTouchEvent passes it a copy of every
     * touch.
     */
    protected GestureDetector mCustomGestureDetector = null;

    public DraggerVerticalLayout(Context context) {
        super(context);
        init();
    }

    public DraggerVerticalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggerVerticalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Posts a released event with flag 2 and zero percent, the same shape a release between the
     * snap lines produces.
     */
    public static void scrollToOpenPosition(DraggerVerticalLayout draggerVerticalLayout, int openPosition, int orientation) {
        draggerVerticalLayout.sendScrollEvent(openPosition, orientation, 2, 0.f, true);
    }

    /**
     * Walks up the parent chain to the first ViewGroup whose id is R.id.root. Returns null when
     * the view is detached or has no such ancestor.
     */
    private ViewGroup findRootView() {
        for (ViewParent viewParent = getParent(); viewParent != null; viewParent = viewParent.getParent()) {
            if (viewParent instanceof ViewGroup && ((ViewGroup) viewParent).getId() == R.id.root)
                return (ViewGroup) viewParent;
        }
        return null;
    }

    private int getScreenHeight() {
        ViewGroup rootView = findRootView();
        Rect rect = new Rect();
        // Throws NullPointerException when no root ancestor exists; the result is the height of
        // the window's visible display frame.
        Objects.requireNonNull(rootView).getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    public static void routeTouchEvent(DraggerVerticalLayout draggerVerticalLayout, MotionEvent motionEvent) {
        draggerVerticalLayout.handleTouchEvent(motionEvent);
    }

    /**
     * Runs for each scroll move from the gesture listener and for the release that ends a drag.
     * The scroll state set here is cleared only on a qualifying release.
     */
    private void handleTouchEvent(MotionEvent event) {
        DisplayMapping.Instance().setScrollState(true);

        // percentage calc.start-->
        int hoverPixels = (int) (1.50f * getHeight());
        int screenHeight = getScreenHeight();
        int touchY = (int) event.getRawY();
        // The finger's distance above the bottom of the visible frame plus one and a half view
        // heights; for example, height 40, frame 2000 and touch 1500 give 60 + 500 = 560.
        int wantedY = hoverPixels + (screenHeight - touchY);
        float percent = 0.f;
        // flag: 1 = above the top snap line, 2 = in between, 3 = below the bottom snap line
        int flag = 2;
        if (touchY < mSnapTop) {
            flag = 1;
            // A touch nearer the top gives a larger input: with mSnapTop 200 and touch 50, the
            // interpolator gets 1 - 50/200 = 0.75.
            percent = mInterpolator.getInterpolation(1.f - (float) touchY / (float) mSnapTop);
        } else

            flag = 2;
        // This check runs after the top test, so where the two zones overlap, flag 3 and percent 1
        // win.
        if (touchY > screenHeight - mSnapBottom) {
            percent = 1.f;
            flag = 3;
        } // <-- end

        int orientation = getContext().getResources().getConfiguration().orientation;
        // fullscreen touch actions
        if (event.getAction() == MotionEvent.ACTION_UP && mLastAction == MotionEvent.ACTION_UP) {
            // A release above the top line requests fullscreen and one below the bottom line
            // toggles the split window and study bar. Otherwise the final position is posted with
            // 3 added to wantedY.
            DisplayMapping.Instance().setScrollState(false);
            if (flag == 1) {
                FullscreenSplitEvent fullscreenSplitEvent = new FullscreenSplitEvent();
                UXEventBus.getDefault().post(fullscreenSplitEvent);
            } else if (flag == 3) {
                SplitWindowControl.getInstance().toggleSplitWindow();
                StudyBarUIUtil.getInstance().toggleStudyBar();
            } else {
                sendScrollEvent(wantedY + 3, orientation, flag, percent, true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each move posts an unreleased event carrying the live position, flag and percent.
            sendScrollEvent(wantedY, orientation, flag, percent, false);
            DisplayMapping.Instance().setScrollState(true);
        }
    }

    private void init() {
        setMinHeight(0);

        mCustomGestureDetector = new GestureDetector(new CustomGestureListener(this));
    }

    private void sendScrollEvent(int ypos, int orientation, int flag, float percent, boolean complete) {
        UXDraggerPositionEvent event = new UXDraggerPositionEvent(ypos, orientation, flag, percent, complete);
        UXEventBus.getDefault().post(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first because its callbacks set mLastAction. In this class only
        // onScroll sets it to ACTION_UP, so the check below completes drags but not taps.
        MotionEvent ev = MotionEvent.obtain(event);
        mCustomGestureDetector.onTouchEvent(ev);
        if (event.getAction() == MotionEvent.ACTION_UP && mLastAction == MotionEvent.ACTION_UP) {
            handleTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Expose the superclass's onTouchEvent to an outside class.
     *
     * @param ev Motion Event
     */
    public boolean passToSuperTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void sendInitEvent() {
        int position = DraggerPosition.getInstance().getCachedPosition();
        // When the split window is closed, the initial event reports position 0 instead of the
        // cached one; flag 4 is used only here.
        if (!SplitWindowControl.getInstance().isOpen()) {
            position = 0;
        }
        sendScrollEvent(position, getContext().getResources().getConfiguration().orientation, 4, 0.f, true);
    }

    /**
     * Public, and set only to true in this class; when true, both tap callbacks ignore taps while
     * drags still work.
     */
    public boolean noTaps = false; // disables tapping

    public void setNoTaps() {
        noTaps = true;
    }

    public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        DraggerVerticalLayout source;

        public CustomGestureListener(DraggerVerticalLayout source) {
            this.source = source;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only move events are routed, so the position follows the finger. Marking ACTION_UP
            // lets the following release complete the drag in onTouchEvent.
            if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                routeTouchEvent(DraggerVerticalLayout.this, e2);
            }
            mLastAction = MotionEvent.ACTION_UP;
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Marks a tap so the release check in onTouchEvent does not treat it as a drag end.
            mLastAction = MotionEvent.ACTION_MOVE;
            return true;
        }


        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // GestureDetector calls this for the down, move and up of the second tap, so acting
            // only on up posts the two events once per double tap.
            if (e.getAction() == MotionEvent.ACTION_UP ) {
                if (!noTaps)  { // don't respond to taps on dragger
                    MainToolbarRepo.Companion.CloseToolbar event = new MainToolbarRepo.Companion.CloseToolbar();
                    UXEventBus.getDefault().post(event);

                    FullscreenSplitEvent fullscreenSplitEvent = new FullscreenSplitEvent();
                    UXEventBus.getDefault().post(fullscreenSplitEvent);
                }
            }
            mLastAction = MotionEvent.ACTION_CANCEL;
            return false;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!noTaps) {   // don't respond to taps on dragger
                // With the primary dimmer hidden, a tap opens or closes the split and scrolls to
                // the open position. With it shown, a tap closes the split only in fullscreen and
                // otherwise does nothing.
                if (DraggerPosition.getPrimaryDimmer(DraggerPosition.getInstance()).getVisibility() != View.VISIBLE) {
                    SplitWindowControl.getInstance().toggleSplitWindow();
                    StudyBarUIUtil.getInstance().toggleStudyBar();
                    scrollToOpenPosition(DraggerVerticalLayout.this, DraggerPosition.getInstance().getOpenPosition(), getContext().getResources().getConfiguration().orientation);
                } else if (DraggerPosition.getInstance().isFullscreen()) {
                    UXEventBus.getDefault().post(new FullscreenCloseSplitEvent());
                    UXEventBus.getDefault().post(new CloseSplitEvent());
                }
            }
            mLastAction = MotionEvent.ACTION_MOVE;
            return true;
        }
    }
}
