/*
 * Holds the search-range screen's state as a StateFlow and reloads the custom and default filters
 * from the repository whenever the observed lifecycle resumes. The state model carries the select
 * and delete callbacks, so the UI reports user actions back through it, and each callback changes
 * both the repository and the flow. The class must be added as a lifecycle observer for onResume
 * to run.
 */
package quabevio.melvovio.fragments.search.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.search.repo.SearchBookContentRepo
import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import unnamed.SearchFilter

class SetSearchRangeViewModel: ViewModel(), DefaultLifecycleObserver {

    private val repo = SearchBookContentRepo()

    /**
     * Starts in the loading state with empty lists, but the repository's current filter is already
     * filled in, so the selection can show before onResume finishes.
     */
    private val _rangeStateModel: MutableStateFlow<SetSearchRangeStateModel> = MutableStateFlow(
        SetSearchRangeStateModel(
            loading = true,
            currentFilter = repo.getCurrentFilter(),
            customFilters = emptyList(),
            defaultFilters = emptyList(),
            onFilterSelected = ::onFilterSelected,
            onFilterDeleted = ::onFilterDeleted
        )
    )
    val rangeStateModel: StateFlow<SetSearchRangeStateModel> = _rangeStateModel.asStateFlow()

    private fun onFilterDeleted(filter: SearchFilter) {
        // update state model then call repo.
        val newCustomFilters = _rangeStateModel.value.customFilters.toMutableList()
        // remove drops only the first element equal to filter. If nothing matches, the list stays
        // unchanged.
        newCustomFilters.remove(filter)
        updateStateModel(customFilters = newCustomFilters)
        repo.deleteCustomFilter(filter)
    }

    private fun onFilterSelected(filter: SearchFilter?) {
        AnalyticsDelegate.logEvent("search_ranges", "select_range")
        repo.setNewFilter(filter)
        updateFilterForStateModel(filter)
    }

    private fun updateFilterForStateModel(currentFilter: SearchFilter?) {
        _rangeStateModel.update { model ->
            model.copy(currentFilter = currentFilter)
        }
    }

    /**
     * Null arguments keep the existing values, so callers pass only what changes. For example,
     * updateStateModel(loading = true) leaves both lists as they were.
     */
    private fun updateStateModel(loading: Boolean? = null, customFilters: List<SearchFilter>? = null, defaultFilters: List<SearchFilter>? = null){
        _rangeStateModel.update { model ->
            model.copy(
                loading = loading ?: model.loading,
                customFilters = customFilters ?: model.customFilters,
                defaultFilters = defaultFilters ?: model.defaultFilters,
            )
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        viewModelScope.launch(Dispatchers.IO) {
            updateStateModel(loading = true)
            val (customFilters, defaultFilters) = repo.getFilters()
            val currentFilter = repo.getCurrentFilter()
            // The filter and the lists are written in two separate updates, so collectors may
            // briefly see the new filter alongside the old lists while loading is still true.
            updateFilterForStateModel(currentFilter)
            updateStateModel(loading = false, customFilters = customFilters, defaultFilters = defaultFilters)
        }
    }
}
