/*
 * Sets Compose content in the app theme: a box with the library background, inset by safe drawing
 * padding, that holds HelpNavigation started at the route from the launching intent.
 */
package quabevio.melvovio.fragments.help

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.fragments.help.views.navigation.HelpNavigation
import quabevio.melvovio.themes.QuabeVioTheme
import com.melvovio.bible.BaseActivity

/**
 * Hosts the screens that HelpLauncher opens, starting at the route in the "help_starting_route" extra.
 */
class HelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which HelpNavigation receives as the starting
        // route.
        val startingRoute = intent.getStringExtra("help_starting_route") ?: ""

        setContent {
            QuabeVioTheme {
                Box(
                    modifier = Modifier
                        .background(color = QuabeVioTheme.colors.otLibraryBackground)
                        .safeDrawingPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Remembered, so recomposition keeps the same controller and back stack.
                    val controller = rememberNavController()
                    // The last lambda lets a help screen close the whole activity by calling
                    // finish.
                    HelpNavigation(startingRoute, controller) { finish() }
                }
            }
        }
    }
}
