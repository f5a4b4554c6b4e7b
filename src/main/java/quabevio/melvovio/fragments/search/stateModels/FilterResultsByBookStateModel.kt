/*
 * Holds the books offered for narrowing results, the selected subset in a snapshot list, a loading
 * flag, and callbacks for clearing and checking.
 */
package quabevio.melvovio.fragments.search.stateModels

import androidx.compose.runtime.snapshots.SnapshotStateList

data class FilterResultsByBookStateModel(
    val loading: Boolean,
    val books: List<Int>,
    val selectedBooks: SnapshotStateList<Int>,
    val onClear: () -> Unit,
    val onBookChecked: (Boolean, Int) -> Unit
)
