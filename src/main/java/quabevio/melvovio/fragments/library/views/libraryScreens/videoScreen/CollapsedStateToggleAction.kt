/*
 * Tells the callback, then writes into collapsedState, the negation of the captured collapsed flag
 * for index; the list's current value is never read.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class CollapsedStateToggleAction(
  private val onCollapsedStateChanged: (Int, Boolean) -> Unit,
  private val index: Int,
  private val collapsed: Boolean,
  private val collapsedState: SnapshotStateList<Boolean>) : () -> Unit {
  public override fun invoke() {
    this.onCollapsedStateChanged(this.index, !this.collapsed)
    this.collapsedState[this.index] = !this.collapsed
  }
}
