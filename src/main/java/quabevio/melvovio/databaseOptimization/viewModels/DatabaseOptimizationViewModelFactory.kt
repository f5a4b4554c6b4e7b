/*
 * Builds DatabaseOptimizationViewModel instances for a ViewModelProvider and hands each one the
 * finished-actions callback given to the factory; a request for any other class throws.
 */
package quabevio.melvovio.databaseOptimization.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.databaseOptimization.models.DatabaseOptimizationFinishedActionsEnum

class DatabaseOptimizationViewModelFactory(
    private val onDatabaseOptimizationActions: (DatabaseOptimizationFinishedActionsEnum) -> Unit
): ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked, but the isAssignableFrom test guarantees that the requested
     * class can hold a DatabaseOptimizationViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        if(modelClass.isAssignableFrom(DatabaseOptimizationViewModel::class.java)) {
            return DatabaseOptimizationViewModel(
                onDatabaseOptimizationActions = onDatabaseOptimizationActions
            ) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
