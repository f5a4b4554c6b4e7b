/*
 * Lets a ViewModelProvider build VOTDViewModel with constructor arguments. create passes the three
 * stored values through and throws IllegalArgumentException for any unrelated class.
 */
package quabevio.melvovio.fragments.vvotd.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VOTDViewModelFactory(
    val translationProductId: Int,
    val timestamp: Long,
    val votdSource: String
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(VOTDViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return VOTDViewModel(translationProductId, timestamp, votdSource) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
