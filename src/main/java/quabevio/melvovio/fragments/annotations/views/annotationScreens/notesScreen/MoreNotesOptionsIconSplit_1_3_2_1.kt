/*
 * A callback that runs editTags and afterwards sets showDropdown to false, in that order.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIconSplit_1_3_2_1(
  private val editTags: Function0<Unit>,
  private val showDropdown: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    editTags()
    // This line is not reached if editTags throws, so the flag stays true.
    showDropdown.value = false
  }
}
