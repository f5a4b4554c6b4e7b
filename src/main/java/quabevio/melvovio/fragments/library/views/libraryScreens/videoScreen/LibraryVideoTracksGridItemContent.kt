package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import unnamed.TrackRecord2

/**
 * Grid item content for video tracks.
 */
class LibraryVideoTracksGridItemContent(
    private val items: List<TrackRecord2>,
    private val itemWidth: Float,
    private val libraryViewMode: LibraryViewModeEnum,
    private val onPlayVideo: (TrackRecord2) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // itemWidth is read as dp when wrapped in Dp below.
        val otVideo = items[index]
        LibraryVideoTrackItemGrid(
            otVideo,
            Dp(itemWidth),
            libraryViewMode,
            LibraryVideoTrackPlayClick(onPlayVideo, otVideo),
        )
    }
}
