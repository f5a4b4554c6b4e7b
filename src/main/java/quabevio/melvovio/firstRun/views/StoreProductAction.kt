/*
 * Click handler for a store bible: it selects owned products directly, and for other products it
 * opens their store page.
 */
package quabevio.melvovio.firstRun.views

import android.content.Context
import quabevio.melvovio.firstRun.models.StoreFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.iap.GooglePlayBillingManager

/**
 * Selects the store bible if it is already owned, otherwise opens its product page.
 */
internal class StoreProductAction(
    private val bible: StoreFirstRunBible,
    private val viewModel: IBibleChooserViewModel,
    private val localContext: Context
) : () -> Unit {
    override fun invoke() {
        // Ownership is checked at click time, using the productId converted to a string.
        if (GooglePlayBillingManager.ownsProduct(bible.productId.toString())) {
            viewModel.productSelected(bible)
        } else {
            // The unconverted productId and the captured context go to the view model.
            viewModel.openProductPage(bible.productId, localContext)
        }
    }
}
