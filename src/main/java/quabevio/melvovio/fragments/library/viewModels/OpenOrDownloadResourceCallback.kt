/*
 * Looks up the cached library item for the captured resource's productId and sets that item's
 * currentlyDownloading flag. If the cache returns null, the state is dropped.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.models.Resource2

internal class OpenOrDownloadResourceCallback(
    private val resource: Resource2
) : (Boolean) -> Unit {
    override fun invoke(isDownloading: Boolean) {
        val libItem = LibraryItemsCache.getLibraryItemAsResource(
            resource.productId
        )
        libItem?.currentlyDownloading = isDownloading;
    }
}
