/*
 * Suspends while the shared DownloadManager2 instance downloads the given product by object id,
 * passing true.
 */
package quabevio.melvovio.fragments.library.viewModels

import unnamed.DownloadManager2
import unnamed.LibraryProduct

internal suspend fun downloadTextProduct(doc: LibraryProduct) {
    DownloadManager2.getInstance().downloadProduct(doc.GetObjectId(), true)
}
