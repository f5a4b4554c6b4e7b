/*
 * A callback that clears showDropdown ahead of calling changeIcon, so a throwing changeIcon still
 * leaves the flag false.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIcon_1_3_4_1(
  private val showDropdown: MutableState<Boolean>,
  private val changeIcon: Function0<Unit>
) : Function0<Unit> {
  override fun invoke() {
    showDropdown.value = false
    changeIcon()
  }
}
