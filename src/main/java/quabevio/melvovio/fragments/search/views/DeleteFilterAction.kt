/*
 * Callback bound to one filter. When run, it passes that filter to the range state model's delete
 * handler.
 */
package quabevio.melvovio.fragments.search.views

import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel

import unnamed.SearchFilter

internal class DeleteFilterAction(
    private val rangeStateModel: SetSearchRangeStateModel,
    private val filter: SearchFilter
) : () -> Unit {
    override fun invoke() {
        rangeStateModel.onFilterDeleted(filter)
    }
}
