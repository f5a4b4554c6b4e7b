/*
 * Tap handler for a store Bible that checks ownership at tap time: owned products are selected,
 * and others open their product page.
 */
package quabevio.melvovio.firstRun.views

import android.content.Context

import quabevio.melvovio.firstRun.models.StoreFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.iap.GooglePlayBillingManager

class BibleItemClick(
    private val bible: StoreFirstRunBible,
    private val bibleChooserViewModel: IBibleChooserViewModel,
    private val localContext: Context)  : () -> Unit {
    override fun invoke() {
        if (GooglePlayBillingManager.ownsProduct(bible.productId.toString())) {
            bibleChooserViewModel.productSelected(bible)
        } else {
            // The captured Context is handed on with the product id.
            bibleChooserViewModel.openProductPage(bible.productId, localContext)
        }
    }
}
