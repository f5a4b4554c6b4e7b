/*
 * Backs the annotation overview screen for one annotation type and category, exposing its state as
 * two StateFlows: the overview model and the floating action button model. The overview model
 * carries lambdas and method references back into this view model, so the UI drives loading,
 * sorting, searching, selection and deletion through it. reloadData builds the list on an IO
 * coroutine and eagerly loads the first batch of lazy items. The load-more handlers then load
 * further items as the list scrolls, and both paths advance the shared startIndexToLoad. Listeners
 * are registered in onResume, which also reloads, and unregistered in onPause; onCleared posts the
 * final sort and filters to the drawer.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.events.DismissSoftKeyboardEvent
import quabevio.melvovio.fragments.annotations.events.AnnotationsEventBus
import quabevio.melvovio.fragments.annotations.events.CloseAnnotations
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum.BOOKMARKS
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum.HIGHLIGHTS
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum.NOTES
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum.RIBBONS
import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationsFABStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationsFABStatesEnum
import quabevio.melvovio.fragments.annotations.repo.AnnotationCoreNotificationListener
import quabevio.melvovio.fragments.annotations.repo.AnnotationPreferences
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.CategoryRepo
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent
import quabevio.melvovio.fragments.drawer.events.DrawerSubListQuerySet
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.sync.repos.SyncCoreNotificationListener
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.NavUtils

import com.google.common.primitives.Ints

import org.greenrobot.eventbus.EventBus

import unnamed.Annotation
import unnamed.DownloadManager2

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * annotationTypeId picks the enum and is also passed to the repositories as an Int; a categoryId
 * of -1 is sent to the annotation query as null.
 */
class AnnotationsOverviewViewModel(
    val filterByTag: Long?,
    val filterByHighlighterId: Long?,
    val annotationTypeId: Long,
    val categoryId: Long,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Index of the first lazy item not yet loaded, shared by the annotation and ribbon paths;
     * reloadData sets it for whichever list it builds, and load-more requests below it do nothing.
     */
    private var startIndexToLoad: Int = 0
    /**
     * Fixed for the view model's lifetime; it decides whether reloadData fills annotations and
     * categories or ribbons.
     */
    private val _annotationTypeEnum: AnnotationTypeEnum = AnnotationTypeEnum.getAnnotationTypeEnumFromCoreEnum(annotationTypeId)
    /**
     * Serialises the load-more coroutines so two scroll callbacks cannot load overlapping ranges
     * or race on startIndexToLoad.
     */
    private val justInTimeLoadingMutex: Mutex = Mutex()
    /**
     * Extra items loaded past the requested index, so the next rows are ready before they scroll
     * in.
     */
    private val bufferLoadSize = 5
    /**
     * Minimum size of the eager first batch in reloadData, capped by the list size.
     */
    private val maxInitialBatchLoad = 50
    /**
     * Flat list of every ribbon item; the state model holds ribbons only grouped in a map, so
     * loadMoreRibbons indexes into this list instead.
     */
    private var allRibbonItems: MutableList<AnnotationItemLazy> = mutableListOf()
    /**
     * Items ticked in edit mode, keyed by annotation object id so the same annotation keeps one
     * entry; the UI reads it through the lambda passed to the state model.
     */
    private val annotationItemsToEdit: MutableMap<Long, AnnotationItem> = mutableMapOf()
    /**
     * Guards annotationItemsToEdit and the editSelected flags across the IO coroutines of
     * selection and edit-mode toggling.
     */
    private val editMutex = Mutex(false)

    /**
     * Starts loading with empty lists; sort tab and direction are passed as the preference flows
     * themselves, which is why later code reads them with firstOrNull. Arguments are positional,
     * so their order must match the state model's constructor.
     */
    private val _annotationOverviewStateModel = MutableStateFlow(
        AnnotationOverviewStateModel(
            _annotationTypeEnum,
            categoryId,
            loading = true,
            annotations = listOf(),
            categories = listOf(),
            ribbons = mapOf(),
            currentSortTab = AnnotationPreferences.getAnnotationOverviewTabsEnum(),
            searchText = "",
            inEditMode = false,
            filterByTag,
            filterByHighlighterId,
            sortAscending = AnnotationPreferences.sortAscending,
            lastItemIndex = 0,
            { updateOverviewModel(lastItemIndex = it) },
            ::loadMoreAnnotations,
            ::loadMoreRibbons,
            ::updateCurrentSortTab,
            ::updateSearchText,
            ::onDeleteCategory,
            { annotation ->
                if (annotation.associatedDoc != null) {
                    // Opening needs a document, so an annotation without one only closes the
                    // drawer and the annotations screen.
                    BibleWebViewRepo.openDocumentInMainWebView(annotation.associatedDoc, annotation.otAnnotation.getFirstLocation())
                }
                UXEventBus.getDefault().post(CloseDrawerEvent())
                AnnotationsEventBus.getDefault()?.post(CloseAnnotations())
            },
            { annotation ->
                if (annotation.associatedDoc != null) {
                    // Collects the product ids of the annotation's document that are not yet
                    // downloaded and hands them to the download manager; without a document
                    // nothing happens.
                    val toDownload = AnnotationsRepo.getUndownloadedProductIds(annotation.associatedDoc)
                    DownloadManager2.getInstance().downloadProducts(toDownload, true)
                }
            },
            ::onDeleteAnnotations,
            ::onEditModeToggled,
            ::onAnnotationItemEditSelected,
            { annotationItemsToEdit.values },
            ::notifyInfoClicked
        )
    )

    /**
     * Read-only view for the UI; all writes go through updateOverviewModel.
     */
    val annotationOverviewModel = _annotationOverviewStateModel.asStateFlow()

    /**
     * The FAB starts disabled; its callback lets the UI set a new state through updateFABModel.
     */
    private val _annotationsFABStateModel = MutableStateFlow(
        AnnotationsFABStateModel(
            _annotationTypeEnum,
            state = AnnotationsFABStatesEnum.Disabled,
            { newState: AnnotationsFABStatesEnum -> updateFABModel(newState) }
        )
    )

    val annotationsFABModel = _annotationsFABStateModel.asStateFlow()

    /**
     * Any sync notification triggers a full reload on an IO coroutine.
     */
    private val syncCoreNotificationListener = SyncCoreNotificationListener { reloadDataWorkerThreadWrapper() }

    private val annotationChangedListener = AnnotationCoreNotificationListener(::onAnnotationsAddedDataNotification)

    /**
     * Reads the toolbar lock flag through the deprecated repository call, which needs the
     * application context.
     */
    private fun isToolbarLocked(): Boolean {
        val context = QuabeVioApplication.getInstance()
        return MainToolbarRepo.GetDeprecatedToolbarLocked(context)
    }

    /**
     * Loads lazy items from startIndexToLoad through the requested index plus bufferLoadSize,
     * capped at the last index. Example: with 120 items and startIndexToLoad 50, a request for 60
     * loads 50 to 65 and moves startIndexToLoad to 66; a request for 40 does nothing. The list is
     * read before the coroutine starts.
     */
    private fun loadMoreAnnotations(indexesToLoad: Int) {
        val currentList = _annotationOverviewStateModel.value.annotations
        // Skips requests behind the loaded range, empty lists and lists already fully loaded.
        if (indexesToLoad >= startIndexToLoad && currentList.isNotEmpty() && (startIndexToLoad <= currentList.lastIndex)) {
            viewModelScope.launch(Dispatchers.IO) {
                justInTimeLoadingMutex.withLock {
                    val endIndex = min(currentList.lastIndex, indexesToLoad + bufferLoadSize)
                    for (i in startIndexToLoad..endIndex) {
                        currentList[i].loadAnnotationItem()
                    }
                    startIndexToLoad = endIndex.inc()
                }
            }
        }
    }

    /**
     * Same windowed loading as loadMoreAnnotations, but over the flat allRibbonItems list.
     */
    private fun loadMoreRibbons(indexesToLoad: Int) {
        if (indexesToLoad >= startIndexToLoad && allRibbonItems.isNotEmpty() && (startIndexToLoad <= allRibbonItems.lastIndex)) {
            viewModelScope.launch(Dispatchers.IO) {
                justInTimeLoadingMutex.withLock {
                    // Takes the list reference once, since reloadData may assign a new list to
                    // allRibbonItems.
                    val ribbonItems = allRibbonItems
                    val endIndex = min(ribbonItems.lastIndex, indexesToLoad + bufferLoadSize)
                    for (i in startIndexToLoad..endIndex) {
                        ribbonItems[i].loadAnnotationItem()
                    }
                    startIndexToLoad = endIndex.inc()
                }
            }
        }
    }

    /**
     * Toggles the item's editSelected flag and mirrors it in annotationItemsToEdit: a previously
     * unselected item is added under its object id, a selected one removed.
     */
    private fun onAnnotationItemEditSelected(annotationItem: AnnotationItem) {
        viewModelScope.launch(Dispatchers.IO) {
            editMutex.withLock {
                val currentlySelected = annotationItem.editSelected.value
                annotationItem.editSelected.value = !currentlySelected
                if (currentlySelected ==false) {
                    annotationItemsToEdit[annotationItem.otAnnotation.GetObjectId()] = annotationItem
                } else {
                    annotationItemsToEdit.remove(annotationItem.otAnnotation.GetObjectId())
                }
            }
        }
    }

    /**
     * Only added annotations whose annotationType equals 1 trigger a reload; others are ignored.
     */
    private fun onAnnotationsAddedDataNotification(addedData: Annotation) {
        if (addedData.annotationType == 1) {
            reloadDataWorkerThreadWrapper()
        }
    }

    /**
     * Deletes each annotation on the calling thread, then reloads once on an IO coroutine so the
     * list reflects all deletions.
     */
    private fun onDeleteAnnotations(annotationItems: List<AnnotationItem>) {
        annotationItems.forEach { annotation ->
            AnnotationsRepo.deleteAnnotation(annotation.otAnnotation)
        }
        reloadDataWorkerThreadWrapper()
    }

    /**
     * Deletes on the calling thread and reloads only the category list, with the same filters and
     * current search text reloadData uses; annotations are left as they are.
     */
    private fun onDeleteCategory(category: Category2) {
        CategoryRepo.deleteCategory(category.otCategory)
        updateOverviewModel(categories = CategoryRepo.loadCategories(
            categoryId,
            annotationTypeId.toInt(),
            filterByHighlighterId,
            filterByTag,
            _annotationOverviewStateModel.value.searchText
        ))
    }

    /**
     * When leaving edit mode, every selected item is unticked and the selection map emptied so the
     * next session starts clean; entering edit mode keeps any existing selection.
     */
    private fun onEditModeToggled() {
        viewModelScope.launch(Dispatchers.IO) {
            editMutex.withLock {
                val curState = _annotationOverviewStateModel.value.inEditMode
                updateOverviewModel(inEditMode = !curState)
                if (curState) {
                    annotationItemsToEdit.values.forEach { annotationItem ->
                        annotationItem.editSelected.value = false
                    }
                    annotationItemsToEdit.clear()
                }
            }
        }
    }

    /**
     * Marks loading, queries the lazy annotations or ribbons with the stored sort, loads the first
     * batch, fetches categories for note, highlight and bookmark types, and publishes all of it in
     * one update. It suspends because the preference flows are read with firstOrNull.
     */
    private suspend fun reloadData() {
        updateOverviewModel(loading = true)
        // Emptied so a load-more request during the reload finds no ribbon items.
        allRibbonItems = mutableListOf()
        // Preference flows that emit nothing fall back to the date tab, descending.
        val tab = AnnotationPreferences.getAnnotationOverviewTabsEnum().firstOrNull() ?: AnnotationOverviewTabsEnum.DATE
        val sortAscending = AnnotationPreferences.sortAscending.firstOrNull()  ?: false
        var newAnnotations: List<AnnotationItemLazy> = emptyList()
        if (_annotationTypeEnum != RIBBONS) {
            // A categoryId of -1 is sent as null, so the query is not limited to one category.
            newAnnotations = AnnotationsRepo.loadAnnotationItemsLazy(
                annotationType = annotationTypeId.toInt(),
                sortType = AnnotationsRepo.getAnnotationSortFromSortChoicesAndSortAsc(
                    tab.tabIndex,
                    sortAscending
                ),
                tagId = filterByTag,
                highlighterId = filterByHighlighterId,
                categoryId = if (categoryId == -1L) null else categoryId,
                searchText = _annotationOverviewStateModel.value.searchText
            )

            // The first batch keeps at least as many items loaded as scrolling had reached.
            // Example: startIndexToLoad 66 with 200 results loads items 0 to 65; startIndexToLoad
            // 10 loads 0 to 49; 30 results load all 30 and leave startIndexToLoad at 30.
            val endIndexToLoad = min(Ints.max(startIndexToLoad, this.maxInitialBatchLoad), newAnnotations.size)
            for (i in 0 until  endIndexToLoad) {
                 newAnnotations[i].loadAnnotationItem()
            }
            startIndexToLoad = endIndexToLoad
        }

        val newCategories =
            if (_annotationTypeEnum == NOTES || _annotationTypeEnum == HIGHLIGHTS || _annotationTypeEnum == BOOKMARKS) {
                CategoryRepo.loadCategories(
                    categoryId,
                    annotationTypeId.toInt(),
                    filterByHighlighterId,
                    filterByTag,
                    _annotationOverviewStateModel.value.searchText
                )
            } else {
                emptyList()
            }

        var newRibbons: Map<Long, List<AnnotationItemLazy>> = emptyMap()

        if (_annotationTypeEnum == AnnotationTypeEnum.RIBBONS) {
            // Ribbons always restart from the beginning; the index reached by an earlier scroll is
            // not kept.
            startIndexToLoad = 0
            val ribbonData = AnnotationsRepo.loadRibbonAnnotationItemsLazy(
                AnnotationsRepo.getAnnotationSortFromSortChoicesAndSortAsc(
                    tab.tabIndex,
                    sortAscending
                )
            )
            // The repository returns ribbons grouped under a Long key for display and the same
            // items as one flat list for windowed loading.
            newRibbons = ribbonData.first
            this.allRibbonItems = ribbonData.second
            val endIndexToLoad = min(ribbonData.second.size, this.maxInitialBatchLoad)
            for (i in 0 until  endIndexToLoad) {
                ribbonData.second[i].loadAnnotationItem()
            }
            startIndexToLoad = endIndexToLoad
        }

        // One update, so observers never see the new lists while loading is still true.
        updateOverviewModel(
            loading = false,
            annotations = newAnnotations,
            categories = newCategories,
            ribbons = newRibbons
        )
    }

    /**
     * Runs reloadData on an IO coroutine in viewModelScope, so it is cancelled with the view
     * model; overlapping calls each do a full reload.
     */
    private fun reloadDataWorkerThreadWrapper() {
        viewModelScope.launch(Dispatchers.IO) {
            reloadData()
        }
    }

    /**
     * Choosing a different tab stores it and keeps the direction. If either preference flow emits
     * nothing, preferences stay unchanged but the list still reloads.
     */
    private fun updateCurrentSortTab(newSortTab: AnnotationOverviewTabsEnum) {
        viewModelScope.launch(Dispatchers.IO) {
            val curTab = _annotationOverviewStateModel.value.currentSortTab.firstOrNull()
            val sortIsAsc = _annotationOverviewStateModel.value.sortAscending.firstOrNull()
            if (curTab != null && sortIsAsc != null) {
                //tapping on the same tab twice will change sort order
                if (newSortTab == curTab) {
                    AnnotationPreferences.setSortAscending(!sortIsAsc)
                } else {
                    AnnotationPreferences.setAnnotationOverviewTabsEnum(newSortTab)
                }
            }
            // reloadData reads the sort back from AnnotationPreferences rather than using
            // newSortTab, so it depends on the preference written above.
            reloadData()
        }
    }

    /**
     * A null state keeps the current one; MutableStateFlow.update retries on concurrent writes, so
     * no change is lost.
     */
    private fun updateFABModel(
        state: AnnotationsFABStatesEnum? = null,
    ) {
        _annotationsFABStateModel.update { currentState ->
            currentState.copy(
                state = state ?: currentState.state
            )
        }
    }

    /**
     * Each argument left null keeps the current field, so any subset can change but no field can
     * be set to null. The atomic update keeps calls from several IO coroutines from overwriting
     * each other's fields.
     */
    private fun updateOverviewModel(
        loading: Boolean? = null,
        inEditMode: Boolean? = null,
        annotations: List<AnnotationItemLazy>? = null,
        categories: List<Category2>? = null,
        ribbons: Map<Long, List<AnnotationItemLazy>>? = null,
        searchText: String? = null,
        lastItemIndex: Int? = null
    ) {
        _annotationOverviewStateModel.update { currentState ->
            currentState.copy(
                loading = loading ?: currentState.loading,
                annotations = annotations ?: currentState.annotations,
                categories = categories ?: currentState.categories,
                searchText = searchText ?: currentState.searchText,
                inEditMode = inEditMode ?: currentState.inEditMode,
                ribbons = ribbons ?: currentState.ribbons,
                lastItemIndex = lastItemIndex ?: currentState.lastItemIndex
            )
        }
    }

    /**
     * Stores the text first, because reloadData and the category query read the search text from
     * the current state.
     */
    private fun updateSearchText(newText: String) {
        updateOverviewModel(searchText = newText)
        reloadDataWorkerThreadWrapper()
    }

    // The help icon of the overview opens the app's help, from the main activity when there is one.
    private fun notifyInfoClicked() {
        NavUtils.showHelp(ActivityManager.Instance()?.GetParent() ?: QuabeVioApplication.getInstance())
    }

    /**
     * Triggers a full reload on an IO coroutine.
     */
    fun notifyAnnotationDelete() {
        reloadDataWorkerThreadWrapper()
    }

    /**
     * sort and ascending are not read; the reload takes the sort from AnnotationPreferences.
     */
    fun notifySortChange(sort: Int, ascending: Boolean) {
        reloadDataWorkerThreadWrapper()
    }

    /**
     * Unregisters both listeners and clears their bridges, then tells the drawer which sort and
     * filters to use for this type's sub list, falling back to the date tab, descending.
     * runBlocking is needed because onCleared is not a suspend function, while firstOrNull is.
     */
    override fun onCleared() {
        syncCoreNotificationListener.unregisterAndClearBridge()
        annotationChangedListener.unregisterAndClearBridge()

        runBlocking {
            UXEventBus.getDefault().post(
                DrawerSubListQuerySet(
                    DrawerItemsEnum.getDrawerItemFromOtAnnotationType(annotationTypeId.toInt()),
                    AnnotationsRepo.getAnnotationSortFromSortChoicesAndSortAsc(
                        _annotationOverviewStateModel.value.currentSortTab.firstOrNull()?.tabIndex ?: AnnotationOverviewTabsEnum.DATE.tabIndex,
                        _annotationOverviewStateModel.value.sortAscending.firstOrNull() ?: false
                    ),
                    filterByTag,
                    categoryId,
                    filterByHighlighterId
                )
            )
        }
    }

    /**
     * Stops notifications while paused; onResume registers again and reloads to pick up changes
     * missed in between.
     */
    override fun onPause(owner: LifecycleOwner) {
        syncCoreNotificationListener.unregisterForNotifications()
        annotationChangedListener.unregisterForNotifications()
    }

    override fun onResume(owner: LifecycleOwner) {
        syncCoreNotificationListener.registerForNotifications()
        annotationChangedListener.registerForNotifications()
        reloadDataWorkerThreadWrapper()
    }

    override fun onStop(owner: LifecycleOwner) {
        // Posts on the default greenrobot EventBus, not the UXEventBus used for the drawer.
        EventBus.getDefault().post(DismissSoftKeyboardEvent())
    }
}
