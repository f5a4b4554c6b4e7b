/*
 * Backs a screen that lists highlighters. It keeps the list in a state flow and reloads it from
 * the repository on an IO coroutine: at creation, after each deletion, and on each resume while it
 * is registered as a lifecycle observer. Deletion is exposed as a callback inside the state, so
 * the UI can trigger it without holding the view model.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.annotations.models.stateModels.HighlighterSelectionStateModel
import quabevio.melvovio.fragments.annotations.repo.HighlighterRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import unnamed.Highlighter

class HighlighterSelectionViewModel() : ViewModel(), DefaultLifecycleObserver {

    /**
     * The delete runs on whichever thread calls the callback. Only the reload that follows moves
     * to IO.
     */
    private val _highlighterSelectionStateModel = MutableStateFlow(
        HighlighterSelectionStateModel(
            highlighters = emptyList(),
            deleteHighlighter = { highlighter ->
                HighlighterRepo.deleteHighlighter(highlighter)
                reloadDataWorkerThread()
            }
        )
    )

    val highlighterSelectionStateModel = _highlighterSelectionStateModel.asStateFlow()

    init {
        // The UI sees the empty list until this first coroutine finishes.
        reloadDataWorkerThread()
    }

    private fun reloadDataWorkerThread() {
        // The repository read runs off the main thread, and the job is cancelled with
        // viewModelScope when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            val newHighlighters = HighlighterRepo.getAllHighlighters()
            updateStateModel(highlighters = newHighlighters)
        }
    }

    private fun updateStateModel(
        highlighters: List<Highlighter>? = null
    ) {
        // update applies the copy atomically, so the write from the IO coroutine needs no switch
        // back to the main thread.
        _highlighterSelectionStateModel.update { currentState ->
            currentState.copy(
                highlighters = highlighters ?: currentState.highlighters
            )
        }
    }

    /**
     * Reloads each time the owner resumes, which picks up changes made while the screen was not
     * resumed.
     */
    override fun onResume(owner: LifecycleOwner) {
        reloadDataWorkerThread()
    }
}
