package quabevio.melvovio.fragments.library.viewModels

import unnamed.DownloadManager2
import unnamed.LibraryProduct

/**
 * Starts the download of the given document's product.
 */
internal class DownloadTextProductTask(
    private val doc: LibraryProduct
) {
    /**
     * Passes true as the second argument; the product is looked up only by the document's object
     * id.
     */
    suspend fun run() {
        DownloadManager2.getInstance().downloadProduct(doc.GetObjectId(), true);
    }
}
