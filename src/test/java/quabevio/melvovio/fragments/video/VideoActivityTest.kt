/*
 * Launches VideoActivity through ActivityScenario, with a startDestination route built by
 * VideoScreenRoutes that carries an mp4 url. After Compose goes idle, it walks the window's view
 * tree to find the one VideoView. It then checks, through Robolectric's shadow, that the player
 * was given exactly that url.
 */
package quabevio.melvovio.fragments.video

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.fragments.video.views.navigation.VideoScreenRoutes

/**
 * A message's video opens full screen and plays the url its launcher hands over.
 */
@RunWith(AndroidJUnit4::class)
class VideoActivityTest {

    /**
     * The empty rule launches nothing itself; its waitForIdle waits for the content of the
     * activity that the scenario starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A depth-first walk that collects every VideoView, including nested ones; any other leaf view
     * adds nothing.
     */
    private fun videoViews(view: View): List<VideoView> = when (view) {
        is VideoView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { videoViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun mp4UrlPlaysInAVideoView() {
        // The query string's "?", "&" and "=" check that the url comes through the route arguments
        // unchanged.
        val url = "https://videos.example/intro-clip.mp4?t=5&lang=en"
        val intent = Intent(ApplicationProvider.getApplicationContext(), VideoActivity::class.java)
            .putExtra("startDestination", VideoScreenRoutes.VideoPlayerScreen.withArgs(videoProductId = -1, url = url))
        ActivityScenario.launch<VideoActivity>(intent).use { scenario ->
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val player = videoViews(activity.window.decorView).single()
                assertEquals(url, shadowOf(player).videoURIString)
            }
        }
    }
}
