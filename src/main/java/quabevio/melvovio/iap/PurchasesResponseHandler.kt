/*
 * Turns the billing library's purchases callback into a coroutine result: the stored continuation
 * is resumed with the purchase list on an OK response and with null on any other code.
 */
package quabevio.melvovio.iap

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

//Callback implementation for queryPurchasesForTypeAsync

private class PurchasesResponseHandler (private val continuation: Continuation<List<Purchase>?>) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The list is non-null here, so null reaches callers only on failure.
            continuation.resume(value = purchases)
        } else {
            continuation.resume(value = null)
        }
    }
}
