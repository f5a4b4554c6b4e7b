/*
 * A callback that sets showDeleteDialog to true and then showDropdown to false; both are Compose
 * MutableState values, so readers of either recompose.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIcon_1_3_9_1(
  private val showDeleteDialog: MutableState<Boolean>,
  private val showDropdown: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    showDeleteDialog.value = true
    showDropdown.value = false
  }
}
