/*
 * Creates GatherInterestViewModel for a ViewModelProvider, passing in the first-run repository,
 * which defaults to a new FirstRunRepo. Any requested class that GatherInterestViewModel cannot be
 * assigned to makes create throw IllegalArgumentException.
 */
package quabevio.melvovio.firstRun.viewModels

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import quabevio.melvovio.firstRun.repos.FirstRunRepo
import quabevio.melvovio.firstRun.repos.IFirstRunRepo

@StabilityInferred(0)
internal class GatherInterestViewModelFactory(
    private val repo: IFirstRunRepo = FirstRunRepo()
): ViewModelProvider.Factory {
    /**
     * The unchecked cast holds because only classes that the view model can be assigned to reach
     * it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        return if (modelClass.isAssignableFrom(GatherInterestViewModel::class.java)) {
            GatherInterestViewModel(repo) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class for factory! ${GatherInterestViewModel::class.simpleName}")
        }
    }
}
