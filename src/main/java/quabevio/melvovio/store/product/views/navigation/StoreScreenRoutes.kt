/*
 * Defines the route names for store screens. The product page object holds the argument keys and
 * fills a concrete route in the same segment order that the pattern in storeProductPage expects.
 */
package quabevio.melvovio.store.product.views.navigation

import quabevio.melvovio.store.product.models.ProductPageTypeEnum

sealed class StoreScreenRoutes(val route: String) {

    data object StoreProductPage: StoreScreenRoutes(route = "store_product_page") {
        const val productId = "productId"
        const val productPageTypeEnum = "productPageTypeEnum"
        const val launchSource = "launchSource"

        fun withArgs(productId: Long, productPageTypeEnum: ProductPageTypeEnum, launchSource: String): String {
            return "${route}/${productId}/${productPageTypeEnum.id}/${launchSource}"
        }
    }
}
