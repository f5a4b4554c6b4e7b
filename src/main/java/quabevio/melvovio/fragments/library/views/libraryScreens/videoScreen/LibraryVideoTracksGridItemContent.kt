/*
 * Renders one video grid cell per index by looking up the track in items and drawing it at the
 * stored width and view mode. Each cell gets its own click handler bound to that track, so tapping
 * passes it to onPlayVideo.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import unnamed.VideoTrackRecord

/**
 * Grid item content for video tracks.
 */
class LibraryVideoTracksGridItemContent(
    private val items: List<VideoTrackRecord>,
    private val itemWidth: Float,
    private val libraryViewMode: LibraryViewModeEnum,
    private val onPlayVideo: (VideoTrackRecord) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val otVideo = items[index]
        // itemWidth is wrapped as Dp directly, so 120f gives a 120.dp wide cell.
        LibraryVideoTrackItemGrid(
            otVideo,
            Dp(itemWidth),
            libraryViewMode,
            LibraryVideoTrackPlayClick(onPlayVideo, otVideo),
        )
    }
}
