/*
 * Runs the search screen for one video product's tracks: the track list is loaded once at
 * construction, then typed text flows through a state flow into a coroutine that filters by title
 * and publishes the results with a loading flag. The published state model carries the text flow
 * and two callbacks, so the UI reads state and reports edits and play requests through the same
 * object. Playing a track posts an open-video event on the library event bus.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.navigate.LibraryOpenVideo
import quabevio.melvovio.fragments.library.libraryRepo.VideoScreenRepo
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.stateModels.LibraryVideoSearchScreenStateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.VideoTrackRecord

class LibraryVideoSearchScreenViewModel(productId: Long, isGrid: Boolean, libraryViewMode: LibraryViewModeEnum): ViewModel() {

    private val vidDoc = VideoScreenRepo.getVideoDocument(productId)
    /**
     * vidContext is null when no document is found for productId, and it is passed to getTracks as
     * it is.
     */
    private val vidContext = vidDoc?.let { prodDoc -> prodDoc.library.openVideoFile(prodDoc.GetObjectId()) }
    internal val allTracks = VideoScreenRepo.getTracks(vidContext)
    private val _searchText = MutableStateFlow("")
    /**
     * The callbacks are bound method references, so the UI calls back into this view model through
     * the state object.
     */
    private val _searchStateModel = MutableStateFlow(
        LibraryVideoSearchScreenStateModel(
            searchText = _searchText.asStateFlow(),
            tracks = emptyList(),
            loading = false,
            isGrid,
            libraryViewMode,
            onSearchTextChanged = ::onSearchTextChanged,
            onPlayVideo = ::onPlayVideo
        )
    )
    val searchStateModel: StateFlow<LibraryVideoSearchScreenStateModel> = _searchStateModel.asStateFlow()

    init {
        collectSearchTextChanged()
    }

    private fun collectSearchTextChanged() {
        // Collects for as long as viewModelScope lives; the initial empty text arrives first and,
        // being blank, changes nothing.
        viewModelScope.launch(Dispatchers.IO) {
            // Blank search text leaves the current results untouched
            _searchText.collectLatest { searchText ->
                if(searchText.isNotBlank()){
                    // loading is set before filtering and cleared in the same update that stores
                    // the results.
                    updateSearchStateModel(loading = true)
                    val filteredTracks = getTracksForSearchTerm(searchText, allTracks)
                    updateSearchStateModel(tracks = filteredTracks, loading = false)
                }
            }
        }
    }


    /**
     * Keeps input order and matches a case-insensitive substring of each title, skipping tracks
     * with a null title; for example "cat" keeps "Concatenate" and "CAT video" but not "Dog".
     */
    internal fun getTracksForSearchTerm(searchText: String, tracks: List<VideoTrackRecord>):List<VideoTrackRecord>{
        val filteredTracks = mutableListOf<VideoTrackRecord>()
        tracks.forEach {track ->
            val title = track.GetString("title")
            if(title?.contains(searchText, ignoreCase = true) == true){
                filteredTracks += track
            }
        }
        return filteredTracks
    }

    internal fun onPlayVideo(otVideoTrack: VideoTrackRecord){
        // The safe call means nothing is posted when getDefault returns null.
        LibraryEventBus.getDefault()?.post(
            LibraryOpenVideo(
                videoProductId = otVideoTrack.GetProductId(),
                trackId = otVideoTrack.GetObjectId(),
                url = otVideoTrack.GetString("url")
            )
        )
    }

    internal fun onSearchTextChanged(newText: String){
        // StateFlow ignores a value equal to the current one, so entering the same text again
        // starts no new search.
        _searchText.value = newText
    }


    /**
     * A null argument keeps that field's current value; update retries the lambda if another
     * writer changed the state in between.
     */
    internal fun updateSearchStateModel(tracks: List<VideoTrackRecord>? = null, loading: Boolean? = null){
        _searchStateModel.update { current ->
            var updated = current
            updated = updated.copy(
                tracks = tracks ?: updated.tracks,
                loading = loading ?: updated.loading
            )
            updated
        }
    }

}
