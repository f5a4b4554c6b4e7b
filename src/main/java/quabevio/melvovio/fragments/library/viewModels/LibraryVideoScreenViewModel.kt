/*
 * Builds the screen state for one video product and keeps the per-collection collapsed flags
 * across screen instances. The properties initialise in declaration order, each reading the ones
 * above it: the product, its opened video file, and then either its track collections or its plain
 * tracks, never both. The collapsed flags come from preferences keyed by product id, and onCleared
 * writes them back. The state also carries two callbacks: one posts an open-video event on the
 * library bus, and one writes collapse toggles into the shared flag list.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.navigate.LibraryOpenVideo
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.libraryRepo.VideoScreenRepo
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.stateModels.LibraryVideoScreenStateModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import unnamed.CollectionEntry
import unnamed.CollectionsDao
import unnamed.LibraryProduct
import unnamed.VideoTrackRecord

/**
 *
 * @param productId Long
 * @param isGrid Boolean
 * @param libraryViewMode LibraryViewModeEnum
 * @property vidDoc LibraryProduct?
 * @property vidContext CollectionsDao?
 * @property trackCollections List<CollectionEntry>
 * @property tracks List<VideoTrackRecord>
 * @property initialCollapsedState MutableList<Boolean>
 * @property _videoScreenStateModel MutableStateFlow<LibraryVideoScreenStateModel>
 * @property videoScreenStateModel StateFlow<LibraryVideoScreenStateModel>
 */
class LibraryVideoScreenViewModel(
    private val productId: Long,
    isGrid: Boolean,
    libraryViewMode: LibraryViewModeEnum,
) : ViewModel() {

    // Computed first ==============================================================================
    private val vidDoc: LibraryProduct? = VideoScreenRepo.getVideoDocument(productId = productId)
    /**
     * Stays null when the product lookup returns null, so that every later property falls back to
     * an empty list.
     */
    private val vidContext: CollectionsDao? = vidDoc?.run { vidDoc.library.openVideoFile(vidDoc.GetObjectId()) }
    /**
     * Loaded only when the file reports collections, and null entries are dropped, so its size
     * counts only non-null collections.
     */
    private val trackCollections: List<CollectionEntry> =
        if (vidContext != null && vidContext.hasAnyCollections()) VideoScreenRepo.getTrackCollections(vidContext = vidContext).filterNotNull()
        else emptyList()
    /**
     * Loaded only when the file has no collections, which makes it the reverse of
     * trackCollections; a missing file leaves both lists empty.
     */
    private val tracks: List<VideoTrackRecord> =
        if (vidContext != null && !vidContext.hasAnyCollections()) VideoScreenRepo.getTracks(vidContext = vidContext)
        else emptyList()
    /**
     * Saved flags are used as stored, without matching them to the collection count; when nothing
     * is saved, three collections give [false, false, false]. toMutableList gives this model its
     * own list, which the toggle callback edits in place and onCleared persists. Because the
     * callback ignores any index at or past the list size, a saved list of size 2 drops a toggle
     * at index 3.
     */
    private val initialCollapsedState: MutableList<Boolean> =
        if (vidContext != null && vidContext.hasAnyCollections())
            (LibraryPreferences.LIBRARY_VIDEO_SCREEN_TRACK_COLLECTIONS_COLLAPSED_STATE.getListOfBooleanForLong(
                context = QuabeVioApplication.getInstance(),
                productId = productId
            ) ?: MutableList(size = trackCollections.size) { false }).toMutableList()
        else mutableListOf()

    // MAIN UI STATE ===============================================================================
    private val _videoScreenStateModel: MutableStateFlow<LibraryVideoScreenStateModel> = MutableStateFlow(
        value = LibraryVideoScreenStateModel(
            productId = productId,
            vidDoc = vidDoc,
            trackCollections = trackCollections,
            initialCollapsedState = initialCollapsedState,
            tracks = tracks,
            hasCollections = vidContext?.hasAnyCollections() ?: false,
            isGrid = isGrid,
            libraryViewModeEnum = libraryViewMode,

            /// ON PLAY VIDEO REFERENCE
            onPlayVideo = ::onPlayVideo,

            /// TRACK COLLECTION TOGGLE ↓↓↓↓↓
            /// TRACK COLLECTION TOGGLED STATE listener
            onCollapsedStateChange = { index: Int, toggledState: Boolean ->
                // checks within range
                if (index < initialCollapsedState.size)
                    initialCollapsedState[index] = toggledState
            },
        )
    )

    /**
     * Read-only view for the UI. Toggling collapse edits initialCollapsedState directly and emits
     * no new state.
     */
    val videoScreenStateModel: StateFlow<LibraryVideoScreenStateModel> = _videoScreenStateModel.asStateFlow()

    /**
     * Builds the event from the track's product id, object id and "url" string. The safe call
     * means nothing is posted when no default bus is returned.
     */
    private fun onPlayVideo(otVideoTrack: VideoTrackRecord) {
        LibraryEventBus.getDefault()?.post(LibraryOpenVideo(
            videoProductId = otVideoTrack.GetProductId(),
            trackId = otVideoTrack.GetObjectId(),
            url = otVideoTrack.GetString("url")
        ))
    }

    /**
     *
     * @param trackCollections List<CollectionEntry>?
     * @param tracks List<VideoTrackRecord>?
     */
    private fun updateVideoStateModel(
        trackCollections: List<CollectionEntry>? = null,
        tracks: List<VideoTrackRecord>? = null,
    ) {
        // Replaces the state atomically; a null argument keeps the previous list, so either list
        // can be updated alone.
        _videoScreenStateModel.update { oldTrackModel ->
            oldTrackModel.copy(
                trackCollections = trackCollections ?: oldTrackModel.trackCollections,
                tracks = tracks ?: oldTrackModel.tracks,
            )
        }
    }
    /**
     * Persists the flags under this product id, so the next model for the same product restores
     * them at initialCollapsedState; a product without collections stores an empty list.
     */
    override fun onCleared() {
        // SAVE CURRENT TOGGLED STATE TO PREFERENCES
        LibraryPreferences.LIBRARY_VIDEO_SCREEN_TRACK_COLLECTIONS_COLLAPSED_STATE.setListOfBooleanForLong(
            context = QuabeVioApplication.getInstance(),
            productId = productId,
            map = initialCollapsedState
        )
    }
}
