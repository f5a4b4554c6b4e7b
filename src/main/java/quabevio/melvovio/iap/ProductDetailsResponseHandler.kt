/*
 * Bridges the billing library's product-details callback into a coroutine: the handler holds the
 * suspended continuation and resumes it with the list on an OK response, or with null on any other
 * code, then logs that code and the debug message.
 */
package quabevio.melvovio.iap

import quabevio.melvovio.logging.CoreLogger

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener

import core.otFoundation.logging.otLogMessage

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

private class ProductDetailsResponseHandler (private val continuation: CancellableContinuation<List<ProductDetails>?>) : ProductDetailsResponseListener {
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetails: List<ProductDetails>
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The isActive check skips a continuation already cancelled or resumed, since resuming
            // one twice throws.
            if (continuation.isActive) {
                continuation.resume(value = productDetails)
            }
        } else {
            if (continuation.isActive) {
                continuation.resume(value = null)
            }

            // Logged whether or not the caller was still waiting.
            CoreLogger.LogMessage(otLogMessage("billing result code: ${billingResult.responseCode} // billing result debug message: ${billingResult.debugMessage}", System.currentTimeMillis() / 1000, "GooglePlayBillingManager", 4))
        }
    }
}
