package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.MutableState
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import unnamed.LibraryProduct

/**
 * Every flag is held in a MutableState, so each setter writes straight to state that Compose
 * readers observe and recompose on. The document and product id are plain fields, so swapping the
 * document does not by itself trigger recomposition.
 */
abstract class AbstractLibraryItem(
    private val productId: Long,
    private var document: LibraryProduct,
    private val downloading: MutableState<Boolean>,
    private val downloadProgress: MutableState<Float>,
    private val hasAvailableUpdate: MutableState<Boolean>,
    private val isFavorite: MutableState<Boolean>,
    private val isOpen: MutableState<Boolean>,
    private val imageFilePath: MutableState<String?>,
    private val showRestoreLibraryItemTutorial: MutableState<Boolean>,
    private val expiredState: MutableState<ExpirationStateEnum2>
) : ILibraryItem {
    override fun getCurrentlyDownloading(): Boolean {
        return downloading.value
    }

    override fun getDownloadProgress(): Float {
        return downloadProgress.value
    }

    override fun getExpirationState(): ExpirationStateEnum2 {
        return expiredState.value
    }

    override fun getImageFilePath(): String? {
        return imageFilePath.value
    }

    override fun getIsFavorite(): Boolean {
        return isFavorite.value
    }

    override fun getIsOpen(): Boolean {
        return isOpen.value
    }

    /**
     * Title and document type are read live from whatever document is current, so they follow any
     * later setOtDocument call.
     */
    override fun getOtDocument(): LibraryProduct {
        return document
    }

    override fun getOtDocumentType(): Int {
        return document.documentType
    }

    override fun getProductId(): Long {
        return productId
    }

    override fun getShowRestoreLibraryItemTutorial(): Boolean {
        return showRestoreLibraryItemTutorial.value
    }

    override fun getTitle(): String {
        return document.GetTitle()
    }

    override fun hasAvailableUpdate(): Boolean {
        return hasAvailableUpdate.value
    }

    /**
     * No setter exists for isOpen or the expiration state. Those change only through the
     * MutableState objects handed in at construction.
     */
    override fun setCurrentlyDownloading(downloading: Boolean) {
        this.downloading.value = downloading
    }

    override fun setDownloadProgress(progress: Float) {
        this.downloadProgress.value = progress
    }

    override fun setHasAvailableUpdate(hasUpdate: Boolean) {
        this.hasAvailableUpdate.value = hasUpdate
    }

    override fun setImageFilePath(filePath: String?) {
        this.imageFilePath.value = filePath
    }

    override fun setIsFavorite(isFavorite: Boolean) {
        this.isFavorite.value = isFavorite
    }

    /**
     * Only the document reference is replaced. The product id stays the one passed to the
     * constructor even if the new document belongs to another product.
     */
    override fun setOtDocument(document: LibraryProduct) {
        this.document = document
    }

    override fun setShowRestoreLibraryItemTutorial(showTutorial: Boolean) {
        this.showRestoreLibraryItemTutorial.value = showTutorial
    }
}
