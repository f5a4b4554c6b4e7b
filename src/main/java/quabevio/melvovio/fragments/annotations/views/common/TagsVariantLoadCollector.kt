/*
 * Flow collector that calls loadMoreAnnotationItems on each emission, using the value read from
 * indexesToLoad at that moment. The emitted Int itself is ignored.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.State

import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel

import kotlinx.coroutines.flow.FlowCollector

internal class TagsVariantLoadCollector(
    private val overviewModel: AnnotationOverviewStateModel,
    private val indexesToLoad: State<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        overviewModel.loadMoreAnnotationItems(indexesToLoad.value)
    }
}
