/*
 * Bundles a HistoryEvent with a downloaded flag and a nullable LibraryProduct.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

import unnamed.HistoryEvent
import unnamed.LibraryProduct

data class ReadingHistoryItem(
    val otHistory: HistoryEvent,
    val isBookDownloaded: Boolean,
    val associatedDoc: LibraryProduct?
)
