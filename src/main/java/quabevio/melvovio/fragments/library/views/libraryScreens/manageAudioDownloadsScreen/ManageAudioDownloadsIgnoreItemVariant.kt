/*
 * A no-op default for a callback that takes an audiobook item and a layout variant, so callers can
 * leave that handler out.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum

/**
 * Empty default item/variant callback used by ManageAudioDownloads.
 * Lambda: (AudioBookDownloadItem, ManageAudioLayoutVariantEnum) -> Unit.
 */
internal object ManageAudioDownloadsIgnoreItemVariant : (AudioBookDownloadItem, ManageAudioLayoutVariantEnum) -> Unit {
    /**
     * Both arguments are accepted and ignored, and no state changes.
     */
    override fun invoke(item: AudioBookDownloadItem, variant: ManageAudioLayoutVariantEnum) {}
}
