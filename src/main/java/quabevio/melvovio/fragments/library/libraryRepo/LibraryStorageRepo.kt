/*
 * Builds storage usage summaries for the library screen. One part covers device-wide shares of
 * this app, other data and free space. The other part breaks down downloaded library documents.
 * getAllStorageData runs both builders in turn and bundles the results. Library sizes are sorted
 * largest first and turned into percentage bar entries in cycling green shades, with any tail past
 * the bar limit folded into one "other" entry.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import android.util.Pair

import androidx.annotation.WorkerThread

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.AllLibraryStorageData
import quabevio.melvovio.fragments.library.models.DeviceStorage
import quabevio.melvovio.fragments.library.models.DeviceStorageItem
import quabevio.melvovio.fragments.library.models.LibraryStorage
import quabevio.melvovio.fragments.library.models.LibraryStorageItem
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import quabevio.melvovio.util.StorageUtils

import core.otBook.library.otLibrary

import unnamed.OtString

object LibraryStorageRepo {
    /**
     * Caps the number of library bar entries, counting the trailing "other" entry when there are
     * more documents than this.
     */
    private const val MAX_LIBRARY_BAR_SIZE = 6
    /**
     * Bar colors are assigned in list order and wrap around by index, so the six shades match the
     * six possible bars.
     */
    private val LIBRARY_COLORS = listOf(
        MelvoVioCustomColors.OT_GREEN_8,
        MelvoVioCustomColors.OT_GREEN_9,
        MelvoVioCustomColors.OT_GREEN_10,
        MelvoVioCustomColors.OT_GREEN_11,
        MelvoVioCustomColors.OT_GREEN_12,
        MelvoVioCustomColors.OT_GREEN_13
    )

    /**
     * Orders product id and size pairs by size only, largest first; equal sizes compare as 0, so
     * sortedWith keeps their original order.
     */
    private fun compareSizesDescending(
        product1: Pair<Long, Long>, product2: Pair<Long, Long>
    ): Int {
        return when {
            product1.second < product2.second -> 1
            product1.second > product2.second -> -1
            else -> 0
        }
    }

    private fun formatSizeToString(size: Long): String {
        return StorageUtils.formatSize(size)
    }

    @WorkerThread
    private fun getDeviceStorageData(context: Context): DeviceStorage {
        val totalStorage: Long = StorageUtils.getTotalExternalStorageSize()
        val availableStorage: Long = StorageUtils.getAvailableStorage()
        var usedStorage: Long = StorageUtils.getAppSize(context)
        // The app size plus the app's external files folder together form this app's share of used
        // space.
        usedStorage += StorageUtils.getFolderSize(context.getExternalFilesDir(null))

        // Whatever is neither free nor used by this app counts as other; for example, total 100
        // GB, app 5 GB and free 40 GB give 55, 5 and 40 percent, so the three shares add to 100.
        val libDevItem = DeviceStorageItem(
            context.getString(R.string.bible_other),
            ((totalStorage - usedStorage - availableStorage).toFloat() / totalStorage.toFloat()) * 100,
            { it.colors.otBlackOrWhite2D }
        )
        val appDevItem = DeviceStorageItem(
            context.getString(R.string.app_name),
            (usedStorage.toFloat() / totalStorage.toFloat()) * 100,
            { it.colors.otAccentColor }
        )
        val availableDevItem = DeviceStorageItem(
            context.getString(R.string.available),
            (availableStorage.toFloat() / totalStorage.toFloat()) * 100,
            { it.colors.otStorageLabelOtherColor }
        )
        return DeviceStorage(libDevItem, appDevItem, availableDevItem, getDeviceStorageLabel(context))
    }

    private fun getDeviceStorageLabel(context: Context): String {
        return OtString.formatNamed(
            context.resources.getString(R.string.file_space_remaining_size_of_size),
            StorageUtils.getUnavailableStorageString(context),
            StorageUtils.getTotalStorageString(context)
        ).value
    }

    @WorkerThread
    fun getAllStorageData(context: Context): AllLibraryStorageData {
        val devStorage = getDeviceStorageData(context)
        val libStorage = getLibraryStorageData(context)
        return AllLibraryStorageData(
            deviceStorage = devStorage,
            libraryStorage = libStorage
        )
    }

    @WorkerThread
    fun getLibraryStorageData(context: Context) : LibraryStorage? {
        val pIds = otLibrary.getInstance().downloadedProductIds
        // Each downloaded product id is paired with its document's measured size and sorted
        // largest first, so the loop below meets the biggest documents first.
        val documentsAndSizes = pIds.map { Pair(it as Long, StorageUtils.getDocumentSize(context, otLibrary.getInstance().getDocument(it))) }.sortedWith(this::compareSizesDescending).toMutableList()
        val libBarItems = mutableListOf<LibraryStorageItem>()
        val libSummaryItems = mutableListOf<Pair<String, Long>>()
        val maxIdx= if (documentsAndSizes.size > MAX_LIBRARY_BAR_SIZE) MAX_LIBRARY_BAR_SIZE - 1 else documentsAndSizes.size // If the storage data size is over MAX_LIBRARY_BAR_SIZE, we need to group the remaining into "other"
        var otherSize: Long = 0
        var totalSize: Long = 0
        for (i in documentsAndSizes.indices) {
            val document = otLibrary.getInstance().getDocument(documentsAndSizes[i].first)
            // Ids whose document can't be fetched are skipped entirely: they neither add to the
            // total nor take a named slot.
            if (document!= null) {
                val size = StorageUtils.getDocumentSize(context, document)
                totalSize += size
                if (libSummaryItems.size < maxIdx) {
                    // Document type 2 is labelled as audio
                    val name = if (document.documentType == 2) OtString.formatNamed(context.resources.getString(R.string.audio_colon), document.GetTitle())
                    .value else document.GetTitle()
                    libSummaryItems.add(Pair(name, size))
                    // Until the remainder step below, otherSize holds the sum of the named entries
                    // only.
                    otherSize += size
                }
            }
        }

        // With zero total bytes no bar entries are made, which also keeps the percentage divisions
        // from dividing by zero; the total label is still returned.
        if (totalSize > 0) {
            var idx = 0
            for (item in libSummaryItems) {
                libBarItems.add(
                    LibraryStorageItem(
                        item.first,
                        ((item.second.toDouble() / totalSize.toDouble()) * 100).toFloat(),
                        LIBRARY_COLORS[idx],
                        formatSizeToString(item.second)
                    )
                )
                idx = (idx + 1) % LIBRARY_COLORS.size
            }
            if (documentsAndSizes.size > MAX_LIBRARY_BAR_SIZE) { // If the storage data size is over MAX_LIBRARY_BAR_SIZE, we need to group the remaining into "other"
                // Example: eight documents totalling 1000 bytes, where the five largest sum to
                // 800, give an other entry of 200 bytes, or 20 percent, drawn in the sixth color
                // since idx is then 5.
                otherSize = totalSize - otherSize
                libBarItems.add(
                    LibraryStorageItem(
                        context.getString(R.string.bible_other),
                        (otherSize.toDouble() / totalSize.toDouble() * 100).toFloat(),
                        (LIBRARY_COLORS[idx]),
                        formatSizeToString(otherSize)
                    )
                )
            }
        }
        return LibraryStorage(libBarItems, formatSizeToString(totalSize))
    }
}
