/*
 * Draws the header row of a track collection inside a lazy list and switches its collapsed state
 * when tapped. A tap writes the inverted flag into the shared collapsedState list at this index,
 * then reports the same index and value through onCollapsedStateChanged. The arrow icon and the
 * stored flag both come from the collapsed argument, so the caller must pass the current value
 * back in after each change.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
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

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.themes.QuabeVioTheme

import unnamed.CollectionEntry
import unnamed.addSpacer

/**
 * Header of a track collection; clicking it toggles the collapsed state.
 */
@Composable
fun LazyItemScope.CollectionItemContent(
    onCollapsedStateChanged: (Int, Boolean) -> Unit,
    index: Int,
    collapsed: Boolean,
    collapsedState: SnapshotStateList<Boolean>,
    trackCollection: CollectionEntry,
) {
    // Keyed on every value the lambda captures, so a new lambda is built once collapsed changes; a
    // lambda kept from before would go on writing the same flag.
    val onClick = remember(
        onCollapsedStateChanged,
        index,
        collapsed,
        collapsedState,
    ) {
        {
            // collapsedState needs an entry at index, or this assignment throws. The list is
            // updated before the callback runs, so a callback that reads it already sees the new
            // value.
            collapsedState[index] = !collapsed
            onCollapsedStateChanged(index, !collapsed)
        }
    }



    Column(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Dividers above and below frame the tinted title row.
        OTHorizontalDivider()
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(color = QuabeVioTheme.colors.otTertiaryBackground)
                .padding(horizontal = 16.dp, vertical = 3.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The !! throws if the collection entry has no "title" value.
            Text(
                text = trackCollection.GetString("title")!!,
                modifier = Modifier.weight(1F),
                color = QuabeVioTheme.colors.otBlackOrWhite8A,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            addSpacer(4f, Modifier)
            // ExpandMore is shown while collapsed and ExpandLess while expanded, so the arrow
            // flips on each tap.
            Icon(
                imageVector = if (collapsed) Icons.Filled.ExpandMore
                else Icons.Filled.ExpandLess,
                contentDescription = null,
                tint = QuabeVioTheme.colors.otBlackOrWhite8A
            )
        }
        OTHorizontalDivider()
    }
}
