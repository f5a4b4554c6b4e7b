/*
 * Hosts the interest screen in a ComposeView when it is shown outside first run, with a view model
 * made by GatherInterestViewModelFactory. Every way out of the screen (back, skip or finish) ends
 * in onBackPressed, which pops the container. Skip records its choice before popping, so
 * requireContext is called while the fragment is still attached.
 */
package quabevio.melvovio.firstRun

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import quabevio.melvovio.firstRun.viewModels.GatherInterestViewModel
import quabevio.melvovio.firstRun.viewModels.GatherInterestViewModelFactory
import quabevio.melvovio.firstRun.views.GatherInterestScreen
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The interest screen outside the first run, started by the main view's first-launch actions: it
 * may be skipped, which records "maybe later"; finishing submits the selection, and both leave it.
 */
class GatherInterestStandaloneFragment : OTFragment() {

    /**
     * viewModels keeps the view model for the fragment's lifetime, across configuration changes.
     * The factory only runs when no view model exists yet.
     */
    private val gatherInterestViewModel: GatherInterestViewModel by viewModels { GatherInterestViewModelFactory() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                QuabeVioTheme {
                    GatherInterestScreen(
                        gatherInterestViewModel,
                        onBack = { onBackPressed() },
                        onSkipInterestScreen = {
                            gatherInterestViewModel.maybeLaterSelected(requireContext())
                            onBackPressed()
                        },
                        allowManualSkip = true,
                        onFinishInterestScreen = { onBackPressed() }
                    )
                }
            }
        }

    override fun onBackPressed() {
        container.pop()
    }

    /**
     * There is nothing to clear here.
     */
    override fun reset() {
    }

    override fun getOverrideToolBar(): RelativeLayout? = null
}
