/*
 * Renders the list row for choosing no search filter, as a composable lambda that a lazy list
 * calls with its item scope. Each call reads the range state model's current filter and default
 * filters and the shared edit-mode flag.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel

internal class DefaultFiltersItem(
    private val rangeStateModel: SetSearchRangeStateModel,
    private val inEditMode: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Built anew on every composition, bound to the same range state model, so selecting this
        // row acts on that model.
        val selectDefaultFilter = SelectNoFilterAction(rangeStateModel)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Passes a null filter, and the row counts as selected only while no current filter is
            // set. Placeholder actions fill the two slots that take edit and delete actions in
            // other rows.
            SearchRangeFilter(
                null,
                rangeStateModel.currentFilter == null,
                inEditMode.value,
                selectDefaultFilter,
                NoOpAction,
                NoOpClickAction
            )
            // An empty default filter list draws no divider under this row.
            if (rangeStateModel.defaultFilters.isNotEmpty()) {
                OTHorizontalDivider(Modifier.absolutePadding(left = 16.dp))
            }
        }
    }
}
