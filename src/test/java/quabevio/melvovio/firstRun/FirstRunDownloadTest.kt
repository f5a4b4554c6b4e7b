/*
 * Runs the first-run download path against a local StubServer and waits until the library lists
 * the chosen products. Network state is set through the NetworkInfo shadow. The first test picks
 * two Bibles by title and continues, then polls while idling the main looper. The second asks
 * StoreManager to validate one product. Once that product is listed, the second test checks
 * DownloadManager2's failed list.
 */
package quabevio.melvovio.firstRun

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.library.otLibrary
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import quabevio.melvovio.testing.awaitLong
import stubserver.StubServer
import unnamed.DownloadManager2
import unnamed.StoreManager

/**
 * Two Bibles chosen in the first run are registered with the stand-in server (register_products), downloaded (download_products and their
 * .otpub files) and imported into the library.
 */
@RunWith(AndroidJUnit4::class)
class FirstRunDownloadTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun server() {
        // Started before each test so the server is already answering when the activity or the
        // managers make requests.
        StubServer.start()
    }

    @Test
    fun chosenBiblesAreDownloadedIntoTheLibrary() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both the per-type entry and the active network info are set, so a lookup by type and an
        // active-network query both see connected Wi-Fi.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        shadowOf(connectivity).setActiveNetworkInfo(wifi)
        ActivityScenario.launch(FirstRunActivity::class.java).use {
            compose.onNodeWithText("New Living Translation").performClick()
            compose.onNodeWithText("Christian Standard Bible").performClick()
            compose.onNodeWithText("Continue").performClick()
            // Caps the wait at 60 s, so a download that never finishes fails the assertion below
            // instead of hanging the run.
            val deadline = System.currentTimeMillis() + 60_000
            while (System.currentTimeMillis() < deadline && !downloaded().containsAll(listOf(16703L, 41107L))) {
                // idleFor runs main-looper tasks due within 100 ms of simulated time; the sleep
                // gives other threads real time to progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            // The current list is the failure message, so a failure shows which ids did arrive.
            assertTrue(downloaded().toString(), downloaded().containsAll(listOf(16703L, 41107L)))
        }
    }

    /** The library lists a download as failed only when its definition has an invalid document. */
    @Test
    fun aBibleWhoseDefinitionIsValidIsNotListedAsFailed() {
        StoreManager.getInstance().requestProductValidationForId(16703L)
        awaitLong { downloaded().contains(16703L) }
        assertFalse(DownloadManager2.getInstance().failedIds.items.toString(), DownloadManager2.getInstance().failedIds.items.contains(16703L))
    }

    /**
     * Copied into a list so contains and containsAll can be used and the list prints its items.
     */
    private fun downloaded() = (otLibrary.getInstance().downloadedProductIds as Iterable<*>).toList()
}
