/*
 * Adapts a LibraryProduct and a set of Compose MutableState holders to ILibraryItem. Each property
 * getter reads the current state value and each setter assigns it, so UI that reads these
 * properties sees updates made through any holder of the same states. The states come in through
 * the constructor, so the code that creates them shares them with this item. Expiration and open
 * status are read-only here, and the document is a plain field that can be replaced.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.MutableState
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import unnamed.LibraryProduct

abstract class AbstractLibraryItem(
    override val productId: Long,
    private var document: LibraryProduct,
    private val downloading: MutableState<Boolean>,
    private val downloadProgressState: MutableState<Float>,
    private val hasAvailableUpdate: MutableState<Boolean>,
    private val isFavoriteState: MutableState<Boolean>,
    private val isOpenState: MutableState<Boolean>,
    private val imageFilePathState: MutableState<String?>,
    private val showRestoreLibraryItemTutorialState: MutableState<Boolean>,
    private val expiredState: MutableState<ExpirationStateEnum2>
) : ILibraryItem {
    override var currentlyDownloading: Boolean
        get() = downloading.value
        set(downloading) {
            this.downloading.value = downloading
        }

    override var downloadProgress: Float
        get() = downloadProgressState.value
        set(progress) {
            this.downloadProgressState.value = progress
        }

    /**
     * There is no setter, so the value only changes through whoever else holds the expiredState
     * instance.
     */
    override val expirationState: ExpirationStateEnum2
        get() = expiredState.value

    override var imageFilePath: String?
        get() = imageFilePathState.value
        set(filePath) {
            this.imageFilePathState.value = filePath
        }

    override var isFavorite: Boolean
        get() = isFavoriteState.value
        set(isFavorite) {
            this.isFavoriteState.value = isFavorite
        }

    override val isOpen: Boolean
        get() = isOpenState.value

    /**
     * Title and document type are read live from whatever document is current, so they follow any
     * later otDocument assignment.
     */
    override var otDocument: LibraryProduct
        get() = document
        set(document) {
            // The document is a plain var rather than a MutableState, so replacing it is not
            // itself a tracked state change.
            this.document = document
        }

    override val otDocumentType: Int
        get() = document.documentType

    override var showRestoreLibraryItemTutorial: Boolean
        get() = showRestoreLibraryItemTutorialState.value
        set(showTutorial) {
            this.showRestoreLibraryItemTutorialState.value = showTutorial
        }

    override val title: String
        get() = document.GetTitle()

    override fun hasAvailableUpdate(): Boolean {
        // This resolves to the MutableState property, not to this function, because Kotlin keeps
        // property and function names apart.
        return hasAvailableUpdate.value
    }

    override fun setHasAvailableUpdate(hasUpdate: Boolean) {
        this.hasAvailableUpdate.value = hasUpdate
    }
}
