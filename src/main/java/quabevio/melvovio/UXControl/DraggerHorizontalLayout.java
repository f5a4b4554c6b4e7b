/*
 * Turns horizontal drags, taps and double taps on a thin handle button into split-window commands
 * posted on UXEventBus. onTouchEvent passes a copy of each event to a GestureDetector. The
 * detector's listener records the last gesture in mLastAction and forwards scroll moves to
 * handleTouchEvent. handleTouchEvent maps the raw finger X to a dragger position, an animate mode
 * and a percent. On release after a scroll, handleTouchEvent runs once more to snap open, close,
 * or post the final position, and DisplayMapping's scroll state is set while dragging and cleared
 * on that release.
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

public class DraggerHorizontalLayout extends  DraggerLayout{
    /**
     * Created in init; its listener classifies each gesture before onTouchEvent reads mLastAction.
     */
    protected GestureDetector mCustomGestureDetector = null;

    public DraggerHorizontalLayout(Context context) {
        super(context);
        init();
    }

    public DraggerHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggerHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Routes a move from the gesture listener into the same position mapping used for the final
     * release.
     */
    public static void forwardTouchEvent(DraggerHorizontalLayout layout, MotionEvent motionEvent)
    {
        layout.handleTouchEvent(motionEvent);
    }
    /**
     * Posts the given position in drag mode (2) with percent 0 and finish set, so the dragger is
     * placed there as a completed move.
     */
    public static void forwardScrollEvent(DraggerHorizontalLayout layout, int top, int orientation)
    {
        layout.sendScrollEvent(top, orientation, 2, 0.0f, true);
    }

    /**
     * Walks up the parent chain to the first ViewGroup whose id is R.id.root; returns null when no
     * ancestor matches or the view is detached.
     */
    private ViewGroup findRootView()
    {
        ViewGroup root = null;
        ViewParent parent = this.getParent();
        while(parent!= null)
        {
            if(parent instanceof ViewGroup && ((ViewGroup)parent).getId() == R.id.root)
            {
                root = (ViewGroup) parent;
                break;
            }
            parent = parent.getParent();
        }
        return root;
    }

    private int getScreenWidth()
    {
        View root = this.findRootView();
        Rect r = new Rect();
        // Throws NullPointerException instead of measuring when no root ancestor was found.
        Objects.requireNonNull(root);
        root.getWindowVisibleDisplayFrame(r);
        // Width of the window's visible display frame, not of this view.
        return  r.width();
    }

    private void handleTouchEvent(MotionEvent e)
    {
        // drag area is actually 1.5 times "this" button's width.
        int draggerWith = (int) (this.getWidth() * 1.5f);
        int screenWidth = getScreenWidth();
        int  screenX = (int)e.getRawX();
        // Distance of the finger from the right edge plus the enlarged handle width: with a 1080
        // px frame, a touch at x 700 and a 40 px button, draggerWith is 60 and top is 380 + 60 =
        // 440.
        int top = screenWidth - screenX;
        top = top + draggerWith;
        float percent = 0.0f;
        // animate modes: 1 = open, 2 = drag, 3 = close
        int animateMode = 2;
        // Within mSnapTop of the left edge the drag switches to open mode, and percent grows
        // toward 1 as the finger nears x 0; e.g. x 140 with mSnapTop 280 gives 0.5 before the
        // decelerate curve reshapes it.
        if (screenX < mSnapTop) {
            // 0.0 < 1.0f - percent < 1.0f
            percent = 1.0f - ((float) screenX / (float) mSnapTop);
            percent = mInterpolator.getInterpolation(percent);
            animateMode = 1;
        }
        // Within mSnapBottom of the right edge the drag becomes close mode at full percent; this
        // check runs second, so it wins if both zones overlap on a narrow screen.
        if (screenX > screenWidth - mSnapBottom) {
            percent = 1.0f;
            animateMode = 3;
        }
        int orientation = getContext().getResources().getConfiguration().orientation;
        // A release counts as finishing only when the last gesture was a scroll, so releasing
        // after a tap or double tap sends nothing here.
        boolean finishAction = (e.getAction() == MotionEvent.ACTION_UP && mLastAction == ACTION_SCROLLED);

        // --- one last animation frame to set the final position properly ---
        if (finishAction) {
            DisplayMapping.Instance().setScrollState(false);
            // will animate to final position if needed
            if(animateMode == 1)
            {
                FullscreenSplitEvent fullscreenSplitEvent = new FullscreenSplitEvent();
                UXEventBus.getDefault().post(fullscreenSplitEvent);
            }
            else if( animateMode == 3)
            {
                // Closing toggles the split window and study bar instead of posting a position.
                SplitWindowControl.getInstance().toggleSplitWindow();
                StudyBarUIUtil.getInstance().toggleStudyBar();
            }
            else
            {
                // supply an extra amount for top
                sendScrollEvent(top + 3, orientation, animateMode, percent, finishAction);
            }
        }
        else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Only moves stream positions; DOWN and other actions leave the state untouched.
            sendScrollEvent(top, orientation, animateMode, percent, finishAction);
            DisplayMapping.Instance().setScrollState(true);
        }
    }

    private void init()
    {
         // Clears Button's minimum width so the handle can be as narrow as its layout asks.
         this.setMinWidth(0);

        mCustomGestureDetector = new GestureDetector(new CustomGestureListener(this));
    }

    private void sendScrollEvent(int top, int orientation, int animateMode, float percent, boolean finish)
    {
        UXDraggerPositionEvent event = new UXDraggerPositionEvent(top, orientation, animateMode, percent, finish);
        UXEventBus.getDefault().post(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector gets its own copy, leaving the original event for Button's handling below.
        MotionEvent duplicate = MotionEvent.obtain(event);
        mCustomGestureDetector.onTouchEvent(duplicate);

        // Evaluated after the detector ran, so mLastAction already reflects callbacks fired by
        // this same event.
        boolean finishAction = (event.getAction() == MotionEvent.ACTION_UP && mLastAction == ACTION_SCROLLED);
        if (finishAction)
        {
            // one last animation frame to set the final position properly
            handleTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Posts the cached dragger position with animate mode 4 and finish set, letting listeners
     * place the dragger without any touch.
     */
    public void sendInitEvent()
    {
        // animate mode 4 = init
        sendScrollEvent(DraggerPosition.getInstance().getCachedPosition(),
                getContext().getResources().getConfiguration().orientation, 4,
                0.0f, true);
    }

    /**
     * Every callback updates the shared mLastAction, which decides whether a later ACTION_UP
     * finishes a drag.
     */
    public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        DraggerHorizontalLayout source;

        public CustomGestureListener(DraggerHorizontalLayout source) {
            this.source = source;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Acts only on the release of the second tap; its DOWN and MOVE events just record the
            // gesture.
            if( e.getAction() == MotionEvent.ACTION_UP)
            {
                MainToolbarRepo.Companion.CloseToolbar closeToolbar = new MainToolbarRepo.Companion.CloseToolbar();
                UXEventBus.getDefault().post(closeToolbar);
                FullscreenSplitEvent event = new FullscreenSplitEvent();
                UXEventBus.getDefault().post(event);
            }
            mLastAction = ACTION_DOUBLE_TAPPED;
            return false;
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
            if (e2.getAction() == MotionEvent.ACTION_MOVE)
            {
                // scrolling Event
                forwardTouchEvent(DraggerHorizontalLayout.this, e2);
            }
            // Set on every scroll callback, so the next ACTION_UP is treated as the end of a drag.
            mLastAction = ACTION_SCROLLED;
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Always true, so the detector sees the tap as consumed in either branch.
            boolean retVal = true;
            // while the primary window dimmer is running, a tap only closes a fullscreen split
            if (DraggerPosition.getPrimaryDimmer(DraggerPosition.getInstance()).getVisibility() != View.VISIBLE) {
                // toggle the split window and the study bar
                SplitWindowControl.getInstance().toggleSplitWindow();
                // After toggling, the dragger is also sent to its open position.
                StudyBarUIUtil.getInstance().toggleStudyBar();

                // Send dragger to its open position
                forwardScrollEvent(DraggerHorizontalLayout.this, DraggerPosition.getInstance().getOpenPosition(),
                        DraggerHorizontalLayout.this.getContext().getResources().getConfiguration().orientation);
            } else {
                // With the dimmer visible, a tap acts only in fullscreen, posting the fullscreen
                // close and then the split close.
                if (DraggerPosition.getInstance().isFullscreen()) {
                    // close all
                    FullscreenCloseSplitEvent event = new FullscreenCloseSplitEvent();
                    UXEventBus.getDefault().post(event);
                    CloseSplitEvent closeSplitEvent = new CloseSplitEvent();
                    UXEventBus.getDefault().post(closeSplitEvent);
                }
            }

            mLastAction = ACTION_SINGLE_TAPPED;
            return retVal;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Marks a tap on release so the ACTION_UP check in onTouchEvent does not treat it as
            // the end of a drag.
            mLastAction = ACTION_SINGLE_TAPPED;
            return true;
        }
    };
}
