/*
 * A callback that runs changeIcon and afterwards sets showDropdown to false, in that order.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIconSplit_1_3_4_1(
  private val changeIcon: Function0<Unit>,
  private val showDropdown: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    changeIcon()
    // This line is not reached if changeIcon throws, so the flag stays true.
    showDropdown.value = false
  }
}
