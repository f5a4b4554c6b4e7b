/*
 * Tracks whether a split-screen secondary window (parallel or resource guide) follows the main
 * reader window, and exposes that as a state model for the UI. Repo link and lock flags are
 * combined into a three-way state. User toggles cycle that state, write the new flags back to the
 * repo, show a toast for lock changes and log an analytics event. A scroll listener started at
 * construction breaks the link when the secondary window scrolls. One-time tutorial flags are
 * raised after checks against the repo and cleared through callbacks held in the model.
 */
package quabevio.melvovio.fragments.split.viewModels

import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewScrolled
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.fragments.split.models.WindowLinkEnum
import quabevio.melvovio.fragments.split.models.WindowLinkStateModel
import quabevio.melvovio.fragments.split.repo.WindowLinkRepo
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.ReadingLocation

class WindowLinkViewModel(private val splitTab: SplitWindowTabsEnum) : ViewModel() {
    internal val windowLinkRepo = WindowLinkRepo()

    /**
     * Link off gives UNLINKED whatever the lock flag says; link on gives LOCKED or LINKED by the
     * lock flag. Eager sharing starts collecting at once, but until both repo flows emit, value
     * reads LINKED.
     */
    internal val windowLinkState = combine(
        windowLinkRepo.getWindowLinkSettings(splitTab),
        windowLinkRepo.isWindowLocked(splitTab)
    ) { isLinkEnabled, isWindowLocked ->
        when {
            isLinkEnabled && isWindowLocked -> WindowLinkEnum.LOCKED
            isLinkEnabled && !isWindowLocked -> WindowLinkEnum.LINKED
            else -> WindowLinkEnum.UNLINKED
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, WindowLinkEnum.LINKED)

    /**
     * Only the resource guide reads related-content data; every other tab, parallel included,
     * reads the split window's data.
     */
    private val webViewData = when (splitTab) {
        SplitWindowTabsEnum.RESOURCE_GUIDE -> BibleWebViewRepo.relatedContentWebViewData
        else -> BibleWebViewRepo.splitWebViewData
    }

    /**
     * True only when both documents report verse data; a missing document on either side gives
     * false.
     */
    private val bothHaveVerseData = combine(
        webViewData,
        BibleWebViewRepo.mainWebViewData
    ) { webViewDataModel, mainWebViewModel ->
        webViewDataModel.verseLocationWebViewData?.doc?.HasVerseData() == true &&
                mainWebViewModel.verseLocationWebViewData?.doc?.HasVerseData() == true
    }

    /**
     * windowLinkEnabled is computed once here and is not refreshed later, while the two link flows
     * are handed over live.
     */
    private val _windowLinkStateModel = MutableStateFlow(
        WindowLinkStateModel(
            windowLinkState = windowLinkState,
            bothHaveVerseData = bothHaveVerseData,
            windowLinkEnabled = if (splitTab == SplitWindowTabsEnum.RESOURCE_GUIDE) windowLinkRepo.rgLinkVisible() else windowLinkRepo.parallelLinkVisible(),
            showBreakLinkTutorial = false,
            showRelinkTutorial = false,
            onWindowLinkToggled = ::onWindowLinkToggled,
            onBreakLinkTutorialShown = {
                viewModelScope.launch {
                    windowLinkRepo.breakLinkTutorialShown()
                }
                updateStateModel(showBreakLinkTutorial = false)
            },
            onRelinkTutorialShown = {
                viewModelScope.launch {
                    windowLinkRepo.relinkTutorialShown()
                }
                updateStateModel(showRelinkTutorial = false)
            },
        )
    )

    val windowLinkStateModel: StateFlow<WindowLinkStateModel> = _windowLinkStateModel.asStateFlow()

    /**
     * Runs after the property initializers above, so windowLinkState already exists when the
     * scroll listener reads it.
     */
    init {
        onWindowScrolled()
    }

    /**
     * Cycles UNLINKED → LINKED → LOCKED → LINKED; leaving LOCKED only clears the lock flag and the
     * link setting stays on. The logged new state is the literal chosen here rather than a re-read
     * of windowLinkState, whose combined value may not have caught up with the repo writes yet.
     */
    internal fun onWindowLinkToggled() {
        val oldState: WindowLinkEnum = windowLinkState.value
        val newState: WindowLinkEnum = when (windowLinkState.value) {
            WindowLinkEnum.UNLINKED -> {
                setLinked()
                WindowLinkEnum.LINKED
            }
            WindowLinkEnum.LINKED -> {
                setLocked()
                WindowLinkEnum.LOCKED
            }
            WindowLinkEnum.LOCKED -> {
                setUnlocked()
                WindowLinkEnum.LINKED
            }
        }
        // window id of the secondary window: 7 for the resource guide, 2 for the parallel window
        val secondaryWindowId =
            if (splitTab == SplitWindowTabsEnum.RESOURCE_GUIDE) 7 else 2

        // When that window has no document, the event is still logged, with false flags and
        // product id -1.
        val linkedData: WebViewDataModel? = BibleWebViewRepo.getWebViewDataForWindowId(secondaryWindowId)?.value
        var isBible = false
        var hasVerses = false
        var productId = -1L
        var isCommentary = false
        linkedData?.verseLocationWebViewData?.doc?.let { doc ->
            isBible = doc.isBible
            isCommentary = doc.content?.hasCategory("commentary") ?: false
            hasVerses = doc.HasVerseData()
            productId = doc.GetObjectId()
        }

        AnalyticsDelegate.logEvent(
            "text_view", "tap_window_link_button", AnalyticsParam("old_state", oldState.analyticsName), AnalyticsParam("new_state", newState.analyticsName), AnalyticsParam("window_type", splitTab.analyticsName),
            AnalyticsParam("is_bible", isBible), AnalyticsParam("is_commentary", isCommentary), AnalyticsParam("has_verses", hasVerses), AnalyticsParam("product_id", productId),
        )
    }

    /**
     * Listens for scroll events in the secondary window and breaks the window link
     * while it is linked.
     */
    private fun onWindowScrolled() {
        // For any tab other than PARALLEL or RESOURCE_GUIDE there is no event bus, so this
        // coroutine ends at once.
        viewModelScope.launch(Dispatchers.IO) {
            val scrollEvents = when (splitTab) {
                SplitWindowTabsEnum.PARALLEL -> BibleWebViewRepo.splitWebViewEventBus
                SplitWindowTabsEnum.RESOURCE_GUIDE -> BibleWebViewRepo.relatedContentEventBus
                else -> null
            }

            scrollEvents?.filter { it is WebViewScrolled }?.collectLatest {
                // LOCKED windows ignore scrolls, and UNLINKED has nothing to break.
                if (windowLinkState.value == WindowLinkEnum.LINKED) {
                    setUnlinked()
                }
            }
        }
    }

    /**
     * Writes the link setting first, then moves the secondary window to the verse at the start of
     * the main window's range; the relink tutorial is offered only when that location converts to
     * a verse.
     */
    private fun setLinked() {
        windowLinkRepo.setWindowLinkSetting(splitTab, true)

        // when we toggle to linked we scroll the secondary window to the primary window location
        val mainVerse = BibleWebViewRepo.mainWebViewData.value.verseLocationWebViewData?.locationRange?.start?.let { ReadingLocation.convertLocation(it)?.verseLocation }
        mainVerse?.let {
            val primaryVerse = otVerseLocation(it.book, it.chapter, it.verse)
            when (splitTab) {
                SplitWindowTabsEnum.RESOURCE_GUIDE -> BibleWebViewRepo.relatedContentWebViewData.value.readerCoreInterface?.ChangeLocation(primaryVerse)
                SplitWindowTabsEnum.PARALLEL -> BibleWebViewRepo.splitWebViewData.value.readerCoreInterface?.ChangeLocation(primaryVerse)
                else -> {}
            }
            viewModelScope.launch {
                if (!windowLinkRepo.hasShownRelinkTutorial()) {
                    updateStateModel(showRelinkTutorial = true)
                }
            }
        }
    }

    private fun setLocked() {
        windowLinkRepo.setWindowLocked(splitTab, true)
        // Toast on the application context, so it does not depend on a live activity.
        Toast.makeText(QuabeVioApplication.getInstance(), R.string.window_link_is_locked, Toast.LENGTH_SHORT).show()
    }

    /**
     * Internal, so callers besides the scroll listener can also break the link; the break-link
     * tutorial shows only if the repo says it has not been shown.
     */
    internal fun setUnlinked() {
        windowLinkRepo.setWindowLinkSetting(splitTab, false)
        viewModelScope.launch {
            if (!windowLinkRepo.hasShownBreakLinkTutorial()) {
                updateStateModel(showBreakLinkTutorial = true)
            }
        }
    }

    private fun setUnlocked() {
        windowLinkRepo.setWindowLocked(splitTab, false)
        // Tells the user that scrolling will unlink again now that the lock is off.
        Toast.makeText(QuabeVioApplication.getInstance(), R.string.window_link_scrolling_will_unlink, Toast.LENGTH_SHORT).show()
    }

    /**
     * A null argument keeps the current value; for example updateStateModel(showRelinkTutorial =
     * true) leaves showBreakLinkTutorial as it was. update retries its lambda if another writer
     * changes the flow at the same time.
     */
    private fun updateStateModel(
        showBreakLinkTutorial: Boolean? = null,
        showRelinkTutorial: Boolean? = null,
    ) {

        _windowLinkStateModel.update { currentState ->
            currentState.copy(
                showBreakLinkTutorial = showBreakLinkTutorial ?: currentState.showBreakLinkTutorial,
                showRelinkTutorial = showRelinkTutorial ?: currentState.showRelinkTutorial,
            )
        }
    }
}
