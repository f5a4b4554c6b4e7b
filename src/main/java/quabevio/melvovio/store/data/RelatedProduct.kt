/*
 * Describes a related product; availability, subtitle and prices are Compose state declared in the
 * class body, so data class equals, hashCode and copy ignore them.
 */
package quabevio.melvovio.store.data

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class RelatedProduct(
    val productId: Long,
    val title: String,
    val volumeCount: Int,
    val productForm: ProductFormEnum,
    val coverImageUrl: String,
) {
    var isAvailable: MutableState<Boolean> = mutableStateOf(false)
    var subtitle: MutableState<String?> = mutableStateOf(null)

    val ourPrice: MutableState<String?> = mutableStateOf(null)
    var listPrice: MutableState<String?> = mutableStateOf(null)

}
