/*
 * A callback that runs editTitle and afterwards sets showDropdown to false, in that order.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIconSplit_1_3_1_1(
  private val editTitle: Function0<Unit>,
  private val showDropdown: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    editTitle()
    // This line is not reached if editTitle throws, so the flag stays true.
    showDropdown.value = false
  }
}
