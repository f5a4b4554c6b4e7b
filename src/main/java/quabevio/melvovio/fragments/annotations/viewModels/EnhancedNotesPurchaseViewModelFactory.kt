/*
 * Gives ViewModelProvider a way to build EnhancedNotesPurchaseViewModel with a chosen launch
 * source, which the default factory can't pass.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EnhancedNotesPurchaseViewModelFactory(private val launchSource: EnhancedNotesPurchaseViewModel.Companion.LaunchSource): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class raises IllegalArgumentException.
        if (modelClass.isAssignableFrom(EnhancedNotesPurchaseViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return EnhancedNotesPurchaseViewModel(launchSource) as T
        }
        throw IllegalArgumentException("Unknown View Model Class For Factory")
    }
}
