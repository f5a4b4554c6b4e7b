package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.common.OTHorizontalDivider

import unnamed.VideoTrackRecord

/**
 * Composable for each video item.
 * A divider is added as long as the item is not the last one in the tracks list.
 */
@Composable
fun LazyItemScope.TrackItemSlot(
    index: Int,
    items: List<VideoTrackRecord>,
    tracksList: List<VideoTrackRecord>,
    onPlayVideo: (VideoTrackRecord) -> Unit,
) {
    // Index must be valid for items, since the item is read by position.
    val item = items[index]
    LibraryVideoTrackItemList(
        track = item,
        onPlayVideo = { onPlayVideo(item) },
    )

    // The divider is skipped only for the last index of tracksList, not items, so both lists must
    // line up for the last row to lack a divider.
    if (index != tracksList.lastIndex) {
        // The 83 dp left inset starts the divider past the leading part of the row.
        OTHorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .absolutePadding(
                    top = 3.dp,
                    bottom = 3.dp,
                    left = 83.dp,
                    right = 0.dp
                )
        )
    }
}
