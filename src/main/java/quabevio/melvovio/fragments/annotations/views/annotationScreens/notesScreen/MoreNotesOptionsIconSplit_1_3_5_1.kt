/*
 * Unlike its neighbours, this callback sets showDropdown to false before calling changeFontSize,
 * so the flag is cleared even if that call throws.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class MoreNotesOptionsIconSplit_1_3_5_1(
  private val showDropdown: MutableState<Boolean>,
  private val changeFontSize: Function0<Unit>
) : Function0<Unit> {
  override fun invoke() {
    showDropdown.value = false
    changeFontSize()
  }
}
