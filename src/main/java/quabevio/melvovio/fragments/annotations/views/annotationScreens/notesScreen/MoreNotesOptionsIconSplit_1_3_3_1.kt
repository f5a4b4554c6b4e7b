/*
 * A callback that runs changeCategory and afterwards sets showDropdown to false, in that order.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIconSplit_1_3_3_1(
  private val changeCategory: Function0<Unit>,
  private val showDropdown: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    changeCategory()
    // This line is not reached if changeCategory throws, so the flag stays true.
    showDropdown.value = false
  }
}
