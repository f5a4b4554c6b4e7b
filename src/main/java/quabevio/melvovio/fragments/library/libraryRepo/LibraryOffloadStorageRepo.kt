/*
 * Gathers offload-storage data on a worker thread: each installed product id that resolves to a
 * document is sized, recorded by id, and added to the expired total when its subscription state is
 * Expired. The size pairs are sorted largest first and reduced to the returned document list,
 * alongside the size map and expired total.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import androidx.annotation.WorkerThread

import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.RawLibraryOffloadStorageData
import quabevio.melvovio.util.StorageUtils

import core.otBook.library.otLibrary

import unnamed.LibraryProduct

object LibraryOffloadStorageRepo {
    /**
     * Keeps each measured size beside its document so sorting never measures again.
     */
    data class DocAndSize(val document: LibraryProduct, val size: Long)

    // orders documents from largest to smallest
    private val offloadDataComparator = Comparator<DocAndSize> { doc1, doc2 ->
        if (doc1.size > doc2.size) {
            -1
        } else if (doc2.size > doc1.size) {
            1
        } else {
            0
        }
    }

    @JvmStatic
    fun compareDocSizesDescending(doc1: DocAndSize, doc2: DocAndSize): Int = offloadDataComparator.compare(doc1, doc2)

    @WorkerThread
    fun getOffloadStorageData(
        context: Context,
    ): RawLibraryOffloadStorageData {
        val productSizeMap = mutableMapOf<Long, Long>()
        val rawDataList = mutableListOf<DocAndSize>()
        var totalExpiredSizeBytes: Long = 0

        // Ids without a document are skipped, appearing in neither list nor map.
        LibraryRepo.fetchAllInstalledProductIds().forEach { productId ->
            otLibrary.getInstance().getDocument(productId)?.let { document ->
                val productSize = StorageUtils.getDocumentSize(context, document)
                rawDataList.add(DocAndSize(document, productSize))
                productSizeMap[productId] = productSize
                if (LibraryRepo.fetchSubscriptionState(document) == ExpirationStateEnum2.Expired) {
                    // Expired sizes 3 and 5 give a total of 8.
                    totalExpiredSizeBytes += productSize
                }
            }
        }
        // Largest first, so documents leads with the documents that free the most space.
        // The sort is stable, so equal sizes keep install-id order.
        rawDataList.sortWith(offloadDataComparator)

        return RawLibraryOffloadStorageData(
            documents = rawDataList.map { it.document },
            resourceSizeMap = productSizeMap,
            expiredResourcesSize = totalExpiredSizeBytes
        )
    }
}
