/*
 * Drawer layout whose touch interception is gated by two hit tests on the event coordinates, both
 * supplied by the caller. Both default to returning false, so the drawer never intercepts until
 * canSwipeToDismiss is replaced.
 */
package quabevio.melvovio.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.drawerlayout.widget.DrawerLayout

class MainDrawerLayout : DrawerLayout {

    @Suppress("unused")
    constructor(context: Context) : super(context)

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    var touchInAnnotationSubList: (x: Int, y: Int) -> Boolean = { _: Int, _: Int ->
        false
    }
    var canSwipeToDismiss: (x: Int, y: Int) -> Boolean = { _: Int, _: Int ->
        false
    }

    /**
     * The order of checks matters: a touch inside the annotation sub-list is released first, then
     * swipe permission is checked, and only then does DrawerLayout decide; a null event or either
     * veto returns false, so children keep the touch.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            if (touchInAnnotationSubList(it.x.toInt(), it.y.toInt())) {
                return false
            }
            if (!canSwipeToDismiss(it.x.toInt(), it.y.toInt())) {
                return false
            }
            if (super.onInterceptTouchEvent(ev)) {
                return true
            }
        } ?: return false
        return false
    }
}
