package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.fragments.library.models.ManageAudioData
import quabevio.melvovio.fragments.library.models.Resource2

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads manage audio storage data for a product.
 */
internal class ManageAudioStorageRefresh(
    private val productId: Long,
    private val viewModel: LibraryViewModel
) {
    suspend operator fun invoke() {
        // Get AudioBook instance using AudioUtil
        val audioAudioDocument = AudioUtil.GetAudioBook(productId)
        // Get library item as Resource2
        var libraryItem = LibraryItemsCache.getLibraryItemAsResource(productId)
        // On a cache miss the resource is built from the library document and cached, so later
        // lookups skip this step.
        if (libraryItem == null) {
            val otDocument = otLibrary.getInstance().getDocument(productId)
            // Throws if the library has no document for this product id; nothing here catches it.
            val isOpen = LibraryRepo.isCurrentlyOpen(otDocument!!)
            libraryItem = Resource2.createResourceFromDocument(otDocument, isOpen)
            // Add library item to cache for future lookups
            LibraryItemsCache.addLibraryItem(libraryItem)
        }

        // Without an audio book nothing is published, and the manage audio storage loading flag is
        // left as it was.
        if (audioAudioDocument != null) {
            // Load audio downloads
            val audioDownloads = AudioBookDownloadItem.createAudioItemsFromIAudioBook(audioAudioDocument)

            // Create ManageAudioData
            val manageAudioData = ManageAudioData(audioDownloads, libraryItem)

            // Update the private state on the main thread
            withContext(Dispatchers.Main) {
                // The state holders are written only on the main dispatcher, while the loading
                // above may run on another thread.
                ManageAudioStorageUpdate(viewModel, manageAudioData).invoke()
            }
        }
    }
}
