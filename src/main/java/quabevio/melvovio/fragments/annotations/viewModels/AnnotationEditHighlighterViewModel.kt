/*
 * Holds the highlighter-editing state for one annotation as a StateFlow: the highlighter list, the
 * annotation's current highlighter id, and callbacks that change them. Each callback writes
 * through HighlighterRepo and then updates the flow. onResume reloads the list from the repo.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationEditHighlighterStateModel
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.HighlighterRepo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import unnamed.Annotation
import unnamed.Highlighter

class AnnotationEditHighlighterViewModel(
    val annotationId: Long
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Looked up only once, at construction. If it is null, the current id starts at -1 and
     * selecting a highlighter changes nothing.
     */
    private val annotation: Annotation? = AnnotationsRepo.getOtAnnotationForOtAnnotationId(annotationId)

    private val _annotationEditHighlighterStateModel: MutableStateFlow<AnnotationEditHighlighterStateModel> =
        MutableStateFlow(
            AnnotationEditHighlighterStateModel(
                highlighters = HighlighterRepo.getAllHighlighters(),
                currentHighlighterId = annotation?.getInt64AtColumnNamed(Annotation.styleColumn()) ?: -1,
                onHighlighterSelected = { newHighlighter ->
                    annotation?.let {
                        HighlighterRepo.setNewHighlighterForAnnotation(it, newHighlighter)
                        // The id is read back from the style column after the repo call, so the
                        // state shows what the annotation now stores.
                        val newHighlighterId = it.getInt64AtColumnNamed(Annotation.styleColumn())
                        _annotationEditHighlighterStateModel.update { state ->
                            state.copy(currentHighlighterId = newHighlighterId)
                        }
                    }
                },
                deleteHighlighter = {
                    HighlighterRepo.deleteHighlighter(it)
                    reloadHighlighters()
                }
            )
        )

    val annotationEditHighlighterStateModel = _annotationEditHighlighterStateModel.asStateFlow()

    /**
     * Deleting a highlighter calls this so the removed entry leaves the list.
     */
    private fun reloadHighlighters() {
        updateStateModel(
            HighlighterRepo.getAllHighlighters()
        )
    }

    /**
     * A null argument keeps the current list. update applies the copy to the latest state, so
     * other fields such as currentHighlighterId are kept.
     */
    private fun updateStateModel(
        highlighters: List<Highlighter>? = null,
    ){
        _annotationEditHighlighterStateModel.update {
            it.copy(
                highlighters = highlighters ?: it.highlighters
            )
        }
    }

    /**
     * Runs only if this is added as an observer to a lifecycle. Each resume replaces the list with
     * a fresh repo read.
     */
    override fun onResume(owner: LifecycleOwner) {
        reloadHighlighters()
    }
}
