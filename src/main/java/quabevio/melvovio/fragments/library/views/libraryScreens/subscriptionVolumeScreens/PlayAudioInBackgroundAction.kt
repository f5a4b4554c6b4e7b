/*
 * Callback passed as onPlayAudio in SubscriptionVolumeItemView; it sends the Resource2 unchanged
 * to the view model's onPlayAudioInBackground.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal class PlayAudioInBackgroundAction(private val viewModel: LibraryViewModel) :
    Function1<Resource2, Unit> {
    // (volume) -> viewModel.onPlayAudioInBackground(volume = volume)
    override operator fun invoke(volume: Resource2) {
        viewModel.onPlayAudioInBackground(volume)
    }
}
