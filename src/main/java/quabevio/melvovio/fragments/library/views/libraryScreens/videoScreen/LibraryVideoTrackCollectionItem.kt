/*
 * Draws one full-width header row for a track collection in a lazy grid: the collection title, a
 * small gap and an expand or collapse arrow. Tapping the row runs a ToggleCollapsedAction, which
 * writes the opposite of the captured collapsed flag into collapsedState at index. The changed
 * list then recomposes the row with the new flag.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.CollectionEntry
import unnamed.addSpacer

internal class LibraryVideoTrackCollectionItem(
  private val collapsedState: SnapshotStateList<Boolean>,
  private val index: Int,
  private val collapsed: Boolean,
  private val trackCollection: CollectionEntry) {
  @Composable
  public fun invoke(scope: LazyGridItemScope) {
    // Keyed on all three values so a fresh action is built after each toggle; an action kept from
    // before would keep writing the same old value.
    val toggleCollapseAction = remember(this.collapsedState, this.index, this.collapsed) {
      ToggleCollapsedAction(this.collapsedState, this.index, this.collapsed)
    }
    Row(
          modifier = Modifier.fillMaxWidth()
              .background(
                  color = QuabeVioTheme.colors.otMainBackground
              )
              .clickable(onClick = toggleCollapseAction)
              .padding(horizontal = 16.dp),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.Start
      ) {
      // weight(1.0f) gives the title all the width left over, which pushes the arrow to the row's
      // end; !! throws if the entry has no "title" string.
      Text(
            text = trackCollection.GetString("title")!!,
            modifier = Modifier.weight(1.0f),
            color = QuabeVioTheme.colors.otBlackOrWhite8A,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
      addSpacer(4f, Modifier)
      // ExpandMore while collapsed, ExpandLess while expanded.
      Icon(imageVector = if (collapsed) Icons.Filled.ExpandMore else Icons.Filled.ExpandLess,
          contentDescription = null, tint = QuabeVioTheme.colors.otBlackOrWhite8A)
    }
  }
}
