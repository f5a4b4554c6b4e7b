/*
 * A callback that clears showDropdown before openFullscreen runs, so the flag stays false whether
 * or not openFullscreen throws.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIcon_1_3_8_1(
  private val showDropdown: MutableState<Boolean>,
  private val openFullscreen: Function0<Unit>
) : Function0<Unit> {
  override fun invoke() {
    showDropdown.value = false
    openFullscreen()
  }
}
