/*
 * Flow collector that asks the overview model to load more annotation items each time a value is
 * emitted to it.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.State
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import kotlinx.coroutines.flow.FlowCollector

class LoadMoreEmitter(
    private val overviewModel: AnnotationOverviewStateModel,
    private val indexesToLoad: State<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The count comes from indexesToLoad, read at emit time, rather than from the emitted
        // value.
        overviewModel.loadMoreAnnotationItems(indexesToLoad.value)
    }
}
