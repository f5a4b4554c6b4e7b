/*
 * Holds the store entry's marketing flag and an optional recommended product.
 */
package quabevio.melvovio.fragments.drawer.models

import unnamed.ProductInfo

data class StoreItemData(
    val showMarketing: Boolean,
    val recommended: ProductInfo?,
)
