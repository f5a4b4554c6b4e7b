/*
 * Opens the simplified store product page for a product id, passing "subscription" as the third
 * route argument.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.navigation.NavHostController

import quabevio.melvovio.store.product.models.ProductPageTypeEnum
import quabevio.melvovio.store.product.views.navigation.StoreScreenRoutes

class OpenStoreProductPage(
    private val navController: NavHostController
): (Long) -> Unit {
    override fun invoke(productId: Long) {
        navController.navigate(StoreScreenRoutes.StoreProductPage.withArgs(productId, ProductPageTypeEnum.SIMPLIFIED, "subscription"))
    }
}
