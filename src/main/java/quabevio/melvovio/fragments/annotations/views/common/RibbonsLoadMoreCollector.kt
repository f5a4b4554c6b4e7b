/*
 * Flow collector that ignores each emitted value and instead calls the load callback with whatever
 * indexesToLoad holds at that moment.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

class RibbonsLoadMoreCollector(
    private val loadMoreRibbons: (Int) -> Unit,
    private val indexesToLoad: State<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        loadMoreRibbons(indexesToLoad.value)
    }
}
