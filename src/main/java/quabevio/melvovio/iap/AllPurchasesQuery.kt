package quabevio.melvovio.iap

import com.android.billingclient.api.Purchase

/*Coroutine to make query and get a result from call */

private suspend fun allPurchasesQuery(type: String): List<Purchase>? {
    val result = GooglePlayBillingManager.queryPurchasesForTypeAsync(type)

    if (result != null) {
        // The map is shared across types, so each write is guarded by its own lock; a null result
        // leaves the previous entry in place.
        synchronized(GooglePlayBillingManager.mAllPurchases) {
            GooglePlayBillingManager.mAllPurchases[type] = result
        }
    }

    return result
}
