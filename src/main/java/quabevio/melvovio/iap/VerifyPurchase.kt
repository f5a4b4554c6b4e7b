/*
 * Triggers a library fetch tagged as purchase verification, whose completion handler carries the
 * purchase and the manager's current upgradeDowngrade value.
 */
package quabevio.melvovio.iap

import com.android.billingclient.api.Purchase

import core.otBook.library.otLibrary

private suspend fun verifyPurchase(purchase: Purchase) {
    with (otLibrary.getInstance()) {
        fetchLibrary(true, "GooglePlayBillingManager-VerifyPurchase", GooglePlayBillingManager.LibraryUpdateHandler(purchase, GooglePlayBillingManager.upgradeDowngrade))
    }
}
