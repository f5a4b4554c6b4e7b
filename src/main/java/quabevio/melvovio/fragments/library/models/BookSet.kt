/*
 * Models a multi-volume book set in the library as an AbstractLibraryItem whose Compose state
 * holders feed the UI. The companion factory looks up the set's product document and component ids
 * in the library and seeds every state holder. Before returning the item it calls recountVolumes
 * and registers for upsells. Because recountVolumes reads the library each time it runs, calling
 * it again refreshes the downloaded and owned counts, and the downloaded count in turn decides
 * downloaded.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.UpdatesCacheManager
import quabevio.melvovio.fragments.library.libraryRepo.UpsellsManager

import core.otBook.library.otLibrary

import java.util.LinkedHashSet

import kotlinx.coroutines.flow.MutableStateFlow

import unnamed.CollectionComponent
import unnamed.ProductComponents
import unnamed.BookCover
import unnamed.LibraryProduct

class BookSet(
    productId: Long,
    val bookSetComponents: java.util.LinkedHashSet<Long>,
    val totalVolumesDownloaded: MutableState<Int>,
    val totalVolumesOwnedCount: MutableState<Int>,
    val validUpsells: MutableStateFlow<Set<Long>>,
    downloading: MutableState<Boolean>,
    downloadProgress: MutableState<Float>,
    hasAvailableUpdate: MutableState<Boolean>,
    isFavorite: MutableState<Boolean>,
    isOpen: MutableState<Boolean>,
    imageFilePath: MutableState<String?>,
    showRestoreLibraryItemTutorial: MutableState<Boolean>,
    expiredState: MutableState<ExpirationStateEnum2>,
    document: LibraryProduct,
    val otBookSet: ProductComponents,
) : AbstractLibraryItem(
    productId, document, downloading, downloadProgress, hasAvailableUpdate, isFavorite, isOpen, imageFilePath, showRestoreLibraryItemTutorial, expiredState
) {


    /**
     * Own product id first, then each component id in set order, e.g. product 10 with components
     * {11, 12} gives [10, 11, 12]; a new list is built on every read.
     */
    override val allProductIdsToBeHidden: List<Long>
        get() {
            val allProductIds = mutableListOf<Long>()
            allProductIds.add(productId)

            allProductIds.addAll(bookSetComponents)

            return allProductIds
        }

    /**
     * True once at least one component counted as available in the last recountVolumes;
     * assignments are discarded because the value is always derived.
     */
    override var downloaded: Boolean
        get() = totalVolumesDownloaded.value > 0
        set(value) = Unit

    override fun getIsVersified(): Boolean = otDocument.isBible()


    fun hasComponentId(productId: Long): Boolean {
        return bookSetComponents.contains(productId)
    }

    /**
     * Downloaded count is the number of component ids whose library document exists and is
     * available, e.g. three components with two available gives 2; the owned count comes from
     * extraComponents instead, so the two counts need not share a base.
     */
    fun recountVolumes() {
        val downloads = bookSetComponents.count { id ->
            val doc = otLibrary.getInstance().getDocument(id)
            doc != null && doc.isAvailable()
        }
        totalVolumesDownloaded.value = downloads
        totalVolumesOwnedCount.value = otBookSet.extraComponents.items.size
    }

    companion object {

        fun createBookSetFromOtBookset(otBookSet: ProductComponents): BookSet? {

            val document = otLibrary.getInstance().getDocument(otBookSet.product.GetObjectId()) ?: return null

            // Null rows and rows with no component_product_id value are dropped rather than
            // failing the whole set.
            val bookSetComponentsList = otBookSet.components.items.mapNotNull { item ->
                item as CollectionComponent?
                item?.getInt64AtColumnNamed("component_product_id")
            }

            // The LinkedHashSet drops repeated component ids while keeping their first-seen order.
            return BookSet(
                otBookSet.product.GetObjectId(),
                LinkedHashSet(bookSetComponentsList),
                mutableStateOf(0),
                mutableStateOf(otBookSet.extraComponents.items.size),
                MutableStateFlow(emptySet()),
                mutableStateOf(false),
                mutableStateOf(0f),
                mutableStateOf(UpdatesCacheManager.hasUpdate(document.GetObjectId())),
                mutableStateOf(otLibrary.getInstance().hasSortEntry(document)),
                mutableStateOf(false),
                mutableStateOf(BookCover.getCoverFile(document)?.file?.absolutePath),
                mutableStateOf(false),
                mutableStateOf(LibraryRepo.fetchSubscriptionState(document)),
                document,
                otBookSet
            ).apply {
                // Replaces the seeded zero download count before the set is handed back.
                recountVolumes()
                // validUpsells stays empty until the manager invokes this callback with the set's
                // upsell ids.
                UpsellsManager.getValidUpsellsForBookSet(otBookSet.product.GetObjectId()) {
                    validUpsells.value = it
                }
            }
        }

        /**
         * Null when the library has no collection for the id or when that collection's product
         * document cannot be found.
         */
        fun createBookSetFromProductId(productId: Long): BookSet? {
            return otLibrary.getInstance().getCollection(productId)?.let {
                createBookSetFromOtBookset(it)
            }
        }
    }

}
