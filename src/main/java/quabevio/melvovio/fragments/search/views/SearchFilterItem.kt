/*
 * Renders one custom search filter row in a lazy list, given its index into items. Each call
 * builds select, edit and delete actions bound to that filter, and passes them to
 * SearchRangeFilter with the selection state and the shared edit-mode flag. Select and delete act
 * on the range state model, and edit navigates with the nav controller.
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

import androidx.navigation.NavHostController

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel

import unnamed.SearchFilter

internal class SearchFilterItem(
    private val items: List<Any?>,
    private val rangeStateModel: SetSearchRangeStateModel,
    private val inEditMode: MutableState<Boolean>,
    private val navController: NavHostController,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The cast throws if the entry at this index is null or not a SearchFilter.
        val filter = item as SearchFilter
        val currentFilter = rangeStateModel.currentFilter
        val selectSearchFilter = SelectFilterAction(rangeStateModel, filter)
        val editSearchFilter = EditCustomFilterAction(navController, filter)
        val deleteSearchFilter = DeleteFilterAction(rangeStateModel, filter)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Selection compares object ids, not instances. With no current filter, the left side
            // is null.
            SearchRangeFilter(
                filter,
                currentFilter?.GetObjectId() == filter.GetObjectId(),
                inEditMode.value,
                selectSearchFilter,
                editSearchFilter,
                deleteSearchFilter
            )
            // Checks the index against customFilters, not items. With three custom filters
            // lastIndex is 2, so rows 0 and 1 get a divider and row 2 gets none.
            if (index != rangeStateModel.customFilters.lastIndex) {
                OTHorizontalDivider(Modifier.absolutePadding(left = 16.dp))
            }
        }
    }
}
