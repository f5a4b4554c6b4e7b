/*
 * Keeps one in-memory map from product id to library item, plus two key sets that choose which
 * cached items go into the display list and the update list. Add and remove calls change only the
 * map and the key sets. The two state flows get new lists only when a sync method runs, so callers
 * must sync after a batch of changes. The create methods build an item from otLibrary by product
 * id, cache it and return it, and every access to the shared collections goes through one lock.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.SubscriptionLibraryItem
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

import core.otBook.library.otLibrary

import kotlinx.coroutines.flow.MutableStateFlow

import unnamed.SubscriptionRecord
import unnamed.ProductComponents

object LibraryItemsCache {
    /**
     * Holds every cached item by productId; adding an item whose id is already present replaces
     * the earlier one, so the key sets then resolve to the new item.
     */
    private val _allLibraryItems = HashMap<Long, ILibraryItem>()
    /**
     * Holds ids only; mutableSetOf keeps insertion order, which becomes the order of the display
     * list, and adding an id twice keeps its first position.
     */
    private val _displayLibraryItemsKeys = mutableSetOf<Long>()
    private val _displayLibraryItems = MutableStateFlow<List<ILibraryItem>>(
        listOf()
    )
    val displayLibraryItems: MutableStateFlow<List<ILibraryItem>>
        get() = _displayLibraryItems
    /**
     * Follows the same rules as the display keys, for the list published on updateLibraryItems.
     */
    private val _updateLibraryItemsKeys = mutableSetOf<Long>()
    private val _updateLibraryItems = MutableStateFlow<List<ILibraryItem>>(listOf())
    val updateLibraryItems: MutableStateFlow<List<ILibraryItem>>
        get() = _updateLibraryItems

    /**
     * Guards the map and both key sets; JVM monitors are reentrant, so methods that call each
     * other under this lock, such as syncAll or removeLibraryItem, do not deadlock.
     */
    private val lock = Any()

    /**
     * Caches the item and marks it for display, but the display flow changes only on the next
     * syncDisplayLibraryItems or syncAll.
     */
    fun addDisplayLibraryItem(libraryItem: ILibraryItem) {
        synchronized(lock) {
            _allLibraryItems[libraryItem.productId] = libraryItem
            _displayLibraryItemsKeys.add(libraryItem.productId)
        }
    }

    /**
     * Caches the item without marking it for either list, so getLibraryItem finds it but neither
     * flow publishes it.
     */
    fun addLibraryItem(libraryItem: ILibraryItem) {
        synchronized(lock) {
            _allLibraryItems[libraryItem.productId] = libraryItem
        }
    }

    fun addUpdateLibraryItem(libraryItem: ILibraryItem) {
        synchronized(lock) {
            _allLibraryItems[libraryItem.productId] = libraryItem
            _updateLibraryItemsKeys.add(libraryItem.productId)
        }
    }

    /**
     * Empties the map and both key sets, but the flows keep their last lists until a sync
     * publishes empty ones.
     */
    fun clearCache() {
        synchronized(lock) {
            _allLibraryItems.clear()
            _displayLibraryItemsKeys.clear()
            _updateLibraryItemsKeys.clear()
        }
    }

    fun clearDisplayLibraryItemsKeys() {
        synchronized(lock) {
            _displayLibraryItemsKeys.clear()
        }
    }

    fun clearUpdateLibraryItemsKeys() {
        synchronized(lock) {
            _updateLibraryItemsKeys.clear()
        }
    }

    /**
     * Chooses the item type by component count: 3 gives a StudyBible, and 1 or 2 gives a BookSet.
     * Any other count, an id with no collection, or a failed build returns null and caches
     * nothing.
     */
    fun createCollectionFromProductIdAndAddToCache(productId: Long): ILibraryItem? {
        val collection = otLibrary.getInstance().collections.getValue(productId) as ProductComponents?
        if (collection != null && collection.componentCount == 3) {
            val studyBible = StudyBible.createStudyBibleFromOtBookSet(collection)
            if (studyBible != null) {
                LibraryItemsCache.addLibraryItem(studyBible)
                return studyBible
            } else {
                return null
            }
        } else if (collection != null && (collection.componentCount == 1 || collection.componentCount == 2)) {
            val bookSet = BookSet.createBookSetFromOtBookset(collection)
            if (bookSet != null) {
                LibraryItemsCache.addLibraryItem(bookSet)
                return bookSet
            } else {
                return null
            }
        } else {
            return null
        }
    }

    /**
     * Tries the kinds in a fixed order. A collection id always takes the collection path, even if
     * that build fails; next comes an id with an openable video file, then an id with a row in the
     * subscription table, and any other id is built as a resource.
     */
    fun createLibraryItemFromProductIdAndAddToCache(productId: Long): ILibraryItem? {
        val library = otLibrary.getInstance()
        if (library.collections.map.containsKey(productId)) {
            return createCollectionFromProductIdAndAddToCache(productId)
        } else if (otLibrary.getInstance().openVideoFile(productId) != null) {
            return createVideoFromProductIdAndAddToCache(productId)
        } else {
            // A product with a row in the subscription table is a subscription
            val currentLibrary = otLibrary.getInstance()
            val subscription = if (currentLibrary.GetManagedDataContext()
                    .isObjectAvailable(productId, SubscriptionRecord.TableName(), false)) {
                // The record built here serves only as a non-null marker; the subscription item
                // itself is built from the document.
                SubscriptionRecord(productId, currentLibrary)
            } else {
                null
            }
            if (subscription != null) {
                return createSubscriptionFromProductIdAndAddToCache(productId)
            } else {
                return createResourceFromProductIdAndAddToCache(productId)
            }
        }
    }

    /**
     * Caches nothing when the id has no document or the build returns null.
     */
    fun createResourceFromProductIdAndAddToCache(productId: Long): Resource2? {
        val otDocument = otLibrary.getInstance().getDocument(productId)
        val resource = if (otDocument != null) {
            // The second argument tells the resource whether LibraryRepo has this document open at
            // build time.
            Resource2.createResourceFromDocument(otDocument, LibraryRepo.isCurrentlyOpen(otDocument))
        } else {
            null
        }
        if (resource != null) {
            LibraryItemsCache.addLibraryItem(resource)
        }
        return resource
    }

    fun createSubscriptionFromProductIdAndAddToCache(productId: Long): SubscriptionLibraryItem? {
        val otDocument = otLibrary.getInstance().getDocument(productId)
        val subscription = SubscriptionLibraryItem.createSubscriptionVolumesFromOtDocument(otDocument)
        if (subscription != null) {
            LibraryItemsCache.addLibraryItem(subscription)
        }
        return subscription
    }

    /**
     * Unlike the other create methods, this one returns a non-null result, so the video is always
     * cached and returned.
     */
    fun createVideoFromProductIdAndAddToCache(productId: Long): Video {
        val otDocument = otLibrary.getInstance().getDocument(productId)
        val video = Video.createVideoFromDocument(otDocument)
        LibraryItemsCache.addLibraryItem(video)
        return video
    }

    fun getLibraryItem(productId: Long): ILibraryItem? {
        synchronized(lock) {
            return _allLibraryItems[productId]
        }
    }

    /**
     * Returns null both for an unknown id and for an id cached as another item type.
     */
    fun getLibraryItemAsBookSet(productId: Long): BookSet? {
        synchronized(lock) {
            val libraryItem = getLibraryItem(productId)
            return if (libraryItem is BookSet) {
                libraryItem
            } else {
                null
            }
        }
    }

    fun getLibraryItemAsResource(productId: Long): Resource2? {
        synchronized(lock) {
            val libraryItem = getLibraryItem(productId)
            return if (libraryItem is Resource2) {
                libraryItem
            } else {
                null
            }
        }
    }

    fun getLibraryItemAsStudyBible(productId: Long): StudyBible? {
        synchronized(lock) {
            val libraryItem = getLibraryItem(productId)
            return if (libraryItem is StudyBible) {
                libraryItem
            } else {
                null
            }
        }
    }

    fun removeDisplayLibraryItemsKey(productId: Long) {
        synchronized(lock) {
            _displayLibraryItemsKeys.remove(productId)
        }
    }

    /**
     * Drops the id from both key sets and from the map in one locked step; the flows still show
     * the item until the next sync.
     */
    fun removeLibraryItem(productId: Long) {
        synchronized(lock) {
            removeDisplayLibraryItemsKey(productId)
            removeUpdateLibraryItems(productId)
            removeDisplayLibraryItemsKey(productId)
            _allLibraryItems.remove(productId)
        }
    }

    fun removeUpdateLibraryItems(productId: Long) {
        synchronized(lock) {
            _updateLibraryItemsKeys.remove(productId)
        }
    }

    fun syncAll() {
        synchronized(lock) {
            syncDisplayLibraryItems()
            syncUpdateLibraryItems()
        }
    }

    /**
     * Rebuilds the list from the keys in set order and skips ids whose item is missing from the
     * map; for example, keys 5 and 9 with only 5 cached publish a one-item list. MutableStateFlow
     * skips the emission when the new list equals the current one.
     */
    fun syncDisplayLibraryItems() {
        synchronized(lock) {
            val next = _displayLibraryItemsKeys.map {
                _allLibraryItems[it]
            }.filterNotNull()
            _displayLibraryItems.value = next
        }
    }

    /**
     * Applies the same rule as syncDisplayLibraryItems, using the update keys and flow.
     */
    fun syncUpdateLibraryItems() {
        synchronized(lock) {
            val next = _updateLibraryItemsKeys.mapNotNull {
                _allLibraryItems[it]
            }
            _updateLibraryItems.value = next
        }
    }
}
