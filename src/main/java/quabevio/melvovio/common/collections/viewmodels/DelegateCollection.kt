/*
 * Loads a list through the supplied delegate on a background dispatcher and publishes the items
 * plus a loading flag as a StateFlow. Construction starts the first load at once. Each reload
 * cancels an unfinished one, marks the state loading, then swaps in the new items and calls
 * onCollectionChanged.
 */
package quabevio.melvovio.common.collections.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class DelegateCollection<T>(
    val _reloadDelegate: () -> List<T>,
) {

    private var _curJob: Job? = null

    var onCollectionChanged: () -> Unit = {}

    /**
     * The model captures onCollectionChanged as it is when this initialiser runs, which is before
     * any caller can assign it.
     */
    private val _DelegateCollectionStateFlow =
        MutableStateFlow(
            DelegateCollectionStateModel(
                emptyList<T>(),
                false,
                onCollectionChanged,
            )
        )

    val delegateCollectionStateFlow: StateFlow<DelegateCollectionStateModel<T>> =
        _DelegateCollectionStateFlow.asStateFlow()

    init {
        reload()
    }

    data class DelegateCollectionStateModel<T>(
        val items: List<T>,
        val isLoading: Boolean,
        val onCollectionChanged: () -> Unit,
    )

    private fun reload() {
        if (_curJob?.isActive == true) {
            _curJob?.cancel()
        }
        updateDelegateCollectionStateModel(isLoading = true)

        /**
         * Runs on Dispatchers.IO, so the delegate and onCollectionChanged both execute off the
         * main thread.
         */
        _curJob = MainScope().launch(Dispatchers.IO) {
            updateDelegateCollectionStateModel(
                items = _reloadDelegate(),
                isLoading = false,
            )

            onCollectionChanged()
        }
    }

    /**
     * A null argument keeps the current field, so reload's first call changes only isLoading and
     * the previous items stay visible until new ones arrive.
     */
    private fun updateDelegateCollectionStateModel(
        items: List<T>? = null,
        isLoading: Boolean? = null,
    ) {
        _DelegateCollectionStateFlow.update {
            it.copy(
                items = items ?: it.items,
                isLoading = isLoading ?: it.isLoading,
            )
        }
    }
}
