/*
 * A callback that sets showDropdown to false first, then runs editTitle; the flag stays cleared
 * even if editTitle throws.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIcon_1_3_1_1(
  private val showDropdown: MutableState<Boolean>,
  private val editTitle: Function0<Unit>
) : Function0<Unit> {
  override fun invoke() {
    showDropdown.value = false
    editTitle()
  }
}
