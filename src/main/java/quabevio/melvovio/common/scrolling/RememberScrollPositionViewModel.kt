/*
 * Holds one scroll position model in a state flow that collectors can observe. The model's own
 * callback writes new indexes back into that flow, so each change reaches every collector.
 */
package quabevio.melvovio.common.scrolling

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class RememberScrollPositionViewModel: ViewModel() {
    /**
     * Starts at index 0. The callback is bound to this view model, so copies of the model keep
     * writing here.
     */
    private val _scrollStateModel: MutableStateFlow<ScrollPositionStateModel> = MutableStateFlow(
        ScrollPositionStateModel(
            lastItemIndex = 0,
            onLastItemIndexChanged = ::updateStateModel
        )
    )

    val scrollStateModel: StateFlow<ScrollPositionStateModel> = _scrollStateModel.asStateFlow()

    /**
     * A null index keeps the current one. update retries the copy against the latest value.
     */
    private fun updateStateModel(lastItemIndex: Int?) {
        _scrollStateModel.update {
            it.copy(
                lastItemIndex = lastItemIndex ?: it.lastItemIndex
            )
        }
    }
}
