/*
 * Copies one download-session snapshot into LibraryViewModel's backing state holders, so that
 * anything watching the view model sees progress, the last finished item and the failures.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

internal fun LibraryViewModel.publishDownloadsNotifications(
    currentDownloadIndex: Int,
    sessionDownloadCount: Int,
    lastProductId: Long,
    failedProductResources: List<ILibraryItem>,
) {
    _currentSessionDownloadIndex.value = currentDownloadIndex
    _currentSessionDownloadCount.value = sessionDownloadCount
    // The finished item is looked up in the cache by product id at the moment of publishing.
    _lastDownloadedLibraryItem.value = LibraryItemsCache.getLibraryItem(lastProductId)
    _failedLibraryItemDownloads.value = failedProductResources
}
