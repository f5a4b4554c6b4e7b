/*
 * Presents one volume of a book set as an ILibraryProduct, always as e-text with no authors or
 * subtitle; the cover URL is requested from StoreUtils for the volume id on every read.
 */
package quabevio.melvovio.fragments.library.models

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.StoreUtils

data class BookSetVolumeProduct(val volumeId: Long, val volumeTitle: String) : ILibraryProduct {
    override val authors: List<String>
        get() = listOf()
    override val coverImageUrl: String?
        get() = StoreUtils.requestBitmapUrlForProductForm(volumeId, productForm)
    override val productForm: ProductFormEnum
        get() = ProductFormEnum.E_TEXT
    override val productId: Long
        get() = volumeId
    override val subtitle: String?
        get() = null
    override val title: String
        get() = volumeTitle

}
