package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem

/**
 * Empty default item callback used by ManageAudioDownloads.
 * Lambda: (AudioBookDownloadItem) -> Unit.
 */
internal object ManageAudioDownloadsIgnoreItem1 : (AudioBookDownloadItem) -> Unit {
    /**
     * Ignores the item, leaving the per-item callback with no effect.
     */
    override fun invoke(item: AudioBookDownloadItem) {}
}
