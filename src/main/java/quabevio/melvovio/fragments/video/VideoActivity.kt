/*
 * Opens the video screens in an activity of their own. onCreate reads the starting route from the
 * "startDestination" extra and hands it to VideoNavigation inside the app theme, together with the
 * ACTIVITY window kind and a navigation controller. The last argument is a callback that finishes
 * the activity, so the navigation graph decides when the whole activity closes.
 */
package quabevio.melvovio.fragments.video

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.video.views.navigation.VideoNavigation
import quabevio.melvovio.themes.QuabeVioTheme
import com.melvovio.bible.BaseActivity

/**
 * Hosts the screens that VideoLauncher opens, starting at the route in the "startDestination" extra.
 */
class VideoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty route rather than null, so VideoNavigation is handed a
        // String in every case.
        val startingRoute = intent.getStringExtra("startDestination") ?: ""

        setContent {
            QuabeVioTheme {
                // The background is applied before safeDrawingPadding, so the colour fills behind
                // the system bars while the screens stay inside the safe area.
                Box(
                    modifier = Modifier
                        .background(color = QuabeVioTheme.colors.otLibraryBackground)
                        .safeDrawingPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // rememberNavController keeps the same controller across recompositions, so
                    // the back stack survives redraws.
                    val controller = rememberNavController()
                    VideoNavigation(startingRoute, ContainingWindowEnum.ACTIVITY, controller) { finish() }
                }
            }
        }
    }
}
