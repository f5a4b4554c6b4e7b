package quabevio.melvovio.activities

import android.app.Activity
import android.content.ComponentCallbacks2
import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.testing.startReturningUser
import unnamed.SettingsManager

/** A start once the first run is done: the library scan hands on to the main screen's init. */
@RunWith(AndroidJUnit4::class)
class ReturningUserStartTest {

    @Test
    fun startAfterTheFirstRunReachesTheMainScreen() {
        val main = startReturningUser()
        assertEquals(View.GONE, main.findViewById<View>(R.id.splash).visibility)
    }

    /** One back on the main screen only warns; the screen stays open. */
    @Test
    fun oneBackOnTheMainScreenWarnsAndStaysOpen() {
        val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java).create().get()
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(main.getString(R.string.press_back_once_more_to_exit), ShadowToast.getTextOfLatestToast())
    }

    /** The time the app spends hidden is not added to its total time of use (setting 1315). */
    @Test
    fun timeInTheBackgroundIsNotCountedAsUse() {
        val app = QuabeVioApplication.getInstance()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        val total = SettingsManager.getInstance().readInt64(1315, 0)
        Thread.sleep(1_100)
        // back in the foreground, then hidden again at once
        screen.pause().resume()
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertEquals(total, SettingsManager.getInstance().readInt64(1315, 0))
    }
}
