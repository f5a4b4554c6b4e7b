/*
 * Immutable state for the video search screen: tracks, loading and layout flags to render, plus
 * callbacks that send query edits and play requests back.
 */
package quabevio.melvovio.fragments.library.stateModels

import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import kotlinx.coroutines.flow.StateFlow
import unnamed.VideoTrackRecord

data class LibraryVideoSearchScreenStateModel(
  val searchText: StateFlow<String>,
  val tracks: List<VideoTrackRecord>,
  val loading: Boolean,
  val isGrid: Boolean,
  val libraryViewMode: LibraryViewModeEnum,
  val onSearchTextChanged: (String) -> Unit,
  val onPlayVideo: (VideoTrackRecord) -> Unit
)
