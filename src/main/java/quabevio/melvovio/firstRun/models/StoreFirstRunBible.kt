/*
 * Turns a store Product into a first-run bible that can always be deselected; a missing title or
 * missing text ids fall back to empty values.
 */
package quabevio.melvovio.firstRun.models

import quabevio.melvovio.R
import quabevio.melvovio.store.data.Product

class StoreFirstRunBible(val storeProduct: Product): BaseFirstRunBible() {
    override val productId = storeProduct.productId
    override val allowDeselect: Boolean = true
    override val title: String = storeProduct.title ?: ""
    override val isAudio: Boolean = storeProduct.isAudio()

    /**
     * Uses the cover URL if there is one, otherwise an audio or book placeholder; isAudio is
     * declared above, so it is set by this point.
     */
    override val getThumbnailData: Any =
        storeProduct.coverImageUrl ?: if (isAudio) R.drawable.generic_missing_audio_cover else R.drawable.generic_missing_book_cover

    override val relatedTextProducts: List<Long> =
        storeProduct.getTextProductIds() ?: listOf()
}
