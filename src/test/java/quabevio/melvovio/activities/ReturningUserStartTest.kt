package quabevio.melvovio.activities

import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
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
}
