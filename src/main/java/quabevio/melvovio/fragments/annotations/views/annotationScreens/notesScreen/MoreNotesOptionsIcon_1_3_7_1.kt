/*
 * A callback that sets showDropdown to false, then calls openNotesInSplit; a failure there leaves
 * the flag already cleared.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIcon_1_3_7_1(
  private val showDropdown: MutableState<Boolean>,
  private val openNotesInSplit: Function0<Unit>
) : Function0<Unit> {
  override fun invoke() {
    showDropdown.value = false
    openNotesInSplit()
  }
}
