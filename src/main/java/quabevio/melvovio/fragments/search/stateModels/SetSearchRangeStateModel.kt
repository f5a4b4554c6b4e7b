/*
 * Bundles search range state: a loading flag, a nullable current filter, custom and default filter
 * lists, and callbacks to select a filter (null allowed) or delete one.
 */
package quabevio.melvovio.fragments.search.stateModels

import unnamed.SearchFilter

data class SetSearchRangeStateModel(
    val loading: Boolean,
    val currentFilter: SearchFilter?,
    val customFilters: List<SearchFilter>,
    val defaultFilters: List<SearchFilter>,
    val onFilterSelected: (SearchFilter?) -> Unit,
    val onFilterDeleted: (SearchFilter) -> Unit
)
