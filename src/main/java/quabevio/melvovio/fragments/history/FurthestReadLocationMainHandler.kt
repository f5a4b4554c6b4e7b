package quabevio.melvovio.fragments.history

import android.os.Handler
import android.os.Looper

/**
 * Creates a Handler bound to the main looper.
 */
internal fun createMainHandler(): Handler {
    // Runnables posted to it run on the main thread, whatever thread calls this.
    return Handler(Looper.getMainLooper())
}
