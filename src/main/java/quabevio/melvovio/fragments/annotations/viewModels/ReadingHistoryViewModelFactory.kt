/*
 * Creates a ReadingHistoryViewModel for a given window id, so a ViewModelProvider can build one
 * despite the constructor argument.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ReadingHistoryViewModelFactory(
    val windowId: Int
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts ReadingHistoryViewModel or any of its supertypes.
        if(modelClass.isAssignableFrom(ReadingHistoryViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ReadingHistoryViewModel(windowId) as T
        }
        // Any other requested class fails here.
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
