/*
 * Sets collapsedState at index to the opposite of the flag captured at construction, without
 * reading the list's current value.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ToggleCollapsedAction(
  private val collapsedState: SnapshotStateList<Boolean>,
  private val index: Int,
  private val collapsed: Boolean) : () -> Unit {
  public override fun invoke() {
    this.collapsedState[this.index] = !this.collapsed
  }
}
