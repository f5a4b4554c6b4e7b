/*
 * Carries a filter's editing state and callbacks, and saveAsNewFilter hands back the resulting
 * SearchFilter.
 */
package quabevio.melvovio.fragments.search.stateModels

import androidx.compose.runtime.snapshots.SnapshotStateList
import unnamed.SearchFilter

/**
 * selectedBooks is a Compose snapshot list, so it can change in place without copying this model,
 * and Compose tracks reads of it.
 */
data class CreateOrEditSearchRangeStateModel(
    val loading: Boolean,
    val filter: SearchFilter,
    val title: String,
    val bookNumbers: List<Int>,
    val selectedBooks: SnapshotStateList<Int>,
    val onTitleChanged: (String) -> Unit,
    val onBookChecked: (Boolean, Int) -> Unit,
    val onClearFilter: () -> Unit,
    val saveAsNewFilter: () -> SearchFilter
)
