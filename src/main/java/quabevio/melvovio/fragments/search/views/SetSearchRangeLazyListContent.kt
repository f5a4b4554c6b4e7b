package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel

/**
 * Builds the body of the set-search-range list as a LazyListScope block, so it can be passed
 * straight to a LazyColumn.
 */
internal class SetSearchRangeLazyListContent(
    private val rangeStateModel: SetSearchRangeStateModel,
    private val navController: NavHostController,
    private val inEditMode: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    /**
     * Item order is fixed: header, custom filters, separator, footer, then default filters;
     * reordering changes what the user sees.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            SetSearchRangeHeader(navController = navController)
        }

        // The same list object is iterated and handed to each row, so every row indexes into the
        // snapshot read here.
        val filters = rangeStateModel.customFilters
        lazyColumn.itemsIndexed(filters) { index, _ ->
            CustomFilterItem(
                filters = filters,
                rangeStateModel = rangeStateModel,
                inEditMode = inEditMode,
                navController = navController,
                index = index
            )
        }

        lazyColumn.item {
            SetSearchRangeSeparator()
        }

        lazyColumn.item {
            SetSearchRangeFooter(rangeStateModel = rangeStateModel, inEditMode = inEditMode)
        }

        val defaults = rangeStateModel.defaultFilters
        lazyColumn.itemsIndexed(defaults) { index, filter ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SearchRangeFilter(
                    item = filter,
                    currentlySelected = rangeStateModel.currentFilter.let { current ->
                        current != null && current.GetObjectId() == filter.GetObjectId()
                    },
                    isInEditMode = inEditMode.value,
                    onSelect = { rangeStateModel.selectFilter(filter) },
                    onEdit = { editFilter(navController, filter) },
                    onDelete = {}
                )
                // Divider goes between rows only, so with three defaults, rows 0 and 1 get one and
                // row 2 does not.
                if (index != rangeStateModel.defaultFilters.lastIndex) {
                    OTHorizontalDivider(modifier = Modifier.absolutePadding(left = 16.dp))
                }
            }
        }
    }
}
