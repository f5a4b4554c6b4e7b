/*
 * Resumes the coroutine waiting on a purchase-history query with the records when the billing
 * response is OK, and with null on any other code.
 */
package quabevio.melvovio.iap

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

//Callback implementation for queryPurchaseHistoryForType
private class PurchaseHistoryResponseHandler(private val continuation: CancellableContinuation<List<PurchaseHistoryRecord>?>) : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(
        billingResult: BillingResult,
        purchaseHistoryRecords: List<PurchaseHistoryRecord>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A null record list from an OK response also resumes with null, so callers can't tell
            // it apart from a failed query.
            continuation.resume(value = purchaseHistoryRecords ?: null)
        } else {
            continuation.resume(value = null)
        }
    }
}
