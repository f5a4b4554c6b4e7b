package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.store.util.StoreUtils

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import unnamed.CollectionComponent
import unnamed.ObjectList2
import unnamed.ProductComponents
import unnamed.TypedMap

/**
 * `UpsellsManager` is responsible for managing all items upsells across multiple levels:
 *  - Notifications tab - per-notification item
 *  - Notifications tab - badges for that item
 *  - Upgrades tab - per-upsell
 */
object UpsellsManager
{
    // The map is replaced as a whole on each change, so collectors of the state flow see a new map
    // instead of a mutation made in place.
    private val _allUpsellItemData: MutableStateFlow<Map<Long, UpsellItemData>> = MutableStateFlow(mutableMapOf<Long, UpsellItemData>())
    internal val allUpsellItemData = _allUpsellItemData.asStateFlow()

    /**
     * Save upsell items to [LibraryPreferences]. This should be called within any functions which make changes to the data.
     */
    private fun saveUpsellsSeen(context: Context, upsellItemsData: List<UpsellItemData>)
    {
        // Items are converted to their stored form first, and the whole list is written at once.
        // Each save therefore replaces every stored item, not only the one that changed.
        val upsellItemsDataGSON = upsellItemsData.map { upsellItemData -> UpsellItemDataGSON.createFromUpsellItemData(upsellItemData) }
        LibraryPreferences.LIBRARY_BOOK_SET_UPSELL_ITEMS.setUpsellItems(context, upsellItemsDataGSON)
    }

    /**
     * Returns all available upsell items for every valid book set. A valid book set has either 1 or 2 components.
     */
    fun getAllUpsellItemData(): StateFlow<Map<Long, UpsellItemData>>
    {
        return allUpsellItemData
    }

    /**
     * Get all valid upsells for the provided [otBookSetId].
     */
    fun getValidUpsellsForBookSet(otBookSetId: Long, callback: (MutableSet<Long>) -> Unit)
    {
        // The work runs on the IO dispatcher, so the callback is also invoked on an IO thread and
        // not on the main thread.
        MainScope().launch(Dispatchers.IO) {
            val validUpsells = mutableSetOf<Long>()
            val library = otLibrary.getInstance()

            // Try and find components of collection
            val componentList = ObjectList2(java.lang.Long::class.java)
            val collection = library.getCollection(otBookSetId)
            // Components are only queried once at least one component of the collection is accessible
            if (collection != null && collection.components.items.any { component ->
                    library.getDocument((component as CollectionComponent).getInt64AtColumnNamed("component_product_id"))?.isAvailable == true
                }) {
                val sql: String = java.lang.String.format(
                    "SELECT %1\$s FROM %2\$s WHERE %3\$s = %4\$d ORDER BY %5\$s ASC",
                    "component_product_id",
                    CollectionComponent.TableName().value,
                    "collection_product_id",
                    otBookSetId,
                    "component_order"
                )
                val trRs = library.GetManagedDataContext().database.querySingleByName(sql)
                try {
                    while (trRs != null && trRs.hasRow()) {
                        val componentProductID = trRs.readLong(0)
                        val oTP = library.getDocument(componentProductID)
                        // Components whose license is already active are left out, so only
                        // products the user does not yet own become upsell candidates.
                        if (oTP != null && oTP.license.canOpen()) {
                            continue
                        }
                        // Rows come back sorted by component_order, so the list keeps the
                        // collection's own order.
                        componentList.addItem(componentProductID)
                    }
                } finally {
                    // The result set is disposed even when reading a row throws.
                    trRs?.Dispose()
                }
            }
            // Quick check to see whether they are valid upsells
            StoreUtils.requestProductInformationBatchRequest(componentList.toList() as List<Long>).forEach {
                if (it.isAvailable) {
                    validUpsells.add(it.productId)
                }
            }
            callback(validUpsells)
        }
    }

    /**
     * This function will initialize the upsell data. It loads any items that may have been seen previously from
     * [LibraryPreferences], then checks for 'valid' book sets and finds their upsells.
     */
    fun initializeUpsellItemData(context: Context)
    {
        MainScope().launch(Dispatchers.IO) {
            val upsellItemsSavedData = mutableMapOf<Long, UpsellItemData>()

            // Saved seen-state is loaded first, so entries that were persisted keep their seen
            // sets and get only a refreshed allUpsells.
            LibraryPreferences.LIBRARY_BOOK_SET_UPSELL_ITEMS.getUpsellItemsData(context).forEach {
                upsellItemsSavedData[it.otBookSetId] = UpsellItemData.createFromGSONData(it)
            }

            val library = otLibrary.getInstance()
            // Only book sets whose document exists and is not hidden by the user
            val entities = TypedMap(ProductComponents::class.java)
            val bookSets = library.getCollections()
            // Keys are cast to Long, so every key in the book-set map must be a Long.
            for (key in bookSets.keys()) {
                val bookSetId = key as Long
                val document = library.getDocument(bookSetId)
                if (document != null && !document.isUserHidden) {
                    entities.put(bookSetId, bookSets.getValue(bookSetId) as ProductComponents?)
                }
            }

            entities.forEach { entry ->
                val bookSetId = entry as Long
                val collection = otLibrary.getInstance().getCollections().getValue(bookSetId) as ProductComponents?
                if (collection != null && collection.componentCount in 1..2) {
                    run {
                        val pd = upsellItemsSavedData[bookSetId] ?: UpsellItemData(
                                            bookSetId, MutableStateFlow(emptySet()),
                                            MutableStateFlow(emptySet()),
                                            MutableStateFlow(emptySet()),
                                            MutableStateFlow(emptySet()))

                        // This call is asynchronous. allUpsells may still be empty when the map is
                        // published below, and it fills in later through its own state flow.
                        getValidUpsellsForBookSet(bookSetId) {
                            pd.allUpsells.value = it
                        }

                        upsellItemsSavedData[bookSetId] = pd
                    }
                }
            }
            // Only entries loaded from saved data or created for 1–2 component sets are published.
            // Saved entries for sets that are no longer listed are still included.
            _allUpsellItemData.value = upsellItemsSavedData
        }
    }

    /**
     * Updates upsell data for the notification item. The user has seen the item and / or deleted the item,
     * so we need to update the [UpsellItemData.notificationItemVisibleUpsellsSeen].
     */
    fun notificationItemSeenOrDeleted(context: Context, bookSetId: Long)
    {
        // update may rerun this block when another update runs at the same time, so the save
        // inside it can happen more than once.
        _allUpsellItemData.update {
            val previousData = it.toMutableMap()
            previousData[bookSetId]?.let {
                // Seen sets are a union of what was already seen and the current upsells, so they
                // only grow and are never cleared here.
                val updatedSeenItems = mutableSetOf<Long>().apply {
                    addAll(it.notificationItemVisibleUpsellsSeen.value)
                    addAll(it.allUpsells.value)
                }
                it.notificationItemVisibleUpsellsSeen.value = updatedSeenItems
                previousData[bookSetId] = it
                // Nothing is saved when the book set has no entry.
                saveUpsellsSeen(context, previousData.values.toList())
            }
            previousData
        }
    }

    /**
     * Updates upsell data for all items of the Notifications tab. A user has seen the visible upsells that are available,
     * so we need to update all [UpsellItemData.notificationItemBadgeUpsellsSeen] items.
     */
    fun notificationItemsBadgesSeen(context: Context)
    {
        _allUpsellItemData.update {
            val previousData = it.toMutableMap()
            // The data objects are shared with the old map, so their seen flows change in place
            // before the new map is published.
            it.values.forEach { data ->
                val updatedSeenItems = mutableSetOf<Long>().apply {
                    addAll(data.notificationItemBadgeUpsellsSeen.value)
                    addAll(data.allUpsells.value)
                }
                data.notificationItemBadgeUpsellsSeen.value = updatedSeenItems
                previousData[data.otBookSetId] = data
            }
            // This save runs even when the map is empty, and in that case it writes an empty list.
            saveUpsellsSeen(context, previousData.values.toList())
            previousData
        }
    }

    /**
     * Updates upsell data for an individual upsell item in the Upgrades tab. A user has seen the upsell item that is available,
     * so we need to update [UpsellItemData.upgradeTabUpsellsSeen].
     */
    fun upgradesTabUpsellsSeen(context: Context, bookSetId: Long)
    {
        _allUpsellItemData.update {
            val previousData = it.toMutableMap()
            // An unknown book set leaves the map unchanged and skips the save.
            it[bookSetId]?.let { data ->
                val updatedSeenItems = mutableSetOf<Long>().apply {
                    addAll(data.upgradeTabUpsellsSeen.value)
                    addAll(data.allUpsells.value)
                }
                data.upgradeTabUpsellsSeen.value = updatedSeenItems
                previousData[bookSetId] = data
                saveUpsellsSeen(context, previousData.values.toList())
            }
            previousData
        }
    }
}
