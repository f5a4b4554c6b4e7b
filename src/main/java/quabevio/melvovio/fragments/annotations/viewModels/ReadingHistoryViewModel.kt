/*
 * Builds the reading-history state for one window and keeps it current. A single StateFlow holds
 * history items grouped under string keys, the selected tab, and UI callbacks that switch tabs,
 * download a document's missing products, open a history location, or clear the window's history.
 * Data is loaded on the IO dispatcher at construction, again after each tab change, and whenever
 * the core posts "HistoryEventsChanged". When cleared, it posts the stored sort flag to the drawer
 * and stops listening.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.fragments.annotations.events.AnnotationsEventBus
import quabevio.melvovio.fragments.annotations.events.CloseAnnotations
import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryItem
import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryTabsEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.ReadingHistoryStateModel
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.ReadingHistoryRepo
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent
import quabevio.melvovio.fragments.drawer.events.DrawerSubListQuerySet
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.AppNavigator
import unnamed.ComparableObject
import unnamed.DownloadManager2
import unnamed.ReadingHistoryList

class ReadingHistoryViewModel(val windowId: Int) : ViewModel(), OTBridgeableObject {
    /**
     * Notification registrations go through this bridge, and onCleared removes each one it added.
     */
    private val coreBridge = OTBridgeObject(this)
    override fun getCoreBridge(): OTBridgeObject = coreBridge
    /**
     * The same list drives both registration and unregistration, so the two always stay paired.
     */
    private val coreNotifications = listOf("HistoryEventsChanged")

    /**
     * This one controller, bound to this window's id, is reused by every reload.
     */
    private val fetchController = ReadingHistoryList( windowId.toLong(), AppNavigator.getInstance())

    /**
     * The callbacks capture this view model but run only after construction finishes, so the flow
     * they update already exists.
     */
    private val _readingHistoryStateModel = MutableStateFlow(
        ReadingHistoryStateModel(
            emptyMap(),
            ReadingHistoryTabsEnum.getAnnotationOverviewTabForHistoryFetchSort(ReadingHistoryRepo.getHistorySortFlag()),
            updateCurrentTab = { newTab: ReadingHistoryTabsEnum ->
                ReadingHistoryRepo.setHistorySortFlag(newTab.historyFetchSort.toInt())
                updateHistoryStateModel(currentTab = newTab)
                reloadData()
            },
            onDownloadDoc = { readingHistory: ReadingHistoryItem ->
                readingHistory.associatedDoc?.also { doc ->
                    AnnotationsRepo.getUndownloadedProductIds(doc).also { productIds ->
                        DownloadManager2.getInstance().downloadProducts(productIds, true)
                    }
                }
            },
            onGoToReadingHistoryEvent = { readingHistory: ReadingHistoryItem ->
                readingHistory.associatedDoc?.also { doc ->
                    BibleWebViewRepo.openDocumentInMainWebView(doc, readingHistory.otHistory.GetLocation())
                    // This runs only when the item has an associated document; it closes the
                    // drawer after the document opens.
                    UXEventBus.getDefault().post(CloseDrawerEvent())
                    // If no default annotations bus exists, the safe call skips this post.
                    AnnotationsEventBus.getDefault()?.post(CloseAnnotations())
                }

            },
            clearReadingHistory = { AppNavigator.getInstance().clearHistoryEvents(windowId.toLong()) }
        )
    )
    val readingHistoryStateModel: StateFlow<ReadingHistoryStateModel> = _readingHistoryStateModel.asStateFlow()

    /**
     * Property initializers run before this block, so the flow and fetchController are ready when
     * the first reload starts.
     */
    init {
        reloadData()
        registerForCoreNotifications()
    }

    private fun registerForCoreNotifications() {
        coreNotifications.forEach {
            coreBridge.RegisterForNotification(it)
        }
    }

    /**
     * Each call starts a new coroutine on the IO dispatcher; it is cancelled with viewModelScope
     * when the view model is cleared.
     */
    private fun reloadData() {
        viewModelScope.launch(Dispatchers.IO) {
            // The history is grouped into a map from string keys to item lists.
            val itemsToDisplay = ReadingHistoryRepo.groupHistory(fetchController)
            // Only the history map changes here, and the selected tab is kept.
            updateHistoryStateModel(itemsToDisplay)
        }
    }

    private fun unregisterForCoreNotifications() {
        coreNotifications.forEach {
            coreBridge.UnregisterForNotification(it)
        }
    }

    /**
     * A null argument keeps the current value. For example, passing only currentTab leaves
     * readingHistory unchanged.
     */
    private fun updateHistoryStateModel(
        readingHistory: Map<String, List<ReadingHistoryItem>>? = null,
        currentTab: ReadingHistoryTabsEnum? = null
    ) {
        // The update is applied atomically, so calls from the IO coroutine and from UI callbacks
        // do not overwrite each other.
        _readingHistoryStateModel.update {
            it.copy(
                readingHistory = readingHistory ?: it.readingHistory,
                currentTab = currentTab ?: it.currentTab
            )
        }
    }

    override fun HandleNotification(
        sender: ComparableObject?,
        notificationName: String?,
        notificationData: ComparableObject?
    ) {
        // Other notification names are ignored. Clearing the history does not reload here
        // directly; the reload comes from this branch.
        when(notificationName) {
            "HistoryEventsChanged" -> reloadData()
        }
    }


    /**
     * Posts the current sort flag so the drawer's history sub-list matches the last chosen tab,
     * with no tag, category or highlighter filter.
     */
    public override fun onCleared() {
        UXEventBus.getDefault().post(
            DrawerSubListQuerySet(
                DrawerItemsEnum.HISTORY,
                ReadingHistoryRepo.getHistorySortFlag().toInt(),
                tagId = null,
                categoryId = null,
                highlighterId = null
            )
        )
        // Unregistering last means no later notification can start a reload on a cleared view
        // model.
        unregisterForCoreNotifications()
    }
}
