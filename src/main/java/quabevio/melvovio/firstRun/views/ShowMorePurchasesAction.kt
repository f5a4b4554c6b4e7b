package quabevio.melvovio.firstRun.views

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel

/**
 * Show more purchases action: logs the event and shows more products for purchase.
 */
internal class ShowMorePurchasesAction(
    private val viewModel: IBibleChooserViewModel
) : () -> Unit {
    override fun invoke() {
        // The event is logged before more products are shown, so it is recorded even if that step
        // fails.
        AnalyticsDelegate.logEvent("first_run", "show_more_purchases", true)
        viewModel.showMoreProductsForPurchase()
    }
}
