/*
 * Fills a lazy list with the range picker's rows in a fixed order: a row to create a custom range,
 * one row per custom filter, a fixed item, a default-filters header row, and then one row per
 * default filter. The class is itself a function of LazyListScope, so an instance can be passed
 * wherever list content is expected. Each build reads the filters and the current selection from
 * the state model and the edit flag from the shared MutableState. It then wires each row's actions
 * to the nav controller and the state model.
 */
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

internal class SetSearchRangeLazyListContent(
    private val rangeStateModel: SetSearchRangeStateModel,
    private val navController: NavHostController,
    private val inEditMode: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    /**
     * Items appear in the order they are added, so the order of the calls below is the on-screen
     * order of the sections.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            CreateCustomRangeItem(navController)(this)
        }

        // This list is read once, and its lastIndex decides which rows get a divider. Custom rows
        // get EditCustomFilterAction and a real delete action, while default rows below get
        // EditFilterAction and an empty delete lambda.
        val filters = rangeStateModel.customFilters
        lazyColumn.itemsIndexed(filters) { index, filter ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SearchRangeFilter(
                    filter = filter,
                    filterSelected = rangeStateModel.currentFilter.let { current ->
                        current != null && current.GetObjectId() == filter.GetObjectId()
                    },
                    inEditMode = inEditMode.value,
                    onFilterSelected = SelectFilterAction(rangeStateModel, filter),
                    onEditFilter = EditCustomFilterAction(navController, filter),
                    onDeleteFilter = DeleteFilterAction(rangeStateModel, filter)
                )
                // A divider goes under every row but the last. For example, with three filters,
                // rows 0 and 1 get one and row 2 does not.
                if (index != filters.lastIndex) {
                    OTHorizontalDivider(modifier = Modifier.absolutePadding(left = 16.dp))
                }
            }
        }

        lazyColumn.item(content = ComposableSingletonsSetSearchRangeScreenKt.lambda_1)

        lazyColumn.item {
            DefaultFiltersItem(rangeStateModel, inEditMode)(this)
        }

        val defaults = rangeStateModel.defaultFilters
        lazyColumn.itemsIndexed(defaults) { index, filter ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SearchRangeFilter(
                    filter = filter,
                    filterSelected = rangeStateModel.currentFilter.let { current ->
                        current != null && current.GetObjectId() == filter.GetObjectId()
                    },
                    inEditMode = inEditMode.value,
                    onFilterSelected = SelectFilterAction(rangeStateModel, filter),
                    onEditFilter = EditFilterAction(navController, filter),
                    onDeleteFilter = {}
                )
                // Unlike the custom section, this reads defaultFilters from the model again
                // instead of using the captured defaults list.
                if (index != rangeStateModel.defaultFilters.lastIndex) {
                    OTHorizontalDivider(modifier = Modifier.absolutePadding(left = 16.dp))
                }
            }
        }
    }
}
