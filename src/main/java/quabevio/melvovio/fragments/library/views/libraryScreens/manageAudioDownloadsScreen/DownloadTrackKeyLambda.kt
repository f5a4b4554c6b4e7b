/*
 * Turns a key function that takes both index and item into a key lookup by index alone, resolving
 * the item from items on each call.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem

/**
 * ManageAudioDownloadsScreen.DownloadTrackContentList — item key.
 * Lambda: (Int) -> Any.
 */
class DownloadTrackKeyLambda(
    private val key: (index: Int, item: AudioBookDownloadItem) -> Any,
    private val items: List<AudioBookDownloadItem>
) : (Int) -> Any {
    /**
     * An index past the end of items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
