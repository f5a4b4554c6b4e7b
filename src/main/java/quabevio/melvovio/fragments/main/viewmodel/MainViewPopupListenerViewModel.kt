/*
 * Holds the show and hide state of a popup over the main view, driven by events from
 * MainViewPopupRepo's bus. A coroutine started at construction filters the bus for open and close
 * events. An open event either shows the popup with the event as its data or, if the popup is
 * already shown, navigates the stored NavHostController to the event's starting route. The popup
 * closes on a CloseMainPopupView event or through the state's onDismissPopup callback, and both
 * paths clear MainViewBackHandler.inPopup. All state changes merge into one StateFlow through
 * updateListenerStateModel.
 */
package quabevio.melvovio.fragments.main.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.main.data.CloseMainPopupView
import quabevio.melvovio.fragments.main.data.IOpenMainViewPopup
import quabevio.melvovio.fragments.main.data.IOpenMainViewPopupEvents
import quabevio.melvovio.fragments.main.data.IOpenMainViewPopupWithTarget
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.main.util.MainViewBackHandler
import quabevio.melvovio.fragments.reader.models.dataModels.MainViewPopupListenerStateModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update

@StabilityInferred(parameters = 0)
class MainViewPopupListenerViewModel : ViewModel() {
    /**
     * Set only by the state's onUpdateNavController callback; while it is null, an open event for
     * an already shown popup navigates nowhere.
     */
    private var navController: NavHostController? = null

    /**
     * The callbacks live inside the state so the UI can call back into this class. Because
     * updateListenerStateModel keeps current values for null arguments, onDismissPopup changes
     * only showPopup and leaves data and the window id as they were.
     */
    private val _popupListenerStateModel = MutableStateFlow(
        MainViewPopupListenerStateModel(
            showPopup = false,
            data = null,
            launchedFromWindowId = -1,
            onDismissPopup = {
                // When closing popup, clean up the WebView data for window 3
                BibleWebViewRepo.cleanupWebViewDataForWindow(3)
                updateListenerStateModel(showPopup = false)
                // Update MainViewBackHandler to reset popup state
                MainViewBackHandler.inPopup = false
            },
            onUpdateNavController = { newNavController ->
                navController = newNavController
            }
        )
    )
    val popupListenerStateModel: StateFlow<MainViewPopupListenerStateModel> =
        _popupListenerStateModel.asStateFlow()

    init {
        listenForPopupEvents()
    }

    private fun listenForPopupEvents() {
        // collectLatest cancels the handling of one event if a newer event arrives first, for
        // example while a navigation is still waiting for the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            MainViewPopupRepo.popupMainViewEventBus
                .filter { event ->
                    // Process popup events and close events
                    event is IOpenMainViewPopupWithTarget || 
                    event is IOpenMainViewPopup || 
                    event is CloseMainPopupView
                }
                .collectLatest { event ->
                    when (event) {
                        is CloseMainPopupView -> {
                            // Only showPopup actually changes here, because null arguments mean
                            // "keep current"; data and launchedFromWindowId stay as they were.
                            updateListenerStateModel(
                                showPopup = false,
                                data = null,
                                launchedFromWindowId = null,
                            )
                            // Reset the popup state in MainViewBackHandler as well
                            MainViewBackHandler.inPopup = false
                        }

                        is IOpenMainViewPopup -> {
                            // Update MainViewBackHandler to track popup state
                            MainViewBackHandler.inPopup = true
                            // When the popup is already open, data and launchedFromWindowId are
                            // not replaced; only the route inside the popup changes. Navigation is
                            // switched to the main thread because NavController must be used
                            // there.
                            if (_popupListenerStateModel.value.showPopup) {
                                // if popup already showing, handle navigation for switching views in the popup
                                // using the new route passed in the event
                                withContext(Dispatchers.Main) {
                                    navController?.navigate(event.startingRoute)
                                }
                            } else {
                                updateListenerStateModel(
                                    showPopup = true,
                                    data = event,
                                    launchedFromWindowId = event.launchedFromWindowId
                                )
                            }
                        }
                    }
                }
        }
    }

    /**
     * A null argument keeps the current field, so no field can be reset to null this way. For
     * example, calling it with showPopup = false on (true, event, 2) gives (false, event, 2).
     */
    private fun updateListenerStateModel(
        showPopup: Boolean? = null,
        data: Any? = null,
        launchedFromWindowId: Int? = null
    ) {
        // update retries its copy if another writer changed the value in between, so calls from
        // the IO collector and the dismiss callback do not overwrite each other's changes.
        _popupListenerStateModel.update { currentState ->
            currentState.copy(
                showPopup = showPopup ?: currentState.showPopup,
                data = data ?: currentState.data,
                launchedFromWindowId = launchedFromWindowId ?: currentState.launchedFromWindowId
            )
        }
    }
}
