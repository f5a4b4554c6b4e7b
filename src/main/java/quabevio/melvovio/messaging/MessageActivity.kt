/*
 * Opens the messaging screens in their own activity. onCreate reads the route from the
 * "message_starting_route" extra, using an empty string when the extra is missing. It passes the
 * route and a remembered navigation controller to MessagesNavigation inside the app theme. The
 * trailing callback finishes the activity, so the navigation graph decides when the activity
 * closes.
 */
package quabevio.melvovio.messaging

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.messaging.views.navigation.MessagesNavigation
import quabevio.melvovio.themes.QuabeVioTheme
import com.melvovio.bible.BaseActivity

/**
 * Hosts the screens that MessageLauncher opens, starting at the route in the "message_starting_route" extra.
 */
class MessageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val startingRoute = intent.getStringExtra("message_starting_route") ?: ""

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
                    MessagesNavigation(startingRoute, controller) { finish() }
                }
            }
        }
    }
}
