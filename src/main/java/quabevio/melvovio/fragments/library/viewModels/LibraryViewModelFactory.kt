/*
 * Lets ViewModelProvider build a LibraryViewModel, which needs the application and a close-library
 * callback that a no-argument factory cannot pass in.
 */
package quabevio.melvovio.fragments.library.viewModels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LibraryViewModelFactory(
    private var context: Application,
    private val closeLibraryCallback: () -> Unit,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is also true when a supertype of LibraryViewModel is requested.
        if(modelClass.isAssignableFrom(LibraryViewModel::class.java)) {
            return LibraryViewModel(context, closeLibraryCallback) as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
