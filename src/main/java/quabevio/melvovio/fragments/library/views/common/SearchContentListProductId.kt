/*
 * Key function for the product list that ignores the position and keys each product by its
 * productId.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

internal object SearchContentListProductId : (Int, ILibraryProduct) -> Any {
    override fun invoke(index: Int, product: ILibraryProduct): Any = product.productId
}
