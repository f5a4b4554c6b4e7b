/*
 * Full-screen activity that hosts the verse chooser's Compose navigation, starting at the route
 * passed in its intent. onCreate reads the route once, then wraps the navigation in the app theme.
 * The theme contents sit inside a box sized at least to the screen and padded away from system
 * bars and cutouts. The navigation gets the activity's finish, so leaving the chooser closes the
 * activity.
 */
package quabevio.melvovio.common.verseChooser

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.common.verseChooser.views.navigation.VerseChooserNavigation
import quabevio.melvovio.themes.QuabeVioTheme
import com.melvovio.bible.BaseActivity

class VerseChooserActivity : BaseActivity() {

    companion object {
        const val START_DESTINATION = "startDestination"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a start route, no content is set and the activity is not finished here, so it
        // stays open and empty.
        val startDestination = intent.getStringExtra(START_DESTINATION) ?: return

        setContent {
            // Screen size in dp from the current configuration, used below as the box's minimum
            // width and height.
            val screenHeightDp = LocalConfiguration.current.screenHeightDp
            val screenWidthDp = LocalConfiguration.current.screenWidthDp

            QuabeVioTheme {
                Box(
                    modifier = Modifier
                        .sizeIn(
                            minWidth = screenWidthDp.dp,
                            minHeight = screenHeightDp.dp
                        )
                        .background(color = QuabeVioTheme.colors.otPopupBackground)
                        .fillMaxSize()
                        .safeDrawingPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // A new nav controller is remembered for this composition and starts at the
                    // route from the intent.
                    VerseChooserNavigation(
                        startingRoute = startDestination,
                        finish = ::finish,
                        navController = rememberNavController()
                    )
                }
            }
        }
    }
}
