/*
 * Shows which volumes are locked into one subscription and how many selection slots remain,
 * exposed as a StateFlow of LibrarySubscriptionVolumesStateModel. reload posts a request for the
 * subscription and parses its current selections into library items from LibraryItemsCache. It
 * then writes those items and the open slot count through updateStateModel, which every state
 * change goes through. Reloads start at construction, on resume and on certain library change
 * events from the notification listener.
 */
package quabevio.melvovio.fragments.library.viewModels

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.library.libraryRepo.LibraryCoreNotificationListener
import quabevio.melvovio.fragments.library.libraryRepo.LibraryItemsCache
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumesStateModel
import quabevio.melvovio.logging.CoreLogger
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.MelvoVioAuthHeaders
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.HttpResponse
import unnamed.JsonObjectWrapper
import unnamed.LibraryChangedEventArgs
import unnamed.ObjectArray
import unnamed.SubscriptionInfo
import unnamed.SubscriptionRecord
import unnamed.Subscription2
import unnamed.UrlBuilder2

class SubscriptionVolumesViewModel(val productId: Long) : ViewModel(), DefaultLifecycleObserver {
    /**
     * Forwards library change events to onLibraryChangeEvent within viewModelScope; it is
     * registered in init and unregistered in onCleared.
     */
    private val libraryCoreNotificationListener: LibraryCoreNotificationListener = LibraryCoreNotificationListener(
        libraryChangeEvent = this::onLibraryChangeEvent,
        scope = viewModelScope,
        dispatcher = Dispatchers.IO
    )

    /**
     * The first record whose billing id matches productId, or null when there is none or it is not
     * a SubscriptionRecord; it is read once at construction, so later library fetches do not
     * replace it.
     */
    internal val librarySub: SubscriptionRecord? = SubscriptionRecord.forBillingId(
        productId,
        otLibrary.getInstance()
    ).firstOrNull() as? SubscriptionRecord

    /**
     * Starts out loading, with no volumes and zero open slots; the grid flag and view mode are
     * read once from preferences, and no later update changes them or librarySub.
     */
    private val _volumesStateModel: MutableStateFlow<LibrarySubscriptionVolumesStateModel> =
        MutableStateFlow(
            LibrarySubscriptionVolumesStateModel(
                librarySub = librarySub,
                volumesLockedIn = emptyList(),
                openSlots = 0,
                loading = true,
                subExpired = false,
                isGrid = LibraryPreferences.LIBRARY_IS_GRID.getBoolean(QuabeVioApplication.getInstance()),
                libraryViewMode = LibraryViewModeEnum.getFromId(LibraryPreferences.LIBRARY_VIEW_MODE.getInt(QuabeVioApplication.getInstance()))
            ) {
                /* Expired subscription: fetch the library again, then check whether the subscription is still valid */
                updateStateModel(
                    isLoading = true
                )
                otLibrary.getInstance()
                    .fetchLibrary(
                        true,
                        "SubscriptionVolumesVM-ExpiredReadyForNewSelection"
                    ) { _ ->
                        val sub: SubscriptionInfo? = SubscriptionRecord.forBillingId(productId, otLibrary.getInstance()).firstOrNull() as SubscriptionInfo?

                        val isValidLog = sub?.IsValid()
                        Log.d("sv_debug", "sub: $sub  // isValid: $isValidLog"  )

                        // A missing record and an invalid record are both treated as expired. A
                        // valid record only clears loading.
                        if(sub == null || (sub is SubscriptionRecord && !sub.IsValid())){
                            updateStateModel(isLoading = false, subExpired = true)
                        } else {
                            updateStateModel(isLoading = false)
                        }
                    }
            }
        )

    val volumesStateModel: StateFlow<LibrarySubscriptionVolumesStateModel> =
        _volumesStateModel.asStateFlow()


    internal fun onLibraryChangeEvent(eventArgs: LibraryChangedEventArgs) {
        // only these library change event codes trigger a reload
        when (eventArgs.changeType) {
            28,
            29,
            31 -> reload()
            else -> return
        }
    }

    /**
     * Runs after every property initializer above, so the state flow already exists when reload
     * writes to it.
     */
    init {
        libraryCoreNotificationListener.registerForNotifications()
        reload()
    }

    /**
     * Marks the state as loading at once, then makes the network request on the IO dispatcher; the
     * state is written again from the response callback.
     */
    private fun reload() {
        updateStateModel(isLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            MelvoVioAuthHeaders(
                HttpMethod.POST,
                UrlBuilder2.getSubscriptionUrl(
                    librarySub?.GetObjectId() ?: -1L
                ),
                1
            ).also { apiRequest ->
                apiRequest.applyRequest(FormBodyBuilder(true))
                // Any exception while reading or parsing the response, including a response that
                // is not an HttpResponse, lands in the catch, which clears loading but keeps the
                // previous volumes and slot count.
                ApiClient().enqueue(apiRequest) { response ->
                    try {
                        val responseJson = JsonObjectWrapper( JSONObject((response as HttpResponse).readString()))
                        val subJo = responseJson.getObject("subscription")
                        val sub = Subscription2.parse(subJo)
                        val volumesLockedIn: ObjectArray? = sub.currentSelections
                        val libraryItems = mutableListOf<ILibraryItem>()
                        if (volumesLockedIn != null) {
                            volumesLockedIn.forEach { volId ->
                                (volId as Long)
                                var libItem: ILibraryItem? = LibraryItemsCache.getLibraryItem(volId)
                                // A cache miss builds the item from the product id and caches it;
                                // ids for which no item can be made are left out of the list, but
                                // they still count against the slots below.
                                libItem = libItem ?: LibraryItemsCache.createLibraryItemFromProductIdAndAddToCache(volId)
                                if (libItem != null) {
                                    libraryItems.add(libItem)
                                }
                            }
                        }
                        val totalSlots = sub.selectionSlotCount
                        // slots left after the volumes already locked in
                        val openSlots = totalSlots - (volumesLockedIn?.length ?: 0)
                        updateStateModel(isLoading = false, volumeItems = libraryItems, openSlots = openSlots)
                    } catch (e: Exception) {
                        updateStateModel(isLoading = false)
                        CoreLogger.LogMessage("error trying to get products locked in: ${e.message}", "SUB", 4)
                    }
                }
            }
        }
    }

    /**
     * Null arguments keep the current value, so callers pass only what changed; update applies the
     * copy atomically and retries on a concurrent change, so writes from the response and fetch
     * callbacks don't drop each other's fields.
     */
    private fun updateStateModel(
        isLoading: Boolean? = null,
        volumeItems: List<ILibraryItem>? = null,
        openSlots: Long? = null,
        subExpired: Boolean? = null
    ) {
        _volumesStateModel.update { state ->
            state.copy(
                volumesLockedIn = (volumeItems ?: state.volumesLockedIn),
                openSlots = (openSlots ?: state.openSlots),
                loading = (isLoading ?: state.loading),
                subExpired = (subExpired ?: state.subExpired)
            )
        }
    }

    public override fun onCleared() {
        // Stops further change events from calling reload once the view model is gone.
        libraryCoreNotificationListener.unregisterAndClearBridge()
    }

    override fun onResume(owner: LifecycleOwner) {
        // Refreshes the volumes each time the observed owner resumes, on top of the reload done at
        // construction.
        reload()
    }
}
