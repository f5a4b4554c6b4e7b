package quabevio.melvovio.fragments.library.models.interfaces

import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2

import unnamed.LibraryProduct

/**
 * Interface for library items.
 */
interface ILibraryItem {

    /**
     * Representation of the document type.
     */
    val otDocumentType: Int
    fun getIsVersified(): Boolean
    val productId: Long
    var imageFilePath: String?
    var otDocument: LibraryProduct
    /**
     * Download state is a property whose storage each implementation chooses.
     */
    var downloaded: Boolean
    var currentlyDownloading: Boolean
    var downloadProgress: Float
    fun hasAvailableUpdate(): Boolean
    fun setHasAvailableUpdate(hasAvailableUpdate: Boolean)
    var isFavorite: Boolean
    val isOpen: Boolean
    var showRestoreLibraryItemTutorial: Boolean
    val expirationState: ExpirationStateEnum2
    /**
     * Product ids to hide together when this item is hidden; a single item lists just its own id.
     */
    val allProductIdsToBeHidden: List<Long>
    val title: String
}
