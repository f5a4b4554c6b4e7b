package quabevio.melvovio.fragments.reader.view

import android.view.GestureDetector
import android.view.MotionEvent
import quabevio.melvovio.fragments.reader.models.stateModels.QuabeVioStateModel
import kotlin.math.abs

class CustomGestureListener(private val source: BibleWebView, private val readerStateModel: ()->QuabeVioStateModel, private val fireAnimation: (Float, Float, Boolean)->Unit): GestureDetector.SimpleOnGestureListener() {

    private val SWIPE_MIN_DISTANCE = 60

    private val SWIPE_THRESHOLD_VELOCITY = 750

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // Returning false leaves scrolls unconsumed so the web view still scrolls normally.
        return false
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Flings are ignored unless the reader is in paging mode, leaving them to the web view's
        // own scrolling.
        if(!readerStateModel().isPaging) {
            return false
        }
        // A fling pages only when the finger travelled more than 60 px horizontally and moved
        // faster than 750 px/s; e1 can be null, and then no page turn fires.
        if(e1 != null && abs(e1.x - e2.x) > SWIPE_MIN_DISTANCE && abs(velocityX.toDouble()) > SWIPE_THRESHOLD_VELOCITY) {
            fireAnimation(e1.x,e2.x, true)
            return true
        }
        return false
    }

    //eat this so we don't send this event back to the host
    override fun onDoubleTapEvent(e: MotionEvent): Boolean = false

    /**
     * Not claiming the down event keeps the rest of the gesture flowing to the web view.
     */
    override fun onDown(e: MotionEvent): Boolean = false

    //We handled a single tap, dont pas it back to the super
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean = true


    //the single tap was not on any of our interactive elements, so pass this back to the super for
    //caption interpretation
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // The event goes back to the web view's own handling, which the super call bypasses, and
        // the tap counts as handled here.
        source.passToSuper(e)
        return true
    }

}
