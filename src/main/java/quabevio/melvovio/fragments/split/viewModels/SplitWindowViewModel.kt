/*
 * Drives the split window by building one state model whose callbacks write tab, open state and
 * divider positions through the repo, and by reacting to bus events that open a document in the
 * parallel tab, open a note in the notes tab, or pop a tab to its root. Each open flow runs on an
 * IO coroutine and waits on that tab's semaphore, which the tab's first load callback releases. It
 * then switches to the main thread and navigates with the controller the tab handed over. A flag
 * on SplitWindowRepo, shared across instances, marks the one-time check of whether the user was
 * last reading the parallel tab.
 */
package quabevio.melvovio.fragments.split.viewModels

import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.reader.models.dataModels.OpenDocumentInWebView
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import quabevio.melvovio.fragments.split.events.OpenNoteInSplit
import quabevio.melvovio.fragments.split.events.PopToRootForSplitWebViewTab
import quabevio.melvovio.fragments.split.models.SplitWindowDataModel
import quabevio.melvovio.fragments.split.models.SplitWindowStateModel
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.fragments.split.repo.SplitWindowRepo
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.sync.Semaphore
import unnamed.AppNavigator
import quabevio.melvovio.fragments.study.views.navigation.ResourceGuideRoutes

/**
 * ViewModel for SplitWindow component
 *
 */

class SplitWindowViewModel(onUpdateBottomBarPosition: (Rect?) -> Unit): ViewModel() {
    internal val repo = SplitWindowRepo()

    internal val splitWindowData: Flow<SplitWindowDataModel> =
        repo.getSplitWindowData()

    /**
     * Each callback either launches a repo write in viewModelScope or forwards to a method below,
     * and only tab changes are written on the IO dispatcher. Toolbar visibility is read once here
     * and never refreshed by this class. The lambdas may name members declared further down
     * because they run only after construction.
     */
    private val _splitStateModel =
        MutableStateFlow(SplitWindowStateModel(
            toolbarVisible = MainToolbarRepo().getToolbarVisibility(),
            splitWindowData = splitWindowData,
            checkIfUserWasReadingLastAndNavigateIfSo = { checkIfUserWasReadingLastAndNavigateIfSo() },
            onTabChanged = { tab -> viewModelScope.launch(Dispatchers.IO) { repo.updateSplitWindowTab(tab) } },
            onUpdateSplitWindowOpen = { open, source -> viewModelScope.launch { repo.updateSplitWindowOpen(open, source) } },
            onUpdateLastPositionPortrait = { weight -> viewModelScope.launch { repo.updateLastPositionPortrait(weight) } },
            onUpdateLastPositionLandscape = { offset -> viewModelScope.launch { repo.updateLastPositionLandscape(offset) } },
            onUpdateBottomBarPosition = onUpdateBottomBarPosition,
            isUserReading = { isReading -> isUserReading(isReading) },
            onDragHandleClicked = { onDragHandleClicked() },
            onNotesLoaded = { onNotesLoaded() },
            onParallelLoaded = { onParallelLoaded() },
            setNotesNavController = { navController ->  setNotesNavController(navController) },
            setParallelNavController = { navController ->  setParallelNavController(navController) },
            setRgNavController = { navController -> rgNavController = navController },
            setLookupNavController = { navController -> lookupNavController = navController }
        ))

    val splitStateModel: StateFlow<SplitWindowStateModel> = _splitStateModel.asStateFlow()

    /**
     * Made with its single permit already taken, so acquire suspends until the tab's first load
     * releases it. After that the permit passes between the open flows until a new nav controller
     * takes it back.
     */
    private val parallelLoadedSemaphore = Semaphore(1, 1)
    private val notesLoadedSemaphore = Semaphore(1, 1)

    /**
     * Makes repeated load callbacks release at most once, because a second release would go past
     * the single permit.
     */
    private var parallelHasBeenLoadedOnce = false
    private var notesHasBeenLoadedOnce = false

    internal fun onDragHandleClicked() {
        // Closes the window with a null source, while the open paths pass a source string.
        viewModelScope.launch { repo.updateSplitWindowOpen(false, null) }
    }

    /**
     * Opens the split window from the main view's study center button.
     */
    fun openStudyCenter() {
        // Goes through the state model callback, so it follows the same repo write path as the UI.
        _splitStateModel.value.onUpdateSplitWindowOpen(true, "study_center_button")
    }

    internal fun onNotesLoaded() {
        if(!notesHasBeenLoadedOnce) {
            try { notesLoadedSemaphore.release() } catch (_: IllegalStateException) {}
            // The flag stops later load callbacks from releasing again, so after the first load
            // the permit is handed back only by the open-document or open-note flow that took it,
            // until a nav controller setter takes the permit back and clears the flag.
            notesHasBeenLoadedOnce = true
        }
    }

    internal fun onParallelLoaded() {
        if(!parallelHasBeenLoadedOnce) {
            // kotlinx Semaphore throws IllegalStateException when released beyond its permits, and
            // that case is ignored here.
            try { parallelLoadedSemaphore.release() } catch (_: IllegalStateException) {}
            parallelHasBeenLoadedOnce = true
        }
    }

    internal fun setNotesNavController(navController: NavHostController) {
        notesNavController = navController
        // tryAcquire succeeds only while the permit is free, that is, after the old tab had
        // loaded. Taking it makes the next open wait for the new graph, and clearing the flag lets
        // onNotesLoaded release again.
        if (notesLoadedSemaphore.tryAcquire()) notesHasBeenLoadedOnce = false
    }

    internal fun setParallelNavController(navController: NavHostController) {
        parallelNavController = navController
        // Same reset as for notes, so a document open waits for the new parallel graph to load.
        if (parallelLoadedSemaphore.tryAcquire()) parallelHasBeenLoadedOnce = false
    }

    /**
     * Notes and parallel controllers are set only through the setters above, which reset their
     * load gates. The resource guide and lookup controllers have no gate and are assigned
     * directly.
     */
    internal var notesNavController: NavHostController? = null
        private set
    internal var parallelNavController: NavHostController? = null
        private set
    internal var rgNavController: NavHostController? = null
    internal var lookupNavController: NavHostController? = null

    /**
     * Runs after every property initializer above, so the collectors start only once the
     * semaphores and controller fields exist.
     */
    init {
        listenForOpenDocumentForSplitEvents()
        listenForOpenNoteInSplitEvents()
        listenForPopToRootEvents()
    }

    private fun listenForOpenDocumentForSplitEvents() {
        viewModelScope.launch(Dispatchers.IO) {
            // Events already marked consumed are skipped. collectLatest cancels a handler still
            // waiting on the semaphore when a newer event arrives, so only the latest document is
            // opened.
            BibleWebViewRepo.splitWebViewEventBus
                .filter { it is OpenDocumentInWebView && !it.consumed }
                .collectLatest { event ->
                    event as OpenDocumentInWebView
                    // The cast is needed because filter does not narrow the element type.
                    onOpenDocInSplit(event)
                }
        }
    }

    private fun listenForOpenNoteInSplitEvents() {
        viewModelScope.launch(Dispatchers.IO) {
            SplitWindowRepo.splitEventBus
                .filterIsInstance<OpenNoteInSplit>()
                .collectLatest { event ->
                    onOpenNoteInSplit(event)
                }
        }
    }

    private fun listenForPopToRootEvents() {
        viewModelScope.launch(Dispatchers.IO) {
            // A new handler is built for each event and given this view model.
            SplitWindowRepo.splitEventBus
                .filterIsInstance<PopToRootForSplitWebViewTab>()
                .collectLatest { event ->
                    PopToRootEventHandler(this@SplitWindowViewModel).handle(event)
                }
        }
    }

    internal suspend fun onOpenDocInSplit(openDoc: OpenDocumentInWebView) {
        // Check if we're currently on BibleWebView screen
        val currentRoute = parallelNavController?.currentDestination?.route
        // This is null when there is no controller or destination yet, and the == true test then
        // treats the tab as not showing BibleWebView. contains also matches routes with extra text
        // around the base route.
        val isOnBibleWebView = currentRoute?.contains(BibleWebViewRoutes.BibleWebView.route)

        if (isOnBibleWebView == true) {
            // User is on BibleWebView - don't pop the stack
            // Just close drawer and open split window on PARALLEL tab
            UXEventBus.getDefault().post(CloseDrawerEvent())
            // This branch takes no semaphore and does no navigation.
            _splitStateModel.value.onUpdateSplitWindowOpen(true, "other_user_action")
            repo.updateSplitWindowTab(SplitWindowTabsEnum.PARALLEL)
            return
        }

        // Record once that the user was not reading the parallel last
        if (!SplitWindowRepo.haveCheckedUserPreviousParallelReading) {
            repo.setParallelUserWasReadingLast(false)
            SplitWindowRepo.haveCheckedUserPreviousParallelReading = true
        }

        // The window is opened and the tab selected before the wait below, which needs that tab to
        // load.
        _splitStateModel.value.onUpdateSplitWindowOpen(true, "other_user_action")
        repo.updateSplitWindowTab(SplitWindowTabsEnum.PARALLEL)

        // This suspends until the parallel tab has loaded at least once. The release at the end
        // hands the permit back for the next event, also when navigation throws or the handler
        // is cancelled.
        parallelLoadedSemaphore.acquire()
        try {
            withContext(Dispatchers.Main) {
                onOpenDocInSplitOnMain(openDoc)
            }

            // Set only after navigation returns, so a failed or cancelled open leaves the event
            // unconsumed.
            openDoc.consumed = true
        } finally {
            parallelLoadedSemaphore.release()
        }
    }

    internal suspend fun onOpenNoteInSplit(openNote: OpenNoteInSplit) {
        // An id of -1 is ignored entirely: the drawer stays open and the window is not opened.
        if (openNote.annotationId != -1L) {
            UXEventBus.getDefault().post(CloseDrawerEvent())
            repo.updateSplitWindowTab(SplitWindowTabsEnum.NOTES)
            _splitStateModel.value.onUpdateSplitWindowOpen(true, "other_user_action")
            // Uses the same gate as the parallel flow: wait for the notes tab's first load, and
            // hand the permit back in finally on success, error or cancellation.
            notesLoadedSemaphore.acquire()
            try {
                withContext(Dispatchers.Main) {
                    onOpenNoteInSplitOnMain(openNote)
                }
            } finally {
                notesLoadedSemaphore.release()
            }
        }
    }

    private fun onOpenNoteInSplitOnMain(openNote: OpenNoteInSplit) {
        // Nothing happens if the notes tab has not handed over a controller.
        notesNavController?.let { navController ->
            // Reset to Notes home before opening the annotation editor
            navController.navigate(AnnotationRoutes.NOTES_HOME_ROUTE) {
                // Popping to the graph's start drops any earlier editor, so going back from the
                // editor leads to notes home.
                popUpTo(navController.graph.startDestinationId)
            }
            // For example, annotationId 42 turns the {annotationId} placeholder into 42.
            navController.navigate(AnnotationRoutes.NOTES_ANNOTATION_EDIT_ROUTE.replace("{annotationId}", "${openNote.annotationId}"))
        }
    }

    /**
     * Called inside onOpenDocInSplit's withContext block, so openDocInSplit runs on the main
     * thread.
     */
    private suspend fun onOpenDocInSplitOnMain(openDoc: OpenDocumentInWebView) {
        openDocInSplit(openDoc)
    }

    internal fun checkIfUserWasReadingLastAndNavigateIfSo() {
        // The flag is set before the launch, so a second call made while the read is pending
        // starts no second restore.
        if (!SplitWindowRepo.haveCheckedUserPreviousParallelReading) {
            SplitWindowRepo.haveCheckedUserPreviousParallelReading = true
            viewModelScope.launch {
                val parallelUserWasReadingLast = repo.getParallelUserWasReadingLast()
                if(parallelUserWasReadingLast) {
                    val lastHistoryEntry = AppNavigator.getInstance().getEventForWindow(2L)
                    lastHistoryEntry?.let {
                        val readingLocation = it.GetLocation()
                        // -1L is used when there is no location, and the check below also needs a
                        // location, so nothing opens in that case.
                        val productId = readingLocation?.productId ?: -1L
                        val product = otLibrary.getInstance().getDocument(productId)
                        if(readingLocation != null && product != null) {
                            BibleWebViewRepo.openDocumentInSplitWebView(doc = product, bookRibbonRange = readingLocation)
                        }
                    }
                }
            }
        }
    }

    internal fun isUserReading(isReading: Boolean) {
        // Writes only once the one-time check has begun, so a reading state reported earlier
        // cannot overwrite the stored value the check reads.
        if (SplitWindowRepo.haveCheckedUserPreviousParallelReading) {
            viewModelScope.launch {
                repo.setParallelUserWasReadingLast(isReading)
            }
        }
    }
}
