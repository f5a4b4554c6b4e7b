/*
 * Drives the main toolbar: it seeds a state flow from the toolbar repo and the messages badge
 * count, keeps the on-screen bounds of toolbar buttons as the UI reports them, and turns each
 * button click into a repo update, an event-bus post, a popup or a newly launched screen. Each
 * position setter has to run before the matching click, or the launch is anchored at Rect.Zero.
 * The view model registers with LibraryEventBus when built and unregisters in onCleared. Repo
 * writes run in viewModelScope coroutines, so any still running are cancelled once the view model
 * is cleared.
 */
package quabevio.melvovio.fragments.main.viewmodel

import android.os.Bundle
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.events.UXToggleDrawerEvent
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.common.verseChooser.VerseChooserLauncher
import quabevio.melvovio.common.verseChooser.views.navigation.VerseChooserRoutes
import quabevio.melvovio.fragments.displaySettings.views.navigation.DisplaySettingsRoutes
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.navigate.LibraryToggleTabletViewMode
import quabevio.melvovio.fragments.main.data.OpenMainViewPopup
import quabevio.melvovio.fragments.main.data.OpenMainViewPopupPointingToTarget
import quabevio.melvovio.fragments.main.repo.IMainToolbarRepo
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.reader.view.popups.PopupPlacementEnum
import quabevio.melvovio.fragments.reader.view.popups.PopupSizePreferenceEnum
import quabevio.melvovio.fragments.search.SearchBookContentLauncher
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes
import quabevio.melvovio.fragments.split.repo.SplitWindowRepo
import quabevio.melvovio.messaging.repo.MessagesRepo
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.tutorials.repo.TutorialRepo
import core.otFoundation.logging.otSessionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

/**
 * Both repos default to fresh instances, so a caller can hand in its own IMainToolbarRepo or
 * SplitWindowRepo.
 */
class MainToolbarViewModel(
    private val mainToolbarRepo: IMainToolbarRepo = MainToolbarRepo(),
    private val splitWindowRepo: SplitWindowRepo = SplitWindowRepo()
) : ViewModel(), IMainToolbarViewModel{

    /**
     * Each field is read once, at construction; nothing in this class writes the flow afterwards.
     * The label is asked for with 1, the same number the launches below pass as window id.
     */
    override val mainToolbarViewStateFlow: MutableStateFlow<IMainToolbarViewModel.MainToolbarViewState> =
        MutableStateFlow(
            IMainToolbarViewModel.MainToolbarViewState(
                toolbarVisible = mainToolbarRepo.getToolbarVisibility(),
                badgeCount = MessagesRepo().badgeCount,
                locked = mainToolbarRepo.isToolbarLocked(),
                studyCenterOpened = mainToolbarRepo.isStudyCenterOpen(),
                ribbonActive = mainToolbarRepo.isRibbonActive(),
                verseChooserLabel = mainToolbarRepo.currentVerseChooserLabel(1)
            )
        )

    /**
     * All button bounds start as Rect.Zero and hold whatever the latest update call passed; a
     * click that comes before its update anchors the popup or screen at the top-left corner.
     */
    private var studyCenterPosition = Rect.Zero
    private var verseChooserPosition = Rect.Zero
    private var library_position = Rect.Zero
    private var settings_position = Rect.Zero
    private var search_position = Rect.Zero
    private var reading_plans_position = Rect.Zero

    /**
     * The visibility change runs in a viewModelScope coroutine rather than on the caller's stack.
     */
    override fun hideToolbar() {
        viewModelScope.launch {
            mainToolbarRepo.setToolbarVisibility(false)
        }
    }

    /**
     * Registering here and unregistering in onCleared ties the subscription to this view model's
     * lifetime; the safe call skips registration when the bus returns null.
     */
    init{
        LibraryEventBus.getDefault()?.register(this)
    }

    /**
     * Relaunches the library on a tablet view-mode toggle, converting the stored Compose float
     * rect with toInt(), which truncates (left 12.7 becomes 12). Unlike the Library menu click, no
     * system bar or nav bar padding is subtracted here.
     */
    @Subscribe
    fun libraryToggleTabletViewMode(event: LibraryToggleTabletViewMode?) {
        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        LibraryLauncher.launchLibrary(
            activity,
            android.graphics.Rect(
                library_position.left.toInt(),
                library_position.top.toInt(),
                library_position.right.toInt(),
                library_position.bottom.toInt()
            ),
            true
        )
    }

    /**
     * Only Library and DailyReading use the padding arguments, shifting the stored button bounds
     * into the launch coordinates. For example, library bounds left 100.6 and top 40.2 with
     * leftNavBarPadding 24 and topSystemBarPadding 30 give left 76 and top 10. Items not matched
     * fall to else and do nothing.
     */
    override fun menuItemClicked(item: MainMenuItem, topSystemBarPadding: Int, leftNavBarPadding: Int) {
        when (item) {
            MainMenuItem.Ribbon -> {
                viewModelScope.launch { mainToolbarRepo.toggleRibbonState() }
            }

            // Opens the split window with no source argument, unlike openStudyCenter, which also
            // passes "toggle_button" and runs on Dispatchers.IO.
            MainMenuItem.StudyCenter -> {
                viewModelScope.launch {
                    splitWindowRepo.updateSplitWindowOpen(
                        true
                    )
                }
            }
            MainMenuItem.Library ->{
                val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                val launchPosition = android.graphics.Rect(
                    library_position.left.toInt() - leftNavBarPadding,
                    library_position.top.toInt() - topSystemBarPadding,
                    library_position.right.toInt() - leftNavBarPadding,
                    library_position.bottom.toInt() - topSystemBarPadding

                )
                LibraryLauncher.launchLibrary(activity, launchPosition, true)
            }
            MainMenuItem.Drawer ->{
                // The drawer is not toggled here; the event is posted on the UX bus for whichever
                // subscriber handles it.
                UXEventBus.getDefault().post(UXToggleDrawerEvent())
            }
            MainMenuItem.Settings->{
                // On tablets the quick settings popup points up at the centre of the settings
                // button, so bounds of (200, 0, 240, 48) give an offset of (220, 24). On phones a
                // plain popup opens with no anchor.
                if(UIUtils.isTablet()) {
                    MainViewPopupRepo.openMainViewPopupPointingToTarget(
                        OpenMainViewPopupPointingToTarget(
                            startingRoute = DisplaySettingsRoutes.QuickSettingsPopupRoute.route,
                            launchedFromWindowId = 1,
                            offset = Offset(settings_position.center.x, settings_position.center.y),
                            optPopupPlacementEnum = PopupPlacementEnum.BELOW_POINTING_UP,
                            popupSizePreference = PopupSizePreferenceEnum.WRAP_CONTENT,
                        )
                    )
                }else{
                    MainViewPopupRepo.openMainViewPopup(OpenMainViewPopup(
                        startingRoute = DisplaySettingsRoutes.QuickSettingsPopupRoute.route,
                        launchedFromWindowId = 1,
                        popupSizePreference = PopupSizePreferenceEnum.WRAP_CONTENT
                    ))
                }
            }
            MainMenuItem.Lock->{
                viewModelScope.launch { mainToolbarRepo.toggleToolbarLocked() }
            }
            // The search starts with an empty string and is scoped to the document shown in the
            // main web view; productId becomes -1L when there is no verse location or no document.
            // Tablets get a popup, phones a fullscreen screen.
            MainMenuItem.Search->{
                val bundle = Bundle().apply {
                    putInt("SourceWindowID", 1)
                    putInt("WindowID", 4)
                }
                if(UIUtils.isTablet()) {
                    MainViewPopupRepo.openMainViewPopup(
                        OpenMainViewPopup(
                            startingRoute = SearchBookContentScreenRoutes.SearchBookContentScreen
                                .withArgs(
                                    startingSearchString = "",
                                    productId = (BibleWebViewRepo.mainWebViewData.value as WebViewDataModel).verseLocationWebViewData?.doc?.GetObjectId()
                                        ?: -1L

                                ),
                            launchedFromWindowId = 1
                        )
                    )
                }else{
                    SearchBookContentLauncher().launchSearchBookContentFullscreen(
                        startDestination = SearchBookContentScreenRoutes.SearchBookContentScreen
                            .withArgs(
                                startingSearchString = "",
                                productId = (BibleWebViewRepo.mainWebViewData.value as WebViewDataModel).verseLocationWebViewData?.doc?.GetObjectId()
                                    ?: -1L

                            ),
                        context = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                    )
                }
            }
            MainMenuItem.DailyReading->{
                val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                // Same padding shift as the Library case, applied to the reading plans button
                // bounds.
                val launchPosition = android.graphics.Rect(
                    reading_plans_position.left.toInt() - leftNavBarPadding,
                    reading_plans_position.top.toInt() - topSystemBarPadding,
                    reading_plans_position.right.toInt() - leftNavBarPadding,
                    reading_plans_position.bottom.toInt() - topSystemBarPadding

                )

                // The bundle hands the reading plans screen window id 1 and the navigation graph
                // resource it should start from.
                val bundle = Bundle().apply {
                    putInt(
                        "WindowID",
                        1
                    )
                    putInt(
                        "KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation
                    )
                }
                NrpUtil.navToReadingPlans(activity, launchPosition, bundle);
            }
            // The store opens with an empty bundle, and the session state records that the main
            // toolbar was the source of the visit.
            MainMenuItem.Store->{
                OTFragmentActivity.launch(
                    ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                    StoreFragment::class.java,
                    Bundle()
                )
                otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "mainToolbar")
            }
            else -> Unit
        }
    }

    /**
     * Without this the bus would keep a reference to a cleared view model and go on calling
     * libraryToggleTabletViewMode.
     */
    override fun onCleared() {
        LibraryEventBus.getDefault()?.unregister(this)
    }

    /**
     * Runs on Dispatchers.IO and tags the request with "toggle_button", unlike the StudyCenter
     * menu path.
     */
    override fun openStudyCenter(){
        viewModelScope.launch(context = Dispatchers.IO) {
            splitWindowRepo.updateSplitWindowOpen(
                true,
                "toggle_button"
            )
        }
    }

    override fun showToolbar() {
        viewModelScope.launch {
            mainToolbarRepo.setToolbarVisibility(true)
        }
    }

    /**
     * The repo flips the current visibility, so the result depends on the stored state and not on
     * this view model.
     */
    override fun toggleToolbar() {
        viewModelScope.launch {
            mainToolbarRepo.toggleToolbarVisibility()
        }
    }

    /**
     * Besides keeping the bounds for library launches, this publishes them to TutorialRepo so
     * tutorial views can point at the button.
     */
    override fun updateLibraryPosition(rect: Rect){
        library_position = rect
        TutorialRepo.libraryPosition.value = rect
    }

    /**
     * The bounds are kept for the DailyReading launch and also published to TutorialRepo.
     */
    override fun updateReadingPlansPosition(rect: Rect) {
        reading_plans_position = rect
        TutorialRepo.readingPlansPosition.value = rect
    }

    override fun updateSearchPosition(rect: Rect){
        search_position = rect
    }

    /**
     * The stored bounds supply the popup anchor for the tablet settings case.
     */
    override fun updateSettingsPosition(rect: Rect) {
        settings_position = rect
    }

    /**
     * The bounds are mirrored into TutorialRepo's study center position.
     */
    override fun updateStudyCenterPosition(rect: Rect){
        studyCenterPosition = rect
        TutorialRepo.openStudyCenterPosition.value = rect
    }

    override fun updateVerseChooserPosition(rect: Rect){
        verseChooserPosition = rect
    }

    /**
     * Returns silently when the main web view has no verse location or no document. Otherwise it
     * opens the picker for that document's object id in window 1, anchored at the centre of the
     * last reported verse chooser bounds.
     */
    override fun verseChooserClicked(orientation: Int) {
        val verseLocationWebViewData = (BibleWebViewRepo.mainWebViewData.value as WebViewDataModel).verseLocationWebViewData ?: return
        val doc = verseLocationWebViewData.doc ?: return
        VerseChooserLauncher().launchVerseChooser(
            startDestination = VerseChooserRoutes.VerseChooserPickerRoute.withArgs(
                windowId = 1,
                productId = doc.GetObjectId()
            ),
            launchedFromWindowId = 1,
            verseChooserOffset = verseChooserPosition.center,
            orientation = orientation,
            context = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        )
    }
}
