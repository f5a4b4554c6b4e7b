/*
 * A callback that clears showDropdown before invoking editTags, so the state is false even when
 * editTags fails.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIcon_1_3_2_1(
  private val showDropdown: MutableState<Boolean>,
  private val editTags: Function0<Unit>
) : Function0<Unit> {
  override fun invoke() {
    showDropdown.value = false
    editTags()
  }
}
