package quabevio.melvovio.fullscreenAd.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory that creates a [FullscreenAdViewModel] instance with the given [location].
 * Throws [IllegalArgumentException] for any other class type.
 */
class FullscreenAdViewModelFactory(private val location: Int) : ViewModelProvider.Factory {
    /**
     * The location captured by the factory is passed on, so one factory builds ViewModels for a
     * single location.
     */
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // Accepts FullscreenAdViewModel and any of its supertypes that the provider asks for.
        return if (modelClass.isAssignableFrom(FullscreenAdViewModel::class.java)) {
            // The cast is sound because the check above guarantees T accepts a
            // FullscreenAdViewModel.
            @Suppress("UNCHECKED_CAST")
            FullscreenAdViewModel(location) as T
        } else {
            // Any other requested class fails fast instead of returning a ViewModel of the wrong
            // type.
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
