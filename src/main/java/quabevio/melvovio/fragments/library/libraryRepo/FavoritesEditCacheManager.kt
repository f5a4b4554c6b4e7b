package quabevio.melvovio.fragments.library.libraryRepo

import androidx.annotation.WorkerThread
import core.otBook.library.otLibrary
import java.util.Collections
import java.util.TreeMap
import unnamed.LibraryProduct
import unnamed.ObjectList

/**
 * Caches favorite edits made in Library edit mode and commits them to otLibrary.
 */
object FavoritesEditCacheManager {

    data class FavoriteStatus(val otDocument: LibraryProduct, val isFavorite: Boolean)
    /**
     * toIndex is var because commit rewrites indexes that fall past the end of the list.
     */
    data class ReorderFavorite(val otDocument: LibraryProduct, var toIndex: Long)

    // Guards all hash map writes and reads
    private val lock = Any()

    // Track a favorite status item and its isFavorite bit that needs to be changed during exit from edit mode.
    private val itemsToChangeFavoriteStatus = linkedMapOf<Long, FavoriteStatus>()
    // Reorder favorites individually after all reorders have been processed. Only one reordered item per objectID.
    private val favoriteItemsToReorder = linkedMapOf<Long, ReorderFavorite>()


    /**
     * Insertion order keeps the order of sortedProductDocuments, so iteration index equals current
     * position.
     */
    private fun getFavoritesAsLinkedHashMap(): LinkedHashMap<Long, LibraryProduct> {
        val hashMap = linkedMapOf<Long, LibraryProduct>()
        val favoritesOnlyObjectList: ObjectList = otLibrary.getInstance().sortedProductDocuments

        val count = favoritesOnlyObjectList.items.size.toLong()
        for (index in 0 until count) {
            val libDoc = favoritesOnlyObjectList.getItem(index) as LibraryProduct
            hashMap[libDoc.GetObjectId()] = libDoc
        }

        return hashMap
    }
    /**
     * Records a new favorite status for otDocument.
     *
     * This hash map maps an otDocument and its new favorite status. The presence of an item indicates
     * that its isFavorite state has changed.
     *
     */
    fun changeDocumentFavoriteStatus(otDocument: LibraryProduct, isFavorite: Boolean) {
        synchronized(lock) {
            // A later call for the same object id replaces the earlier one; only the last status
            // is applied.
            itemsToChangeFavoriteStatus[otDocument.GetObjectId()] = FavoriteStatus(otDocument, isFavorite)
        }
    }

    /**
     * Commits the pending favorite status changes and reorders.
     *
     * Run on an IO Thread.
     */
    @WorkerThread
    fun commitFavoritesEditChanges() {
        synchronized(lock) {
            // Apply the pending favorite status changes.
            itemsToChangeFavoriteStatus.forEach {
                val statusItem = it.value
                if (statusItem.isFavorite) {
                    otLibrary.getInstance().addToManualOrder(statusItem.otDocument)
                } else {
                    otLibrary.getInstance().deleteSortEntry(statusItem.otDocument)
                }
            }

            // Read after the status changes so that positions and lastIndex reflect the updated
            // favorites.
            val favoriteList = getFavoritesAsLinkedHashMap()
            val lastIndex = favoriteList.size - 1L

            // Sorted by target index in reverse order
            val treeMap = TreeMap<Long, ReorderFavorite>(Collections.reverseOrder<Long>())
            // Collect reorders of current favorites whose target index is past the end of the list.
            favoriteItemsToReorder.forEach {
                if (favoriteList.containsKey(it.value.otDocument.GetObjectId())) {
                    // Example: with 5 favorites (lastIndex 4), targets 9 and 7 become 4 and 3, the
                    // larger target taking the last slot.
                    if (it.value.toIndex > lastIndex) {
                        // Keyed by target index, so two reorders with the same out-of-range target
                        // keep only the later one.
                        treeMap[it.value.toIndex] = it.value
                    }
                }
            }
            // Renumber them down from the last index.
            treeMap.values.forEachIndexed { index, entry -> entry.toIndex = lastIndex - index }

            // Update the reordered items
            val currentOrder = favoriteList.keys.toMutableList()
            favoriteList.entries.forEach { entry ->
                val reorderFavorite = favoriteItemsToReorder[entry.key]
                if (reorderFavorite != null) {
                    // Each move uses the position after earlier moves, tracked in currentOrder.
                    val fromIndex = currentOrder.indexOf(entry.key)
                    otLibrary.getInstance().moveSortEntry(fromIndex.toLong(), reorderFavorite.toIndex)
                    currentOrder.removeAt(fromIndex)
                    currentOrder.add(reorderFavorite.toIndex.toInt(), entry.key)
                }
            }

            // Both caches are cleared even for entries that were skipped, so pending edits never
            // carry over to the next edit session.
            itemsToChangeFavoriteStatus.clear()
            favoriteItemsToReorder.clear()
        }  // end synchronized
    }

    /**
     * Called when a reorder in the favorites manager has finished
     *
     * This hashmap maps an otDocument against a new toIndex value, applied by
     * commitFavoritesEditChanges().
     */
    fun reorderDocumentFavoriteIndex(otDocument: LibraryProduct, toIndex: Long) {
        synchronized(lock) {
            // Only the latest target index per object id is kept.
            favoriteItemsToReorder[otDocument.GetObjectId()] = ReorderFavorite(otDocument, toIndex)
        }
    }

}
