/*
 * Supplies VOTDSettingsViewModel to a ViewModelProvider, building each one with no arguments; the
 * provider then keeps it for its owner.
 */
package quabevio.melvovio.fragments.vvotd.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VOTDSettingsViewModelFactory : ViewModelProvider.Factory {

    /**
     * Any class assignable from VOTDSettingsViewModel is served; every other class throws
     * IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(VOTDSettingsViewModel::class.java)) {
            // The cast is unchecked but holds, because modelClass is VOTDSettingsViewModel or one
            // of its supertypes.
            @Suppress("UNCHECKED_CAST")
            return VOTDSettingsViewModel() as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
