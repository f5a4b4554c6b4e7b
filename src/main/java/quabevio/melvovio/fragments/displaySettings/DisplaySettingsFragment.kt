/*
 * Builds the quick display settings screen as a Compose view and logs an analytics event each time
 * that view is created. The content composable gets a view model by delegate and two callbacks:
 * one opens the full settings activity and finishes the current activity, and the other pops this
 * fragment off its container, as the back button does.
 */
package quabevio.melvovio.fragments.displaySettings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.displaySettings.viewModels.DisplaySettingsViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ActivityManager
import com.melvovio.bible.ui.settings.Settings

class DisplaySettingsFragment : OTFragment() {


  override fun onBackPressed() {
    container.pop()
  }

  override fun reset() {

  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    // This runs on every view creation, so a recreated view logs the open event again.
    AnalyticsDelegate.logEvent("settings", "open_quick_settings")
    return ComposeView(requireContext()).apply {
      setContent {
        QuabeVioTheme {

          //Intermediate composable to provide a viewModel by delegate to the pure content composable
          val viewModel: DisplaySettingsViewModel by viewModels()
          DisplaySettings(
            viewModel,
            onAdvancedSettingsClick = {
              val intent = Intent(
                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                Settings::class.java
              )
              requireActivity().startActivity(intent)
              AnalyticsDelegate.logEvent("settings", "open_advanced_settings")
              requireActivity().finish()
            },
            onDismissRequest = {
              onBackPressed()
            }
          )
        }
      }
    }
  }

  override fun getOverrideToolBar(): RelativeLayout? =
    null
}
