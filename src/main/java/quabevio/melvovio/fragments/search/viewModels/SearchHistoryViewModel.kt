/*
 * Loads saved search history on an IO thread into a state flow, with loading true while it
 * fetches. The state model carries two callbacks. Selecting an event stamps it with the current
 * time and writes its search text and filter into the settings data store. Clearing empties the
 * shown list and then deletes the history in the repo.
 */
package quabevio.melvovio.fragments.search.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.search.repo.SearchBookContentRepo
import quabevio.melvovio.fragments.search.stateModels.SearchHistoryStateModel
import core.otFoundation.device.otDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import unnamed.SearchEventRecord
import unnamed.SettingsManager

class SearchHistoryViewModel : ViewModel(){
    private val repo: SearchBookContentRepo = SearchBookContentRepo()

    /**
     * The clear callback empties the list in the state first, so the UI shows no history before
     * repo.deleteSearchHistory is called.
     */
    private val _historyStateModel = MutableStateFlow(SearchHistoryStateModel( false, emptyList(), ::onSearchEventSelected, {
        updateStateModel(searchEvents = emptyList())
        repo.deleteSearchHistory()
    }))
    val historyStateModel=_historyStateModel.asStateFlow()

    init {
        //load saved search history
        viewModelScope.launch( Dispatchers.IO) {
            updateStateModel( true )

            val events = repo.getSearchHistory()

            // Loading is cleared and the events are set in one atomic update, so no state shows
            // loading finished with the old list.
            updateStateModel( false, events)
        }
    }

    internal fun onSearchEventSelected(searchEvent: SearchEventRecord ){
        // The selected event's timestamp column is set to the current time.
        searchEvent.putDoubleAtColumnNamed("timestamp", otDevice.getInstance().getCurrentTime().toDouble())

        val store = SettingsManager.getInstance().dataStore
        val displayText = searchEvent.getStringAtColumnNamed("display_string").value
        val text = searchEvent.getStringAtColumnNamed("search_string").value

        // The store's name becomes the event's search_string, and its object becomes the filter
        // that findFilter returns for the event.
        with(store){
            name = text
            setObject(searchEvent.findFilter() )
        }
        SettingsManager.getInstance().dataStore
    }

    /**
     * A null argument keeps the current value, so a call can change loading or the events without
     * touching the other.
     */
    private fun updateStateModel( loading: Boolean? = null, searchEvents: List<SearchEventRecord>? = null ) {
        _historyStateModel.update { currentState ->
            currentState.copy(
                loading = loading ?: currentState.loading,
                searchEvents = searchEvents ?:  currentState.searchEvents,
            )
        }
    }
}
