/*
 * Turns a LibraryViewModel into a two-argument callback that hands an AudioBookDownloadItem and a
 * ManageAudioLayoutVariantEnum value to manageAudioOffloadItem.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class ManageAudioOffloadFunction(
    private val libraryViewModel: LibraryViewModel,
) : Function2<AudioBookDownloadItem, ManageAudioLayoutVariantEnum, Unit> {
    override fun invoke(
        audioDownloadItem: AudioBookDownloadItem,
        variant: ManageAudioLayoutVariantEnum,
    ) {
        // Both arguments pass through unchanged, so any choice based on the variant is made by the
        // view model, not here.
        libraryViewModel.manageAudioOffloadItem(audioDownloadItem, variant)
    }
}
