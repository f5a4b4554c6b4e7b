/*
 * Supplies one content type shared by every row of the downloads list.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem

/**
 * ManageAudioDownloadsScreen.DownloadTrackContentList — contentType (always null).
 * Lambda: (Int) -> Any?.
 */
class DownloadTrackItemTypeLambda(
    private val items: List<AudioBookDownloadItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the item means an index outside items throws instead of quietly returning.
        items[index]
        return null
    }
}
