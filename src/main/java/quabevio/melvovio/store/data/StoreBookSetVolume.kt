/*
 * Describes one volume of a book set, with ordering and visibility flags.
 */
package quabevio.melvovio.store.data

data class StoreBookSetVolume (
    val productId: Long,
    val order: Int,
    val title: String,
    val isDefault: Boolean,
    val hidden: Boolean,
)
