/*
 * Supplies NoteEditorViewModel instances to ViewModelProvider, passing the six values captured by
 * the constructor through to the view model unchanged.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum

@StabilityInferred(parameters = 1)
class NoteEditorViewModelFactory(
    private val annotationId: Long,
    private val categoryId: Long,
    private val tagId: Long,
    private val creationEnumOrdinal: Int,
    private val creatingFromWindow: Long,
    private val containingWindowEnum: ContainingWindowEnum
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True only when modelClass is NoteEditorViewModel or one of its supertypes, such as
        // ViewModel itself; any other requested class throws.
        if (!modelClass.isAssignableFrom(NoteEditorViewModel::class.java)) {
            throw IllegalArgumentException("Unknown View Model Class")
        }
        // T is erased at runtime, so this cast is unchecked; the assignability check above is what
        // makes it hold.
        @Suppress("UNCHECKED_CAST")
        return NoteEditorViewModel(
            annotationId,
            categoryId,
            tagId,
            creationEnumOrdinal,
            creatingFromWindow,
            containingWindowEnum
        ) as T
    }
}
