/*
 * Models a study bible as one library item built from a collection of component products. Its
 * downloaded and notes-downloaded flags are private Compose states that start false and are set
 * only by recheckDownloadedComponents. The factory calls that method right after construction, so
 * a new item already reflects which component documents are available. Components are told apart
 * by their role number, and the product ids of role-3 components are added to the ids hidden for
 * this item.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.libraryRepo.UpdatesCacheManager

import core.otBook.library.otLibrary

import unnamed.BookCover
import unnamed.CollectionComponent
import unnamed.LibraryProduct
import unnamed.ProductComponents

class StudyBible(
    productId: Long,
    val studyBibleComponents: List<CollectionComponent>,
    downloaded: MutableState<Boolean>,
    notesDownloaded: MutableState<Boolean>,
    downloading: MutableState<Boolean>,
    downloadProgress: MutableState<Float>,
    hasAvailableUpdate: MutableState<Boolean>,
    isFavorite: MutableState<Boolean>,
    isOpen: MutableState<Boolean>,
    imageFilePath: MutableState<String?>,
    showRestoreLibraryItemTutorial: MutableState<Boolean>,
    expiredState: MutableState<ExpirationStateEnum2>,
    document: LibraryProduct,
    val otBookSet: ProductComponents
) : AbstractLibraryItem(productId, document, downloading, downloadProgress, hasAvailableUpdate, isFavorite, isOpen, imageFilePath, showRestoreLibraryItemTutorial, expiredState)
{

    private val downloadedState: MutableState<Boolean> = downloaded

    // Only recheckDownloadedComponents() changes the downloaded state; outside writes are ignored.
    override var downloaded: Boolean
        get() = downloadedState.value
        set(value) {}

    /**
     * Returns the first component whose role is 3, or null when none has it; bibleComponent does
     * the same for role 4.
     */
    val notesComponent: CollectionComponent? get() {
        studyBibleComponents.forEach {
            if (it.role == 3) return it
        }
        return null
    }
    val bibleComponent: CollectionComponent? get() {
        studyBibleComponents.forEach {
            if (it.role == 4) return it
        }
        return null
    }
    val notesDownloaded: Boolean get() = notesDownloadedState.value

    private val notesDownloadedState: MutableState<Boolean> = notesDownloaded

    /**
     * Built anew on each read: the study bible's own id comes first, then the component_product_id
     * of every role-3 component in list order, so several such components give several extra ids.
     */
    override val allProductIdsToBeHidden: List<Long>
        get() {
        val idList = mutableListOf<Long>()
        idList.add(productId)
        studyBibleComponents.forEach {
            if (it.role == 3) idList.add(it.getInt64AtColumnNamed("component_product_id"))
        }
        return idList
    }

    override fun getIsVersified(): Boolean {
        return true
    }

    /**
     * Downloaded becomes true only when every component's document exists and is available; with
     * no components it stays true. Notes count as downloaded when any available component document
     * has bookSetKind 3. For example, with a bible and a notes component where only the notes
     * document is available, downloaded is false and notesDownloaded is true.
     */
    fun recheckDownloadedComponents() {
        var allDownloaded = true
        var notesDownloaded = false
        this.studyBibleComponents.forEach { component ->

            val document = otLibrary.getInstance().getDocument(component.getInt64AtColumnNamed("component_product_id"))
            if (document == null || !document.isAvailable) {
                allDownloaded = false
            } else if (document.isAvailable && document.bookSetKind == 3) {
                notesDownloaded = true
            }
        }

        this.downloadedState.value = allDownloaded
        // The in-progress flag is cleared only once everything is present; a partial result leaves
        // it as it was.
        if (allDownloaded) this.currentlyDownloading = false
        this.notesDownloadedState.value = notesDownloaded
    }

    companion object {
        /**
         * Returns null when the library has no document for the set's product id; otherwise builds
         * the item with both download flags false and lets the recheck fill them in.
         */
        fun createStudyBibleFromOtBookSet(otBookSet: ProductComponents): StudyBible? {
            val document = otLibrary.getInstance().getDocument(otBookSet.product.GetObjectId())
            if (document == null) {
                return null
            }

            val bible = StudyBible(
                productId = otBookSet.product.GetObjectId(),
                studyBibleComponents = otBookSet.components.toList() as List<CollectionComponent>,
                downloaded = mutableStateOf(false),
                notesDownloaded = mutableStateOf(false),
                downloading = mutableStateOf(false),
                downloadProgress = mutableStateOf(0f),
                hasAvailableUpdate = mutableStateOf(
                    UpdatesCacheManager.hasUpdate(
                        productId = document.GetObjectId()
                    )
                ),
                isFavorite = mutableStateOf(otLibrary.getInstance().hasSortEntry(document)),
                isOpen = mutableStateOf(false),
                imageFilePath = mutableStateOf(
                    BookCover.getCoverFile(document)?.file?.absolutePath
                ),
                showRestoreLibraryItemTutorial = mutableStateOf(false),
                expiredState = mutableStateOf(
                    LibraryRepo.fetchSubscriptionState(document)
                ),
                document = document,
                otBookSet = otBookSet
            )
            bible.recheckDownloadedComponents()
            return bible
        }

        fun createStudyBibleFromProductId(productId: Long): StudyBible? {
            val book = otLibrary.getInstance().getCollection(productId)
            return if (book != null) {
                createStudyBibleFromOtBookSet(book)
            } else null
        }
    }
}
