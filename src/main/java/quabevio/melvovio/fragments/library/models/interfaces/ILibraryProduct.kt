package quabevio.melvovio.fragments.library.models.interfaces

import quabevio.melvovio.store.data.ProductFormEnum

/**
 * Interface for products that belong to the library.
 */
interface ILibraryProduct {
    /**
     * Every descriptive field may be null; only productId is always present.
     */
    val title: String?
    val subtitle: String?
    val coverImageUrl: String?
    val authors: List<String>?
    val productForm: ProductFormEnum?
    val productId: Long
}
