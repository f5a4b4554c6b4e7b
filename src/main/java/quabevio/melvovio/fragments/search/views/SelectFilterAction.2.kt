package quabevio.melvovio.fragments.search.views

import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel

import unnamed.SearchFilter

internal class SelectFilterAction(
    private val rangeStateModel: SetSearchRangeStateModel,
    private val filter: SearchFilter,
) : () -> Unit {
    /**
     * Marks this filter as the current one in the range state model.
     */
    override fun invoke() {
        rangeStateModel.onFilterSelected(filter)
    }
}
