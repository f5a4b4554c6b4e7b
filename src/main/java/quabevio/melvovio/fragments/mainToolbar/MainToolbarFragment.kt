/*
 * Hosts the main toolbar as Compose content inside a fragment and forwards UX event bus events to
 * the toolbar's view model. The fragment is registered on UXEventBus from onCreate until
 * onDestroy, and its subscriber methods call toggleToolbar or hideToolbar on the view model. The
 * view model's Rect state flows are re-exposed as read-only properties. The ComposeView built in
 * onCreateView is kept so callers can ask for its on-screen location.
 */
package quabevio.melvovio.fragments.mainToolbar

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.viewModels

import quabevio.melvovio.UXControl.DraggerPosition
import quabevio.melvovio.UXControl.events.TextEngineClickEvent
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.UXControl.util.StudyBarUIUtil
import quabevio.melvovio.events.ReadingModeEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo
import quabevio.melvovio.fragments.mainToolbar.viewmodel.MainToolbarViewModel
import quabevio.melvovio.fragments.mainToolbar.viewmodel.MainToolbarViewModelFactory
import quabevio.melvovio.fragments.mainToolbar.views.MainToolbar
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowBottomBarController
import quabevio.melvovio.themes.QuabeVioTheme

import kotlinx.coroutines.flow.StateFlow

import org.greenrobot.eventbus.Subscribe

class MainToolbarFragment : OTFragment() {

    /**
     * Created lazily on first access through the factory, which gets the application. The first
     * access needs an attached activity, because requireActivity throws otherwise.
     */
    internal val _mainToolbarViewModel: MainToolbarViewModel by viewModels { MainToolbarViewModelFactory(requireActivity().application)}

    @Subscribe
    override fun onEvent(event: ReadingModeEvent) {
        super.onEvent(event)
    }

    @Subscribe
    fun onEvent(event: TextEngineClickEvent) {
        // While DraggerPosition reports fullscreen, click events never toggle the toolbar.
        if (!DraggerPosition.getInstance().isFullscreen) {
            // Only types 1, 2 and 7 toggle the toolbar; any other type is ignored.
            if (event.type == 1 || event.type == 2 || event.type == 7) {
                _mainToolbarViewModel.toggleToolbar()
            }
        }
    }

    @Subscribe
    fun onEvent(event: MainToolbarRepo.Companion.CloseToolbar) {
        _mainToolbarViewModel.hideToolbar()
    }

    @Subscribe
    fun onEvent(event: MainToolbarRepo.Companion.CloseToolbarAndStudyBar) {
        // The study bar collapses only when the split window is closed. Either way, the toolbar is
        // then hidden and the bottom bar animated.
        if (!SplitWindowControl.getInstance().isOpen) {
            StudyBarUIUtil.getInstance().animateCollapseFull()
        }
        _mainToolbarViewModel.hideToolbar()
        SplitWindowBottomBarController.animateBottomBarState()
    }

    /**
     * Each read goes straight to the view model, so collectors observe its flows directly.
     */
    val studyCenterPosition: StateFlow<Rect> get() = _mainToolbarViewModel.studyCenterPosition
    val readingPlansPosition: StateFlow<Rect> get() = _mainToolbarViewModel.readingPlansPosition
    val verseChooserPosition: StateFlow<Rect> get() = _mainToolbarViewModel.verseChooserPosition
    val libraryPosition: StateFlow<Rect> get() = _mainToolbarViewModel.libraryPosition

    fun getLocationInWindow(position: IntArray) {
        // Before onCreateView runs, composeView is null, so the call does nothing and leaves the
        // array unchanged.
        composeView?.getLocationInWindow(position)
    }

    private var composeView: androidx.compose.ui.platform.ComposeView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return androidx.compose.ui.platform.ComposeView(requireContext()).apply {
            setContent {
                QuabeVioTheme {
                    MainToolbar(mainToolbarViewModel = _mainToolbarViewModel)
                }
            }
        }.also {
            composeView = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registering here makes the subscriber methods receive events from creation until
        // onDestroy unregisters.
        UXEventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {
    }

    override fun onBackPressed() {
    }
}
