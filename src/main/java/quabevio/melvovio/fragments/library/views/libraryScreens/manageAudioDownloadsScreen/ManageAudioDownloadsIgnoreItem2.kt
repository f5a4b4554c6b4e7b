package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem

/**
 * Empty default item callback used by ManageAudioDownloads.
 * Lambda: (AudioBookDownloadItem) -> Unit.
 */
internal object ManageAudioDownloadsIgnoreItem2 : (AudioBookDownloadItem) -> Unit {
    /**
     * Ignores the item; used as a default when no handler is given.
     */
    override fun invoke(
        item: AudioBookDownloadItem
    ) {}
}
