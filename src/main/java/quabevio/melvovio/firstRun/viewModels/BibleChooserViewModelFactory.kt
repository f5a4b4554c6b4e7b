/*
 * Builds BibleChooserViewModel instances for a ViewModelProvider, giving each one the repository
 * and the callback that finishes the flow with a NavBackStackEntry, while the repository defaults
 * to a new FirstRunRepo unless another IFirstRunRepo is passed in.
 */
package quabevio.melvovio.firstRun.viewModels

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry

import quabevio.melvovio.firstRun.repos.FirstRunRepo
import quabevio.melvovio.firstRun.repos.IFirstRunRepo

@StabilityInferred(0)
class BibleChooserViewModelFactory(
    private val finishCallback: (NavBackStackEntry) -> Unit,
    private val repo: IFirstRunRepo = FirstRunRepo()
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        // isAssignableFrom accepts BibleChooserViewModel or any supertype of it, such as ViewModel
        // itself, and any other class reaches the throw.
        return if (modelClass.isAssignableFrom(BibleChooserViewModel::class.java)) {
            BibleChooserViewModel(repo, finishCallback) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class for factory! ${BibleChooserViewModel::class.simpleName}")
        }
    }
}
