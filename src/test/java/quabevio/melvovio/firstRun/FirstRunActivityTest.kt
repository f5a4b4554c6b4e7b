/*
 * Launches the first-run activity with a Wi-Fi network reported and drives its Compose UI. The
 * connectivity shadow is set before launch so the activity sees the network from its start. The
 * test checks the chooser title and FR_FURTHEST_SCREEN before and after the bottom button is
 * tapped.
 */
package quabevio.melvovio.firstRun

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import quabevio.melvovio.firstRun.views.FR_FURTHEST_SCREEN

/**
 * First run opens on the Bible chooser; its bottom button moves the flow on to the next step.
 */
@RunWith(AndroidJUnit4::class)
class FirstRunActivityTest {

    /**
     * An empty compose rule launches nothing itself; the ActivityScenario below starts the
     * activity and the rule finds its compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun bibleChooserContinuesToTheNextStep() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The Wi-Fi capabilities are attached to the current active network, so a capability query
        // for that network reports Wi-Fi.
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)

        ActivityScenario.launch(FirstRunActivity::class.java).use {
            compose.onNodeWithText("Choose Your Bibles").assertExists()
            assertEquals(FR_FURTHEST_SCREEN.BIBLES, FR_FURTHEST_SCREEN.furthestScreen)

            // The button's label may be either Skip or Continue, so the matcher accepts both.
            compose.onNode(hasText("Skip") or hasText("Continue")).performClick()
            // Waits for recomposition after the click before the screen is checked.
            compose.waitForIdle()

            compose.onNodeWithText("Choose Your Bibles").assertDoesNotExist()
            assertNotEquals(FR_FURTHEST_SCREEN.BIBLES, FR_FURTHEST_SCREEN.furthestScreen)
        }
    }
}
