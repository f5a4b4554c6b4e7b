/*
 * Callback bound to one filter. When run, it hands that filter to the range state model as the
 * selected one.
 */
package quabevio.melvovio.fragments.search.views

import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel

import unnamed.SearchFilter

internal class SelectFilterAction(
    private val rangeStateModel: SetSearchRangeStateModel,
    private val filter: SearchFilter
) : () -> Unit {
    override fun invoke() {
        rangeStateModel.onFilterSelected(filter)
    }
}
