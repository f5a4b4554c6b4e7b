package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import unnamed.VideoTrackRecord

internal class LibraryVideoTrackItemsComposable(
  private val items: List<Any?>,
  private val itemWidth: Float,
  private val libraryViewMode: LibraryViewModeEnum,
  private val onPlayVideo: (VideoTrackRecord) -> Unit) {
  @Composable
  public fun invoke(scope: LazyGridItemScope, index: Int) {
    // The cast throws unless every item at an index given here is a VideoTrackRecord; headers must be
    // laid out through a different content function.
    val videoTrack = items.get(index) as VideoTrackRecord
    LibraryVideoTrackItemGrid(
          track = videoTrack,
          itemWidth = this.itemWidth.dp,
          libraryViewMode = this.libraryViewMode,
          onPlayVideo = PlayVideoAction(this.onPlayVideo, videoTrack)
      )
  }
}
