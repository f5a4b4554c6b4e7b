/*
 * Touch listener that records the split window as the last focused view without consuming the
 * touch.
 */
package quabevio.melvovio.fragments.split.views

import android.view.MotionEvent
import quabevio.melvovio.fragments.main.util.MainViewBackHandler

internal object SplitWindowBackFocus : (MotionEvent) -> Boolean {
    override fun invoke(event: MotionEvent): Boolean {
        MainViewBackHandler.lastViewFocus = 2
        // Returning false lets the event continue on to other handlers.
        return false
    }
}
