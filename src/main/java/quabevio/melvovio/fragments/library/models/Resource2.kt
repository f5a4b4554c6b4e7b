/*
 * Models a single library product as a library item whose display flags are Compose states, so the
 * UI can observe changes to them. The companion factory reads the product's current subscription,
 * download, update, favorite and cover status once and seeds each state with it. After that, the
 * states change only through writes made elsewhere. The downloaded state is kept here, while the
 * other states are handed to the base class.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf

import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.UpdatesCacheManager

import core.otBook.library.otLibrary

import unnamed.BookCover
import unnamed.LibraryProduct

class Resource2(
    productId: Long,
    expiredState: MutableState<ExpirationStateEnum2>,
    downloaded: MutableState<Boolean>,
    downloading: MutableState<Boolean>,
    downloadProgress: MutableState<Float>,
    hasAvailableUpdate: MutableState<Boolean>,
    isFavorite: MutableState<Boolean>,
    isOpen: MutableState<Boolean>,
    val isVersified: Boolean,
    val isAudio: Boolean,
    imageFilePath: MutableState<String?>,
    showRestoreLibraryItemTutorial: MutableState<Boolean>,
    document: LibraryProduct,
) :
    AbstractLibraryItem(productId, document, downloading, downloadProgress, hasAvailableUpdate, isFavorite, isOpen, imageFilePath, showRestoreLibraryItemTutorial, expiredState)
{
    /**
     * A plain resource hides only its own product, unlike a study bible, which also hides its
     * role-3 components.
     */
    override val allProductIdsToBeHidden: List<Long> get() = listOf(productId)

    /**
     * Delegates to the passed state through the Compose getValue/setValue operators, so both reads
     * and writes go to that shared state.
     */
    override var downloaded: Boolean by downloaded
    override fun getIsVersified(): Boolean {
        return isVersified
    }

    companion object {
        /**
         * Download progress starts at 0 and the restore tutorial flag starts at false, whatever
         * the document's status; only the open flag comes from the caller.
         */
        fun createResourceFromDocument(doc: LibraryProduct, isCurrentlyOpened: Boolean): Resource2 {
            return Resource2(
                productId = doc.GetObjectId(),
                expiredState = mutableStateOf(
                    LibraryRepo.fetchSubscriptionState(doc)
                ),
                downloaded = mutableStateOf(LibraryRepo.isDownloaded(doc)),
                downloading = mutableStateOf(
                    LibraryRepo.isDownloading(
                        productId = doc.GetObjectId()
                    )
                ),
                downloadProgress = mutableStateOf(0f),
                hasAvailableUpdate = mutableStateOf(
                    UpdatesCacheManager.hasUpdate(
                        productId = doc.GetObjectId()
                    )
                ),
                isFavorite = mutableStateOf(otLibrary.getInstance().hasSortEntry(doc)),
                isOpen = mutableStateOf(isCurrentlyOpened),
                isVersified = LibraryRepo.isBible(doc),
                isAudio = LibraryRepo.isAudio(doc.documentType),
                imageFilePath = mutableStateOf(
                    BookCover.getCoverFile(doc)?.file?.absolutePath
                ),
                showRestoreLibraryItemTutorial = mutableStateOf(false),
                document = doc,
            )
        }
    }
}
