/*
 * Wraps a LibraryProduct as a video library item and hands Compose MutableState holders to
 * AbstractLibraryItem, so UI that reads them recomposes when they change. The companion factory
 * seeds each state from the repository, the update cache, the library's sort entries and the cover
 * file, and opens the video context once, at creation.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.UpdatesCacheManager

import core.otBook.library.otLibrary

import unnamed.BookCover
import unnamed.CollectionsDao
import unnamed.LibraryProduct

/**
 * Represents a video library item. Extends [AbstractLibraryItem].
 */
class Video(
    productId: Long,
    downloaded: MutableState<Boolean>,
    downloading: MutableState<Boolean>,
    downloadProgress: MutableState<Float>,
    hasAvailableUpdate: MutableState<Boolean>,
    isFavorite: MutableState<Boolean>,
    isOpen: MutableState<Boolean>,
    imageFilePath: MutableState<String?>,
    showRestoreLibraryItemTutorial: MutableState<Boolean>,
    expiredState: MutableState<ExpirationStateEnum2>,
    document: LibraryProduct,
    val otVideoContext: CollectionsDao?
) :
    AbstractLibraryItem(
        productId,
        document,
        downloading,
        downloadProgress,
        hasAvailableUpdate,
        isFavorite,
        isOpen,
        imageFilePath,
        showRestoreLibraryItemTutorial,
        expiredState
    ) {
    /**
     * Versified status comes from whether the wrapped document is a Bible, not from anything
     * video-specific.
     */
    override fun getIsVersified(): Boolean {
        return otDocument.isBible()
    }

    /**
     * The downloaded flag is not passed to the base class; it is kept here so the override below
     * reads and writes Compose state and redraws observers.
     */
    private val downloadedState: MutableState<Boolean> = downloaded

    override var downloaded: Boolean
        get() = downloadedState.value
        set(downloaded) {
            this.downloadedState.value = downloaded
        }

    /**
     * Hiding a video hides exactly one product, its own id.
     */
    override val allProductIdsToBeHidden: List<Long>
        get() = listOf(productId)

    companion object {
        // Progress starts at 0 and the open and tutorial flags start false; imageFilePath stays
        // null when the document has no cover file.
        fun createVideoFromDocument(doc: LibraryProduct): Video {
            val productId = doc.GetObjectId()
            // Named arguments keep the subscription state evaluated first
            return Video(
                productId = productId,
                expiredState = mutableStateOf(LibraryRepo.fetchSubscriptionState(doc)),
                downloaded = mutableStateOf(LibraryRepo.isDownloaded(doc)),
                downloading = mutableStateOf(LibraryRepo.isDownloading(doc.GetObjectId())),
                downloadProgress = mutableStateOf(0f),
                hasAvailableUpdate = mutableStateOf(UpdatesCacheManager.hasUpdate(doc.GetObjectId())),
                isFavorite = mutableStateOf(otLibrary.getInstance().hasSortEntry(doc)),
                isOpen = mutableStateOf(false),
                imageFilePath = mutableStateOf(BookCover.getCoverFile(doc)?.file?.absolutePath),
                showRestoreLibraryItemTutorial = mutableStateOf(false),
                document = doc,
                otVideoContext = doc.library.openVideoFile(doc.GetObjectId())
            )
        }
    }
}
