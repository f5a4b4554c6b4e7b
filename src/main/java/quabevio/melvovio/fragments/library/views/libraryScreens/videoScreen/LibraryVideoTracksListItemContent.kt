/*
 * Renders one row of the video list: the track at the index in items, with a click handler bound
 * to that track. Every row except the last is followed by an indented divider. The last-row test
 * uses the last index of tracks, not of items.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.VideoTrackRecord

/**
 * List item content for video tracks.
 */
class LibraryVideoTracksListItemContent(
    private val items: List<VideoTrackRecord>,
    private val tracks: List<VideoTrackRecord>,
    private val onPlayVideo: (VideoTrackRecord) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val otVideo = items[index]
        LibraryVideoTrackItemList(otVideo, LibraryVideoTrackPlayClick(onPlayVideo, otVideo))
        // With three tracks, indices 0 and 1 get a divider and index 2 does not.
        if (index != tracks.lastIndex) {
            OTHorizontalDivider(Modifier.fillMaxWidth().absolutePadding(left = 83.dp, top = 3.dp, bottom = 3.dp), QuabeVioTheme.colors.otDrawerDivider)
        }
    }
}
