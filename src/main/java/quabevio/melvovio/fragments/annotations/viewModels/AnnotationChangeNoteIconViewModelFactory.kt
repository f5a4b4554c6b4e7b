/*
 * Lets a ViewModelProvider build AnnotationChangeNoteIconViewModel, whose constructor needs the
 * annotation id this factory holds.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AnnotationChangeNoteIconViewModelFactory(private val annotationId: Long): ViewModelProvider.Factory {
	@SuppressWarnings("unchecked")
	override fun <T: ViewModel> create(modelClass: Class<T>): T {
		// Accepts the view model class or any supertype of it, such as ViewModel; any other class
		// throws.
		if(modelClass.isAssignableFrom(AnnotationChangeNoteIconViewModel::class.java)) {
			return AnnotationChangeNoteIconViewModel(annotationId) as T
		}
		throw IllegalArgumentException("Unknown View Model Class")
	}
}
