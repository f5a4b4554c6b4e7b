/*
 * Suspends for purchase history of one product type and, when non-null, stores it in the manager's
 * shared per-type map while holding that map's lock.
 */
package quabevio.melvovio.iap

import com.android.billingclient.api.PurchaseHistoryRecord

private suspend fun purchaseHistoryQuery(type: String): List<PurchaseHistoryRecord>? {
    val history = GooglePlayBillingManager.queryPurchaseHistoryForType(type)

    if (history != null) {
        synchronized(GooglePlayBillingManager.mPurchaseHistory) {
            GooglePlayBillingManager.mPurchaseHistory[type] = history
        }
    }

    return history
}
