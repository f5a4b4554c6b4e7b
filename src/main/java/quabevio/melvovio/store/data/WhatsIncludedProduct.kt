/*
 * Describes one product listed as included, with its position and form.
 */
package quabevio.melvovio.store.data

data class WhatsIncludedProduct (
    val productId: Long,
    val order: Int,
    val title: String,

    /** See [ProductFormEnum] for more */
    val productForm: ProductFormEnum,
)
