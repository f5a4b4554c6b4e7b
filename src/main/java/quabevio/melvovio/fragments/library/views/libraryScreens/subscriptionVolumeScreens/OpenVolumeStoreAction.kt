/*
 * Callback that opens the store page for one volume by passing its productId to navToStore.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.data.SVProductResult

private class OpenVolumeStoreAction(
    private val product: SVProductResult,
    private val navToStore: (entryId: Long) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Only the exact value -1 blocks navigation; an id of 0 or -5 is still passed on.
        if (product.productId != -1L) {
            navToStore(product.productId)
        }
    }
}
