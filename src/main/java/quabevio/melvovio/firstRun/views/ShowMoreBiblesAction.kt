package quabevio.melvovio.firstRun.views

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel

/**
 * Show more bibles action: logs the event and loads the store items.
 */
internal class ShowMoreBiblesAction(
    private val viewModel: IBibleChooserViewModel
) : () -> Unit {
    /**
     * The event is logged before loading, so it is recorded even if loading fails.
     */
    override fun invoke() {
        AnalyticsDelegate.logEvent("first_run", "show_more_bibles", true)
        viewModel.loadStoreItems()
    }
}
