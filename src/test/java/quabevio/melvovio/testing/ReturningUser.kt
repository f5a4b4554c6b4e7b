package quabevio.melvovio.testing

import android.content.Intent
import android.os.Looper
import android.view.View
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import quabevio.melvovio.R
import quabevio.melvovio.activities.QuabeVioActivity
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil

/**
 * Starts the app as a returning user (the first run marked finished, as it marks itself at its end) and
 * waits until the main screen's init is done: the splash is gone and the reader's view model is made.
 */
fun startReturningUser(): QuabeVioMainActivity {
    ShadowChoreographer.setPaused(true)
    FirstRunUtil.setNewFirstRunCompleted()
    awaitLong { FirstRunUtil.newFirstRunCompleted }
    val launcher = Robolectric.buildActivity(QuabeVioActivity::class.java).setup().get()
    var next: Intent? = null
    awaitLong { shadowOf(launcher).nextStartedActivity?.also { next = it } != null }
    val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java, next).setup().get()
    awaitLong { main.findViewById<View>(R.id.splash).visibility == View.GONE && readerOf(main) != null }
    return main
}

/** The main window's reader view model, made after the splash goes. */
fun readerOf(main: QuabeVioMainActivity) = main.viewModelStore["1"] as? BibleWebViewViewModel

/** Waits up to 60 s (the start's work under load), running the main looper's clock in between. */
fun awaitLong(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (!done()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}
