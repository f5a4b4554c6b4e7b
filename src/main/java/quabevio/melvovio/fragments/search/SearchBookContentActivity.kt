/*
 * Hosts the search screens in a Compose activity: onCreate reads the start route from the intent
 * and wraps SearchBookContentNavigation in the theme, with a background and safe-drawing padding.
 * The activity's own finish is passed to the navigation so that it can close the screen.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentNavigation
import quabevio.melvovio.themes.QuabeVioTheme
import com.melvovio.bible.BaseActivity

/**
 * Shows the search screens fullscreen, starting on the route that SearchBookContentLauncher
 * passes as "startDestination".
 */
class SearchBookContentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a "startDestination" string extra there is no route to open, so the activity
        // finishes at once and setContent is never reached; finish() returns Unit, which is why it
        // can stand after the elvis in a Unit function.
        val startDestination = intent.getStringExtra("startDestination") ?: return finish()
        setContent {
            QuabeVioTheme {
                Box(Modifier.background(QuabeVioTheme.colors.otMainBackground).safeDrawingPadding()) {
                    SearchBookContentNavigation(startDestination, rememberNavController(), ::finish)
                }
            }
        }
    }
}
