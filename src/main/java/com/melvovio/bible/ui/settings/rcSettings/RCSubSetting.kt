/*
 * Shows a settings screen drawn with Compose inside a fragment, first hiding the host's toolbar
 * and its shadow. onCreateView inflates a layout and puts RCSubSettingsView into its ComposeView
 * under the app theme, with a view model built from mTitle. It then adds that layout to a wrapper
 * view and returns the wrapper.
 */
package com.melvovio.bible.ui.settings.rcSettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper
import com.melvovio.bible.ui.settings.rcSettings.viewModels.RCSubSettingViewModel
import com.melvovio.bible.ui.settings.rcSettings.viewModels.RCSubSettingViewModelFactory
import com.melvovio.bible.ui.settings.rcSettings.views.RCSubSettingsView

class RCSubSetting : OTFragment() {

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentActivity = activity
        // Each host type is checked on its own, so hosts of any other type keep their toolbar.
        if (fragmentActivity is OTFragmentActivity) {
            fragmentActivity.hideToolbarShadow()
            fragmentActivity.hideToolbar()
        }
        if (activity is OTFragmentPopup) {
            val popup = activity as OTFragmentPopup?
            popup?.hideToolbar()
            popup?.hideToolbarShadow()
        }

        // The factory lambda runs lazily, so mTitle is read when the view model is first used,
        // inside the Compose content.
        val viewModel by viewModels<RCSubSettingViewModel> { RCSubSettingViewModelFactory(mTitle) }

        mRootView = inflater.inflate(R.layout.nux_fragment_library_2, container, false)
        val fView = mRootView.findViewById<ComposeView>(R.id.compose_world)

        fView.setContent {
            QuabeVioTheme {
                RCSubSettingsView(
                    viewModel,
                    onBackPressed = ::onBackPressed
                )
            }
        }


        wrapper = otFragmentViewWrapper(activity, this)

        // The layout is added to the wrapper either way; only on tablets does the wrapper also get
        // match-parent sizing to fill its parent.
        if (UIUtils.isTablet()) {
            wrapper.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            wrapper.addView(mRootView)
        } else {
            wrapper.addView(mRootView)
        }


        return wrapper!!
    }

    override fun onBackPressed() {
        // The Compose back action reaches this same method through the method reference, so both
        // paths pop this fragment from its container.
        container.pop(this)
    }

}
