package quabevio.melvovio.testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Waits up to 20 s until [what] gives a value (the app's work on its background threads), idling the
 * main looper in between unless [paused].
 */
fun <T> await(paused: Boolean = false, what: () -> T?): T {
    repeat(400) {
        what()?.let { return it }
        if (!paused) shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}
