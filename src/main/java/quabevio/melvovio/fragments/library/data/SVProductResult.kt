/*
 * Adapts a product record read by Gson, whose fields may all be null, to the ILibraryProduct
 * interface. Each interface property is computed again on every read from the raw fields. The id
 * falls back to -1, named authors become plain strings, and the form string becomes a
 * ProductFormEnum. The cover URL is then built from that id and form.
 */
package quabevio.melvovio.fragments.library.data

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.StoreUtils
import com.google.gson.annotations.SerializedName

data class SVProductResult(
    @SerializedName("\$type")
    val type: String?,
    @SerializedName("list_price")
    val listPrice: String?,
    @SerializedName("our_price")
    val ourPrice: String?,
    @SerializedName("is_available")
    val isAvailable: Boolean?,
    @SerializedName("priceTierId")
    val priceTierId: String?,
    @SerializedName("isFree")
    val isFree: Boolean?,
    @SerializedName("forceBrowser")
    val forceBrowser: Boolean?,
    @SerializedName("productId")
    val svProductId: Long?,
    @SerializedName("title")
    val svTitle: String?,
    @SerializedName("publisher")
    val publisher: String?,
    @SerializedName("authors")
    val svAuthors: List<SVAuthor>?,
    @SerializedName("narrators")
    val narrators: List<String>?,
    @SerializedName("productForm")
    val svProductForm: String?,
    @SerializedName("audioProductIds")
    val audioProductIds: List<Long>?,
    @SerializedName("textProductIds")
    val textProductIds: List<Long>?,
    @SerializedName("preferredAudioRelation")
    val preferredAudioRelation: Long?,
    @SerializedName("bundledIds")
    val bundledIds: List<Long>?,
    @SerializedName("bookSetId")
    val bookSetId: String?,
    @SerializedName("inSubscriptionIds")
    val inSubscriptionIds: List<Long>?,
    @SerializedName("newVersionProductId")
    val newVersionProductId: String?,
    @SerializedName("owns_product")
    val ownsProduct: Boolean?,
    @SerializedName("bookSetUpgradesAvailable")
    val bookSetUpgradesAvailable: List<Long>?,
) : ILibraryProduct {
    // A missing productId gives -1, and coverImageUrl passes this value on too.
    override val productId: Long get() = svProductId ?: -1L
    // Builds a new list on each read and drops authors whose name is null. For example, authors
    // named "A" and null give ["A"], and a non-null list with no named authors gives an empty list
    // rather than null.
    override val authors: List<String>? get() {
        if (svAuthors == null) return null
        val svAuthorList = mutableListOf<String>()
        svAuthors.forEach { svAuthor ->
            svAuthor.name?.let { authorName ->
                svAuthorList.add(authorName)
            }
        }
        return svAuthorList
    }
    // Built from the productId and productForm getters, so a record without an id or form still
    // yields a URL from their fallback values.
    override val coverImageUrl: String get() =
        StoreUtils.requestBitmapUrlForProductForm(productId, productForm)
    override val productForm: ProductFormEnum get() =
        ProductFormEnum.getEnumFromProductFormString(svProductForm)
    override val title: String? get() = svTitle
    // Uses authors, so the subtitle is null when the list is missing and empty when no author
    // has a name; authors "A" and "B" give "A, B".
    override val subtitle: String? get() = authors?.joinToString(", ")
}
