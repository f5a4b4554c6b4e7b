/*
 * A callback whose only effect is to set showDropdown to false; it touches no toolbar state.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

private class ListFormatIconOverflow_1_3_5_1(
  private val showDropdown: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    showDropdown.value = false
  }
}
