/*
 * Callback that selects no filter by passing null to the range state model's selection handler.
 */
package quabevio.melvovio.fragments.search.views

import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel

internal class SelectNoFilterAction(
    private val rangeStateModel: SetSearchRangeStateModel
) : () -> Unit {
    override fun invoke() {
        rangeStateModel.onFilterSelected(null)
    }
}
