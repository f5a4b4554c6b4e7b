/*
 * Overlay that receives touches meant for a time bar and a verse button and decides where to
 * forward them. Each event first passes through CustomGestureDetector, which keeps a copy of the
 * latest event, while the listener keeps a copy of the down event. Confirmed single taps go to the
 * verse button when the down point lies inside its screen bounds, and to the time bar otherwise.
 * Scrolls and long presses replay the cached down, then the current event, to the time bar.
 * configure must be called before any touch arrives.
 */
package quabevio.melvovio.audio.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import quabevio.melvovio.UXControl.BaseButton;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

public class TimeBarTouchFilter extends RelativeLayout {
    protected CustomGestureDetector customGestureDetector = null;
    protected DefaultTimeBar timeBar;
    protected BaseButton verseButton;
    public TimeBarTouchFilter(Context context) {
        super(context);

        initialize();
    }

    public TimeBarTouchFilter(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public TimeBarTouchFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    private void initialize() {
        customGestureDetector = new CustomGestureDetector(getContext(), new CustomGestureListener(this));
    }

    public void configure(DefaultTimeBar timeBar, BaseButton verseButton) {
        this.timeBar = timeBar;
        this.verseButton = verseButton;
    }

    public Rect getLocationOnScreen(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Left, top and width come from the view, but the height is this filter's own.
            return new Rect(location[0], location[1], location[0]+view.getWidth(), location[1]+getHeight());
        }
        // An empty Rect contains no point, so taps fall through to the time bar.
        return new Rect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so its cached copy is current when listener callbacks read it.
        boolean handled = customGestureDetector.onTouchEvent(event);
        // Every ACTION_UP reaches the time bar, so a drag it started from replayed events ends
        // there.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handled = true;
            timeBar.dispatchTouchEvent(event);
        }

        if (!handled) {
            super.onTouchEvent(event);
        }

        // Always returns true so this view keeps receiving the rest of each gesture.
        return true;
    }


    /**
     * Gives the listener access to the base RelativeLayout handling, which onSingleTapUp uses.
     */
    public boolean passToSuperTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        TimeBarTouchFilter source;

        public CustomGestureListener(TimeBarTouchFilter source) {

            this.source = source;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Keeps a copy because the event passed to the listener may be recycled after
            // dispatch.
            cacheEvent(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            source.passToSuperTouchEvent(e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The hit test uses the cached down event's raw screen coordinates, not the event
            // passed in.
            Point p = new Point((int) cachedEvent().getRawX(), (int) cachedEvent().getRawY());


            Rect r = getLocationOnScreen(verseButton);
            if (r.contains(p.x, p.y)) {
                applySingleTap(verseButton, cachedEvent());
            } else{
                applySingleTap(timeBar, cachedEvent());
            }
            return true;
        }

        /**
         * Sends the cached down first and clears it, then sends the detector's latest event to the
         * same view.
         */
        private void applySingleTap(View view, MotionEvent event) {
            if (event != null) {
                view.dispatchTouchEvent(event);
                cacheEvent(null);
            }
            view.dispatchTouchEvent(customGestureDetector.cachedEvent());
        }

        public boolean onDoubleTapEvent(MotionEvent ev) {
            return true;
        }

        public void onLongPress(MotionEvent e) {
            MotionEvent cacheEvent = cachedEvent();
            if (cacheEvent != null) {
                timeBar.dispatchTouchEvent(cacheEvent);
                cacheEvent(null);
            }
            timeBar.dispatchTouchEvent(customGestureDetector.cachedEvent());
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        /**
         * On the first scroll the cached down is replayed so the time bar sees a down before any
         * move; later scrolls find the cache empty and send only the latest event.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MotionEvent cacheEvent = cachedEvent();
            if (cacheEvent != null) {
                timeBar.dispatchTouchEvent(cacheEvent);
                cacheEvent(null);
            }
            timeBar.dispatchTouchEvent(customGestureDetector.cachedEvent());
            return true;
        }

        MotionEvent cachedEvent = null;

        /**
         * Recycles the previous copy before replacing it; passing null just clears the cache.
         */
        private void cacheEvent(MotionEvent ev) {
            if (cachedEvent != null) {
                cachedEvent.recycle();
                cachedEvent = null;
            }
            if (ev != null) {
                cachedEvent = MotionEvent.obtain(ev);
            }
        }

        private MotionEvent cachedEvent() {
            return cachedEvent;
        }
    }

    /**
     * Keeps its own copy of each event it handles, so listener callbacks can forward the current
     * event.
     */
    public static class CustomGestureDetector extends GestureDetector {

        public CustomGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        MotionEvent cachedEvent = null;
        private void cacheEvent(MotionEvent ev) {
            if (cachedEvent != null) {
                cachedEvent.recycle();
                cachedEvent = null;
            }
            if (ev != null) {
                cachedEvent = MotionEvent.obtain(ev);
            }
        }

        public MotionEvent cachedEvent() {
            return cachedEvent;
        }

        public boolean onTouchEvent(MotionEvent ev) {

            cacheEvent(ev);
            return super.onTouchEvent(ev);
        }

    }
}
