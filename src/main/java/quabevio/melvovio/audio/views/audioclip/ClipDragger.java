package quabevio.melvovio.audio.views.audioclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.audio.views.audioclip.events.ClipDraggerPositionEvent;
import quabevio.melvovio.util.DisplayMapping;

/**
 * Button used as a clip handle; it classifies its own touches with a GestureDetector and posts
 * ClipDraggerPositionEvent on the UX event bus while it is dragged.
 */
public class ClipDragger extends AppCompatButton
{
    protected static final int ACTION_SCROLLED = 1;
    protected static final int ACTION_SINGLE_TAPPED = 2;
    protected static final int ACTION_DOUBLE_TAPPED = 3;
    /**
     * Starts as ACTION_SCROLLED, so an ACTION_UP that arrives before any gesture callback is
     * treated as the end of a drag.
     */
    protected int mLastAction = 1;
    protected GestureDetector mCustomGestureDetector = null;
    /**
     * Left edge of the parent in raw screen coordinates, subtracted from getRawX() to give a
     * position in the parent. It stays 0 until setParentLeftBound is called.
     */
    private int mParentLeftBound;


    /*************************************************************************
     ** Breif: CustomGestureListener
     **        - Modify how the button responds to events by configuring the button to listen for
     **        those events its self.
     **
     **************************************************************************/
    public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        ClipDragger source;

        public CustomGestureListener(ClipDragger source)
        {
            this.source = source;
        }
        /**
         * Only records the double tap; returning false leaves the event unconsumed.
         */
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            int action = e.getAction();

            mLastAction = ACTION_DOUBLE_TAPPED;
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event)
        {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }

        /**
         * Returning true only marks the tap as consumed by the detector; it never changes
         * mLastAction.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            mLastAction = ACTION_SINGLE_TAPPED;
            return true;
        }

        /**
         * distanceX is the detector's distance since the previous scroll callback, truncated to int,
         * so drags slower than one pixel per event give a delta of 0.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            int x = 0;
            // On a non-MOVE event x stays 0 and nothing is forwarded; the release is handled in
            // onTouchEvent instead.
            if(e2.getAction() == MotionEvent.ACTION_MOVE     ) x = (int)distanceX;
            if(e2.getAction() == MotionEvent.ACTION_MOVE     ) forwardTouchEvent(source, x, e2);

            // This is set after forwarding, so a later ACTION_UP sees ACTION_SCROLLED and sends
            // the final event.
            mLastAction = ACTION_SCROLLED;
            return false;
        }
    }

    public static void forwardTouchEvent(ClipDragger source, int delta, MotionEvent e)
    {
        source.handleTouchEvent(delta, e);
    }

    /**
     * An UP sends a final event with actionEnded true, but only after a scroll. A MOVE sends a
     * non-final event. All other actions are ignored.
     */
    private void handleTouchEvent(int delta, MotionEvent e)
    {
        if( e.getAction()==MotionEvent.ACTION_UP&&mLastAction==ACTION_SCROLLED)
        {
            // Scroll state is cleared before the final event is posted and set after a move event
            // is posted. Subscribers of the final event therefore already see scrolling as off.
            DisplayMapping.Instance().setScrollState( false );
            sendScrollEvent(delta, e, true);
        }
        else if( e.getAction()==MotionEvent.ACTION_MOVE   )
        {
            sendScrollEvent(delta, e, false);
            DisplayMapping.Instance().setScrollState( true );
        }
    }


    /*************************************************************************
     ** Breif: init
     **        - Isolation of statements to be called by all constructors
     **
     **************************************************************************/
    private void init()
    {
        mCustomGestureDetector = new GestureDetector(getContext(), new CustomGestureListener(this));
    }


    /*************************************************************************
     ** Breif: Constructor
     **        - Changes button to listen for its own touch events
     **
     **************************************************************************/
    public ClipDragger(Context context)
    {
        super(context);
        init();
    }


    /*************************************************************************
     ** Breif: Constructor
     **        - Changes button to listen for its own touch events
     **
     **************************************************************************/
    public ClipDragger(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }


    /*************************************************************************
     ** Breif: Constructor
     **        - Changes button to listen for its own touch events
     **
     **************************************************************************/
    public ClipDragger(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }


    /*************************************************************************
     ** Breif: sendScrollEvent
     **        - Notifies the rest of the application that one of the clip selectors has
     **          been adjusted.
     **
     **************************************************************************/
    private void sendScrollEvent(int delta, MotionEvent e, boolean actionEnded)
    {
        ClipDraggerPositionEvent audioBarScrolled =
                                             new ClipDraggerPositionEvent(this, delta,
                                             (int) e.getRawX() - mParentLeftBound, actionEnded);

        UXEventBus.getDefault().post(audioBarScrolled);
    }


    /*************************************************************************
     ** Breif: onTouchEvent
     **        - Intercepts the touch event and turns it in to a gesture so it can
     **          be classified.
     **
     **************************************************************************/
    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        // The detector gets its own copy, so the original event reaches super.onTouchEvent as it
        // was. The copy is never recycled here.
        MotionEvent clone = MotionEvent.obtain(event);
        mCustomGestureDetector.onTouchEvent(clone);

        // Checked after the detector has run, so a tap's onSingleTapUp has already replaced
        // ACTION_SCROLLED and a tap sends no end event.
        if(event.getAction() == MotionEvent.ACTION_UP && mLastAction == ACTION_SCROLLED)
        {

            // Delta is 0 because the release adds no movement; only the position and actionEnded
            // matter here.
            handleTouchEvent(0, event);
        }

        // The button's normal handling still runs, so click listeners and pressed state keep
        // working.
        return(super.onTouchEvent(event));
    }


    public void setParentLeftBound(int leftBound)
    {
        mParentLeftBound = leftBound;
    }
}
