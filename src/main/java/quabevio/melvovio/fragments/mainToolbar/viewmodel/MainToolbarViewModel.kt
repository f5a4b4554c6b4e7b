/*
 * Backs the main toolbar: at construction it reads visibility, lock, study-center, ribbon and
 * verse-chooser-label state from the repo, plus the messages badge count, into one state flow. It
 * also keeps one rect flow per toolbar button that records where that button sits on screen. Views
 * call the update…Position methods once layout settles, and a later click reads the stored rect as
 * the origin for launching reading plans, the library or the search popup. Clicks otherwise post
 * event-bus events, start activities, or run repo toggles in viewModelScope coroutines, and every
 * launch here targets window 1.
 */
package quabevio.melvovio.fragments.mainToolbar.viewmodel

import android.app.Application
import android.graphics.Rect
import android.os.Bundle

import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.DraggerPosition
import quabevio.melvovio.UXControl.events.UXDraggerPositionEvent
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.events.UXToggleDrawerEvent
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.common.verseChooser.VerseChooserFragment
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.fragments.displaySettings.DisplaySettingsFragment
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.mainToolbar.repo.IMainToolbarRepo
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.fragments.search.SearchFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.messaging.repo.MessagesRepo
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils

import core.otFoundation.logging.otSessionStatus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MainToolbarViewModel(application: Application, private val mainToolbarRepo: IMainToolbarRepo = MainToolbarRepo()) :
    AndroidViewModel(application), IMainToolbarViewModel {

    /**
     * The initial state is read once, when the view model is created, and the verse chooser label
     * is taken for window 1.
     */
    private val _mainToolbarViewStateFlow = MutableStateFlow(
        IMainToolbarViewModel.MainToolbarViewState(
            toolbarVisible = mainToolbarRepo.getToolbarVisibility(application),
            badgeCount = MessagesRepo().badgeCount,
            locked = mainToolbarRepo.isToolbarLocked(application),
            studyCenterOpened = mainToolbarRepo.isStudyCenterOpen(),
            ribbonActive = mainToolbarRepo.isRibbonActive(),
            verseChooserLabel = mainToolbarRepo.currentVerseChooserLabel(1)
        )
    )
    /**
     * This is the same MutableStateFlow instance as the private field, not a read-only copy.
     */
    override val mainToolbarViewStateFlow = _mainToolbarViewStateFlow

    private val _studyCenterPosition = MutableStateFlow(Rect())
    /**
     * The field starts as a read-only view of the private flow. After setStudyCenterPosition
     * replaces it, observers of studyCenterPosition follow the new flow. updateStudyCenterPosition
     * still writes only to _studyCenterPosition.
     */
    private var studyCenterPositionFlow: StateFlow<Rect> = _studyCenterPosition.asStateFlow()
    /**
     * The getter reads the var on every access, so a caller that reads after a set gets the
     * replaced flow.
     */
    override val studyCenterPosition: StateFlow<Rect> get() = studyCenterPositionFlow
    override fun setStudyCenterPosition(value: StateFlow<Rect>) { studyCenterPositionFlow = value }

    private val _verseChooserPosition = MutableStateFlow(Rect())
    private var verseChooserPositionFlow: StateFlow<Rect> = _verseChooserPosition.asStateFlow()
    override val verseChooserPosition: StateFlow<Rect> get() = verseChooserPositionFlow
    override fun setVerseChooserPosition(value: StateFlow<Rect>) { verseChooserPositionFlow = value }

    /**
     * The DailyReading and Library clicks read the private reading-plans and library flows
     * directly. A flow passed to a setter therefore does not change where those screens launch
     * from.
     */
    private val _readingPlansPosition = MutableStateFlow(Rect())
    private var readingPlansPositionFlow: StateFlow<Rect> = _readingPlansPosition.asStateFlow()
    override val readingPlansPosition: StateFlow<Rect> get() = readingPlansPositionFlow
    override fun setReadingPlansPosition(value: StateFlow<Rect>) { readingPlansPositionFlow = value }

    private val _libraryPosition = MutableStateFlow(Rect())
    private var libraryPositionFlow: StateFlow<Rect> = _libraryPosition.asStateFlow()
    override val libraryPosition: StateFlow<Rect> get() = libraryPositionFlow
    override fun setLibraryPosition(value: StateFlow<Rect>) { libraryPositionFlow = value }

    private val _searchPosition = MutableStateFlow(Rect())
    private var searchPositionFlow: StateFlow<Rect> = _searchPosition.asStateFlow()
    override val searchPosition: StateFlow<Rect> get() = searchPositionFlow
    override fun setSearchPosition(value: StateFlow<Rect>) { searchPositionFlow = value }

    /**
     * The repo call runs in viewModelScope, so it is cancelled if the view model is cleared before
     * it finishes.
     */
    override fun toggleToolbar() {
        viewModelScope.launch {
            mainToolbarRepo.toggleToolbarVisibility(getApplication())
        }
    }

    override fun hideToolbar() {
        viewModelScope.launch {
            mainToolbarRepo.setToolbarVisibility(false, getApplication())
        }
    }

    /**
     * The rect is stored as given. Until the first update the value is an empty Rect(), so a click
     * before layout launches from (0,0,0,0).
     */
    override fun updateStudyCenterPosition(rect: Rect) {
        _studyCenterPosition.value = rect
    }

    override fun updateVerseChooserPosition(rect: Rect) {
        _verseChooserPosition.value = rect
    }

    override fun updateReadingPlansPosition(rect: Rect) {
        _readingPlansPosition.value = rect
    }

    override fun updateLibraryPosition(rect: Rect) {
        _libraryPosition.value = rect
    }

    override fun updateSearchPosition(rect: Rect) {
        _searchPosition.value = rect
    }

    override fun menuItemClicked(item: MainMenuItem, offset: Offset) {
        when (item) {
            MainMenuItem.DailyReading -> {
                // The reading plans open for window 1 with their own navigation graph. The start
                // rect lets the launcher animate from the toolbar button.
                val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                val startRect = _readingPlansPosition.value
                val args = Bundle().apply {
                    putInt("WindowID", 1)
                    putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation)
                }
                NrpUtil.navToReadingPlans(activity, startRect, args)
            }
            // The drawer is toggled only through the event bus, so this view model keeps no drawer
            // state.
            MainMenuItem.Drawer -> UXEventBus.getDefault().post(UXToggleDrawerEvent())
            MainMenuItem.Library -> {
                val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                val startRect = _libraryPosition.value
                LibraryLauncher.launchLibrary(activity, startRect, true)
            }
            // The lock toggle runs in a coroutine and is not awaited, so the click returns before
            // the repo has changed.
            MainMenuItem.Lock -> {
                viewModelScope.launch {
                    mainToolbarRepo.toggleToolbarLocked(getApplication())
                }
            }
            MainMenuItem.Ribbon -> viewModelScope.launch {
                mainToolbarRepo.toggleRibbonState()
            }
            MainMenuItem.Search -> {
                val args = Bundle().apply {
                    putInt("SourceWindowID", 1)
                    putInt("WindowID", 4)
                }
                val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                // On a tablet, search opens as a popup anchored at the search button's rect. On a
                // phone it opens as a full activity, and the rect is not used.
                if (UIUtils.isTablet()) {
                    OTFragmentPopup.launch(activity , SearchFragment::class.java , args , _searchPosition.value)
                } else {
                    OTFragmentActivity.launch(activity , SearchFragment::class.java , args)
                }
            }
            MainMenuItem.Settings -> {
                val launcher = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                DialogActivity.launch(launcher, DisplaySettingsFragment::class.java, Bundle())
            }
            MainMenuItem.Store -> {
                val launcher = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                OTFragmentActivity.launch(launcher, StoreFragment::class.java, Bundle())
                // The store source is logged after the launch call, under a fixed key and value.
                otSessionStatus.Instance().LogStateForKeyAsString(
                    "store_button_source",
                    "mainToolbar"
                )
            }
            MainMenuItem.StudyCenter -> {
                openStudyCenter()
            }
        }
    }

    override fun verseChooserClicked(offset: Offset) {
        // The verse chooser opens only when window 1 has a document; otherwise the click does
        // nothing.
        EPubWindowManager.Instance().getDocument(1)?.let { document ->
            val args = Bundle()
            args.putInt(VerseChooserFragment.WINDOW_ID_KEY, 1)
            args.putLong(VerseChooserFragment.PRODUCT_ID_KEY, document.GetObjectId())
            // The target container must match the launch path chosen below: the popup's
            // fragment_container on a tablet, the activity's container on a phone.
            args.putInt(
                FragmentTargetContainers.TargetKey, if (UIUtils.isTablet()) {
                    R.id.fragment_container
                } else {
                    R.id.activity_fragment_container
                }
            )
            // Left and top come from the tap offset truncated toward zero, and right and bottom
            // are 0. For example, offset (120.7, 48.2) gives Rect(120, 48, 0, 0).
            val startRect = Rect(offset.x.toInt() , offset.y.toInt() , 0 , 0)
            val launcher = ActivityManager.Instance().GetAsQuabeVioMainActivity()
            if (UIUtils.isTablet()) {
                OTFragmentPopup.launch(
                    launcher,
                    VerseChooserFragment::class.java,
                    args,
                    startRect
                )
            } else {
                OTFragmentActivity.launch(launcher , VerseChooserFragment::class.java , args)
            }
        }
    }

    /**
     * The split window starts animating open first. The dragger event then carries the open
     * position and the current orientation of the main activity, along with the fixed values 2, 0f
     * and true.
     */
    override fun openStudyCenter() {
        SplitWindowControl.getInstance().animateOpenSplitWindow()
        UXEventBus.getDefault()
            .post(
                UXDraggerPositionEvent(
                    DraggerPosition.getInstance().openPosition,
                    ActivityManager.Instance().GetAsQuabeVioMainActivity().resources.configuration.orientation,
                    2,
                    0f,
                    true
                )
            )
    }

}
