package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

/** Passes this product's id to the product click callback. */
internal class SearchContentListProductClick(
    private val onProductClicked: (Long) -> Unit,
    private val product: ILibraryProduct
) : () -> Unit {
    /**
     * Read at click time, so the id is that of the product this instance was built with.
     */
    override operator fun invoke() = onProductClicked(product.productId)
}
