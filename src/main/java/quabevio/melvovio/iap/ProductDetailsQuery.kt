/*
 * Suspends on the manager's product-details query using its shared billing client; the result may
 * be null.
 */
package quabevio.melvovio.iap

import com.android.billingclient.api.ProductDetails

private suspend fun productDetailsQuery(products: Collection<String>, type: String): List<ProductDetails>? {
    val pd = GooglePlayBillingManager.queryProductDetailsForTypeAsync(GooglePlayBillingManager.billingClient, products, type)

    return pd
}
