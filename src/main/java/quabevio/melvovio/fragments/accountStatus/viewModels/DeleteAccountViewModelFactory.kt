/*
 * Creates DeleteAccountViewModel with no constructor arguments for a ViewModelProvider.
 */
package quabevio.melvovio.fragments.accountStatus.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds DeleteAccountViewModel for its navigation destination.
 */
class DeleteAccountViewModelFactory : ViewModelProvider.Factory {
    /**
     * Matches when modelClass is DeleteAccountViewModel or one of its supertypes; anything else
     * throws IllegalArgumentException instead of returning null.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return when {
            modelClass.isAssignableFrom(DeleteAccountViewModel::class.java) -> DeleteAccountViewModel() as T
            else -> throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
