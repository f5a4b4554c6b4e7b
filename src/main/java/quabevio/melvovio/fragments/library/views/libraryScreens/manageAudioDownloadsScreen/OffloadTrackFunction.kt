/*
 * Binds one AudioBookDownloadItem to an offload callback, giving a no-argument click action that
 * calls offloadItem with that item.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem

internal class OffloadTrackFunction(
    private val offloadItem: (AudioBookDownloadItem) -> Unit,
    private val audioItem: AudioBookDownloadItem,
) : Function0<Unit> {
    override fun invoke() {
        offloadItem(audioItem)
    }
}
