/*
 * Builds SplitWindowViewModel for a ViewModelProvider and hands it the bottom bar position
 * callback; any other requested class throws IllegalArgumentException.
 */
package quabevio.melvovio.fragments.split.viewModels

import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import quabevio.melvovio.firstRun.viewModels.BibleChooserViewModel

class SplitWindowViewModelFactory(
    private val onUpdateBottomBarPosition: (Rect?) -> Unit
) : ViewModelProvider.Factory {
    override fun <T: ViewModel>create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        // True when the requested class is SplitWindowViewModel or one of its supertypes, such as
        // ViewModel itself, so the unchecked cast to T holds.
        return if (modelClass.isAssignableFrom(SplitWindowViewModel::class.java)) {
            SplitWindowViewModel(
                onUpdateBottomBarPosition
            ) as T
        } else {
            // this factory only creates SplitWindowViewModel
            throw IllegalArgumentException(
                "Unknown ViewModel class for factory! ${BibleChooserViewModel::class.simpleName}"
            )
        }
    }
}
