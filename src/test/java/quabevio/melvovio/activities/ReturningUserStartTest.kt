package quabevio.melvovio.activities

import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import quabevio.melvovio.R
import quabevio.melvovio.testing.startReturningUser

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
}
