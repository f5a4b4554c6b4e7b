/*
 * A callback that asks the toolbar state model to create an ordered list, then sets showDropdown
 * to false.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel

private class ListFormatIconOverflow_1_3_3_1(
  private val toolbarStateModel: NoteEditorToolbarStateModel,
  private val showDropdown: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    toolbarStateModel.createOrderedList()
    // This line is not reached if createOrderedList throws, so the flag stays true in that case.
    showDropdown.value = false
  }
}
