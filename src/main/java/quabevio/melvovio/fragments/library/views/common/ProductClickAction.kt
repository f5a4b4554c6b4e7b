/*
 * Ties one product to a click callback: invoking it passes that product's productId to
 * onProductClicked.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

internal class ProductClickAction(
    private val onProductClicked: (Long) -> Unit,
    private val product: ILibraryProduct
) : () -> Unit {
    override fun invoke() {
        onProductClicked(product.productId)
    }
}
