/*
 * Registers the quick-settings popup destination in a navigation graph, showing the display
 * settings view backed by its view model. Opening the popup logs an analytics event. The
 * advanced-settings callback first pops the popup off the back stack, then starts the full
 * settings activity from the composable's context, then logs a second event.
 */
package quabevio.melvovio.fragments.displaySettings.views.navigation

import android.content.Intent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.displaySettings.viewModels.DisplaySettingsViewModel
import quabevio.melvovio.fragments.displaySettings.views.DisplaySettings
import quabevio.melvovio.util.ActivityManager
import com.melvovio.bible.ui.settings.Settings

fun NavGraphBuilder.displaySettings(navController: NavHostController) {

    composable(route = DisplaySettingsRoutes.QuickSettingsPopupRoute.route) {
        // Keyed on Unit, so the event is logged once each time the destination enters composition,
        // not on every recomposition.
        LaunchedEffect(Unit) {
            AnalyticsDelegate.logEvent("settings", "open_quick_settings")
        }
        val viewModel = viewModel<DisplaySettingsViewModel>()
        // Read during composition, because LocalContext cannot be read inside the click callback.
        val ctx = LocalContext.current
        DisplaySettings(viewModel, onAdvancedSettingsClick = {
            navController.popBackStack()

            // Close the popup, then open the full settings screen
            val mContext = ctx
            val intent = Intent(
                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                Settings::class.java
            )
            mContext.startActivity(intent)
            AnalyticsDelegate.logEvent("settings", "open_advanced_settings")
        })

    }
}
