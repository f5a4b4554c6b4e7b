/*
 * Exposes the icon picker state for one note annotation, which is looked up by id when the model
 * is created. The state carries the annotation's current icon name, all note icons from
 * NoteIconsRepo, and a callback that forwards a chosen icon together with that annotation to
 * NoteIconsRepo.changeIcon.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.fragments.annotations.models.dataModels.NoteIcon
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationChangeNoteIconStateModel
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.NoteIconsRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import unnamed.Annotation

class AnnotationChangeNoteIconViewModel(val annotationId: Long) : ViewModel() {

	/**
	 * May be null if the repo finds no annotation; the null is still passed to both NoteIconsRepo
	 * calls, so handling of that case lies with the repo.
	 */
	private val annotation: Annotation? = AnnotationsRepo.getOtAnnotationForOtAnnotationId(annotationId)

	private val _annotationChangeNoteIconStateModel: MutableStateFlow<AnnotationChangeNoteIconStateModel>
	val annotationChangeNoteIconStateModel: StateFlow<AnnotationChangeNoteIconStateModel>

	init {
		// The state is built once and never updated here, so currentCorePngImageString does not reflect a change
		// made through onIconSelected.
		val stateModel = AnnotationChangeNoteIconStateModel(
				currentCorePngImageString = NoteIconsRepo.getCurrentIconDrawableName(annotation),
				icons = NoteIconsRepo.getAllNoteIcons(),
				onIconSelected = { newIcon: NoteIcon -> NoteIconsRepo.changeIcon(otAnnotation = annotation, newIcon = newIcon) }
		)

		// Only the read-only view is exposed, so observers cannot replace the state.
		_annotationChangeNoteIconStateModel = MutableStateFlow(stateModel)
		annotationChangeNoteIconStateModel = _annotationChangeNoteIconStateModel.asStateFlow()
	}

}
