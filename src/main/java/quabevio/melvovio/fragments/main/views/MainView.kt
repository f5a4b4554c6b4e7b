/*
 * Builds the main reading screen: a reader with its toolbar and a resizable split window that
 * holds study panes. MainView gets the view models and creates the navigation controllers and
 * current-pane holders once. It then passes the same set to a portrait or a landscape layout,
 * depending on the current orientation. Each layout reads the split window state from the split
 * view model and keeps the pane size in local state, updating it as drag callbacks arrive from
 * SplitWindow. On release it closes the pane, snaps it to a full size, or saves the size through
 * the split state model, and while the pane is open the reader shrinks by the pane's size.
 */
package quabevio.melvovio.fragments.main.views

import android.content.res.Configuration
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.compose.ui.platform.ComposeView
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModelFactory
import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainToolbarViewModelFactory
import quabevio.melvovio.fragments.main.viewmodel.MainWebViewSelectVerseAndProgressViewModel
import quabevio.melvovio.fragments.reader.view.getBackgroundColor
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModelFactory
import quabevio.melvovio.fragments.split.models.SplitWindowDataModel
import quabevio.melvovio.fragments.split.models.SplitWindowStateModel
import quabevio.melvovio.fragments.split.viewModels.SplitWindowViewModel
import quabevio.melvovio.fragments.split.viewModels.SplitWindowViewModelFactory
import quabevio.melvovio.fragments.split.views.OpenStudyCenterButton
import quabevio.melvovio.fragments.split.views.SplitWindow
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor

@Composable
fun MainView() {
    // View models come from the hosting owner's view model store, so they outlive recomposition
    // and survive switching between the two layouts.
    val mainToolbarViewModel: MainToolbarViewModel = viewModel(factory = MainToolbarViewModelFactory())
    // The explicit key keeps this reader view model separate from any other BibleWebViewViewModel
    // in the same store.
    val mainReaderViewModel = viewModel<BibleWebViewViewModel>(key = "1", factory = BibleWebViewViewModelFactory(null, null, 1))
    val mainWebViewSelectVerseAndProgressViewModel = viewModel<MainWebViewSelectVerseAndProgressViewModel>()
    val splitWebViewViewModel: SplitWindowViewModel = viewModel(factory = SplitWindowViewModelFactory { })
    // Each study pane gets a navigation controller, a held view model and a setter. These sit
    // above the orientation branch, so both layouts share the same instances.
    val rgNavController = rememberNavController()
    var currentRGSplitViewModel by remember { mutableStateOf<ViewModel?>(null) }
    // The setter lambda is wrapped in remember, so its identity stays the same across
    // recompositions and SplitWindow always receives the same callback object.
    val setCurrentRGSplitViewModel = remember { { newViewModel: ViewModel? -> currentRGSplitViewModel = newViewModel } }
    val parallelNavController = rememberNavController()
    var currentParallelViewModel by remember { mutableStateOf<ViewModel?>(null) }
    val setCurrentParallelViewModel = remember { { newViewModel: ViewModel? -> currentParallelViewModel = newViewModel } }
    // The library view model is built with the parallel pane's controller, which ties it to that
    // pane's navigation.
    val libraryViewModel: LibrarySplitViewModel = viewModel(factory = LibrarySplitViewModelFactory(parallelNavController))
    val notesNavController = rememberNavController()
    var currentNotesViewModel by remember { mutableStateOf<ViewModel?>(null) }
    val setCurrentNotesViewModel = remember { { newViewModel: ViewModel? -> currentNotesViewModel = newViewModel } }

    val lookupNavController = rememberNavController()
    var currentLookupSplitViewModel by remember { mutableStateOf<ViewModel?>(null) }
    val setCurrentLookupSplitViewModel = remember { { newViewModel: ViewModel? -> currentLookupSplitViewModel = newViewModel } }

    Box(modifier = Modifier) {
        val configuration = LocalConfiguration.current
        // Only portrait gives the vertical layout; every other orientation value, including
        // undefined, falls to the landscape layout.
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            PortraitLayout(
                mainToolbarViewModel,
                mainReaderViewModel,
                mainWebViewSelectVerseAndProgressViewModel,
                splitWebViewViewModel,
                rgNavController,
                currentRGSplitViewModel,
                setCurrentRGSplitViewModel,
                parallelNavController,
                currentParallelViewModel,
                setCurrentParallelViewModel,
                libraryViewModel,
                notesNavController,
                currentNotesViewModel,
                setCurrentNotesViewModel,
                lookupNavController,
                currentLookupSplitViewModel,
                setCurrentLookupSplitViewModel
            )
        } else {
            LandscapeLayout(
                mainToolbarViewModel,
                mainReaderViewModel,
                mainWebViewSelectVerseAndProgressViewModel,
                splitWebViewViewModel,
                rgNavController,
                currentRGSplitViewModel,
                setCurrentRGSplitViewModel,
                parallelNavController,
                currentParallelViewModel,
                setCurrentParallelViewModel,
                libraryViewModel,
                notesNavController,
                currentNotesViewModel,
                setCurrentNotesViewModel,
                lookupNavController,
                currentLookupSplitViewModel,
                setCurrentLookupSplitViewModel
            )
        }
    }
}

/**
 * Stacks the reader above the split window and drives the pane's height in dp from drags. Nothing
 * is drawn until the split window data flow emits a non-null value, because the null start value
 * returns early.
 */
@Composable
private fun PortraitLayout(
    mainToolbarViewModel: IMainToolbarViewModel,
    mainReaderViewModel: BibleWebViewViewModel,
    mainWebViewSelectVerseAndProgressViewModel: MainWebViewSelectVerseAndProgressViewModel,
    splitWindowViewModel: SplitWindowViewModel,
    rgNavController: NavHostController,
    currentRGSplitViewModel: ViewModel?,
    setCurrentRGSplitViewModel: (ViewModel?) -> Unit,
    parallelNavController: NavHostController,
    currentParallelViewModel: ViewModel?,
    setCurrentParallelViewModel: (ViewModel?) -> Unit,
    libraryViewModel: LibrarySplitViewModel,
    notesNavController: NavHostController,
    currentNotesViewModel: ViewModel?,
    setCurrentNotesViewModel: (ViewModel?) -> Unit,
    lookupNavController: NavHostController,
    currentLookupSplitViewModel: ViewModel?,
    setCurrentLookupSplitViewModel: (ViewModel?) -> Unit
) {
    val configuration = LocalConfiguration.current
    val toolbarViewState = mainToolbarViewModel.mainToolbarViewStateFlow.collectAsStateWithLifecycle().value
    val splitStateModel: SplitWindowStateModel = splitWindowViewModel.splitStateModel.collectAsStateWithLifecycle().value
    val splitWindowData: SplitWindowDataModel =
        splitStateModel.splitWindowData.collectAsStateWithLifecycle(null).value ?: return
    val startHeight = remember { 300.dp }
    val minHeight = remember { 200.dp }
    // Remembered without keys, so it is computed once from the screen height at first composition.
    // For example, an 800dp tall screen gives a 600dp threshold, above which the pane counts as
    // fullscreen.
    val maxHeightThreshold = remember { configuration.screenHeightDp.dp - 200.dp }
    // Falls back to the start height when no usable position was saved
    val checkLastHeight = remember(splitWindowData) {
        {
            // -1 marks a position that was never saved. A saved 150 is below the 200dp minimum and
            // yields 300dp; a saved 450 on an 800dp screen is returned as 450dp.
            if (splitWindowData.lastPositionPortrait == -1f) {
                startHeight
            } else if (splitWindowData.lastPositionPortrait.dp < minHeight) {
                startHeight
            } else if (splitWindowData.lastPositionPortrait.dp > maxHeightThreshold) {
                startHeight
            } else {
                splitWindowData.lastPositionPortrait.dp
            }
        }
    }
    val windowHeightInitialValue = splitWindowData.isOpen
    var currentlyDragging by remember {
        mutableStateOf(false)
    }
    var isFullscreen by remember {
        mutableStateOf(false)
    }
    // Keyed on the open flag, so whenever the pane opens or closes the height state is rebuilt
    // from the saved position, discarding any unsaved drag or fullscreen size.
    val heightState = remember(windowHeightInitialValue) {
        mutableStateOf(checkLastHeight())
    }
    var height by heightState

    val heightAnimation =
        animateDpAsState(height, label = "split_window_height")

    // The delta is subtracted because the pane grows upward: a delta of -20dp turns 300dp into
    // 320dp. No clamping happens during the drag; the limits apply only when the drag stops.
    val onHeightDragged = remember(heightState) {
        { dragAmountDelta: Dp ->
            height = height.minus(dragAmountDelta)
            currentlyDragging = true
        }
    }

    val resetFullscreenFlag = {
        isFullscreen = false
    }
    // Settles the height on release. Below the minimum, the pane is closed through the state
    // model. Above the threshold, the pane snaps to the full screen height, unless it was already
    // fullscreen and the release velocity is positive, in which case it drops to the threshold. On
    // an 800dp screen, a release at 650dp snaps to 800dp, and a later positive-velocity release
    // sets 600dp.
    val onHeightDragStopped = { velocity: Float ->
        currentlyDragging = false
        if (height < minHeight) {
            splitStateModel.onUpdateSplitWindowOpen(false, null)
            resetFullscreenFlag()
        } else if (height > maxHeightThreshold) {
            if (!isFullscreen) {
                height = configuration.screenHeightDp.dp
                isFullscreen = true
            } else {
                if (velocity > 0) {
                    height = maxHeightThreshold
                    resetFullscreenFlag()
                } else {
                    height = configuration.screenHeightDp.dp
                    isFullscreen = true
                }
            }
        } else {
            // height.value is the plain dp number, which checkLastHeight turns back into Dp with
            // .dp when the pane reopens.
            splitStateModel.onUpdateLastPositionPortrait(height.value)
            resetFullscreenFlag()
        }
    }
    // Toggles between the full screen height and the saved height. checkLastHeight returns 300dp
    // when the saved value is unset or out of range.
    val onPortraitDraggerDoubleClicked = {
        if (height > maxHeightThreshold) {
            height = checkLastHeight()
            resetFullscreenFlag()
        } else {
            height = configuration.screenHeightDp.dp
            isFullscreen = true
        }
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(getBackgroundColor(1L, QuabeVioTheme.colors.otMainBackground).toColor())
    ) {
        // maxHeight is the box's own constraint, so the reader gets what the pane leaves: for
        // example, 760dp minus a 300dp pane leaves 460dp.
        val maxHeightTotal = maxHeight
        val webViewSpaceAvailable = maxHeightTotal - height
        // Web view height captured when dragging starts or stops
        val webViewHeightWhileDragging by remember(currentlyDragging) {
            mutableStateOf(webViewSpaceAvailable)
        }
        // locked is itself a flow inside the toolbar state, so it is collected here as well,
        // reading false until it emits.
        val locked = mainToolbarViewModel.mainToolbarViewStateFlow.collectAsStateWithLifecycle().value.locked
        val isLocked = locked.collectAsStateWithLifecycle(initialValue = false).value
        // During a drag, the reader keeps the height captured at the drag's start instead of
        // following each delta, so the pane slides over it. After the drag it takes the live
        // remaining space, and with the pane closed it fills the box.
        val webViewModifier = if(splitWindowData.isOpen && currentlyDragging) {
            Modifier.height(webViewHeightWhileDragging).align(Alignment.TopStart)
        } else if(splitWindowData.isOpen && !currentlyDragging) {
            Modifier.height(webViewSpaceAvailable).align(Alignment.TopStart)
        } else {
            Modifier.fillMaxSize().align(Alignment.TopStart)
        }
        Box(modifier = webViewModifier) {
            Scaffold(containerColor = QuabeVioTheme.colors.otMainBackground, topBar = { PortraitToolbarContent(mainToolbarViewModel)() }) {
                PortraitLayoutContent(it, mainWebViewSelectVerseAndProgressViewModel, isLocked, mainToolbarViewModel, mainReaderViewModel)
            }
            // Dims the reader while the target height is past the fullscreen threshold, which is
            // the same range that snaps to full screen on release.
            if(height > maxHeightThreshold) {
                Surface(modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(), color = QuabeVioTheme.colors.otDimBackground) {
                }
            }
        }
        // Bottom-aligned and placed after the reader box, so the pane draws over the reader's
        // lower part; imePadding lifts it above the on-screen keyboard.
        Box(modifier = Modifier.imePadding().align(Alignment.BottomStart)) {
            // The pane draws the animated height while the callbacks change the target height, so
            // snaps and resets animate instead of jumping.
            SplitWindow(
                rgNavController = rgNavController,
                currentRGSplitViewModel = currentRGSplitViewModel,
                setCurrentRGSplitViewModel = setCurrentRGSplitViewModel,
                parallelNavController = parallelNavController,
                currentParallelViewModel = currentParallelViewModel,
                setCurrentParallelViewModel = setCurrentParallelViewModel,
                libraryViewModel = libraryViewModel,
                notesNavController = notesNavController,
                currentNotesViewModel = currentNotesViewModel,
                setCurrentNotesViewModel = setCurrentNotesViewModel,
                lookupNavController = lookupNavController,
                currentLookupSplitViewModel = currentLookupSplitViewModel,
                setCurrentLookupSplitViewModel = setCurrentLookupSplitViewModel,
                isToolbarLocked = isLocked,
                splitStateModel = splitStateModel,
                splitWindowData = splitWindowData,
                currentlyDragging = currentlyDragging,
                height = heightAnimation.value,
                onHeightDragged = onHeightDragged,
                onHeightDragStopped = onHeightDragStopped,
                onPortraitDraggerDoubleClicked = onPortraitDraggerDoubleClicked
            )
            val isSplitWindowOpen = splitWindowData.isOpen
            // Counts as visible only once the flow has emitted true; the initial null counts as
            // hidden.
            val isToolbarVisible = toolbarViewState.toolbarVisible.collectAsStateWithLifecycle(null).value == true
            OpenStudyCenterButton(isSplitWindowOpen, isToolbarVisible, isLocked, { splitWindowViewModel.openStudyCenter() }, Modifier.align(Alignment.BottomStart))

            // Shades the pane while its height is below the minimum, the range in which releasing
            // closes it. Because it comes after SplitWindow in the box, it draws on top of the
            // pane.
            if(height < minHeight) {
                Surface(modifier = Modifier
                    .fillMaxWidth()
                    .height(heightAnimation.value)
                    .align(Alignment.BottomStart), color = QuabeVioTheme.colors.otDimBackground) {
                }
            }
        }
    }
}

/**
 * Lays out the reader at the start side and the split window at the top end, with the pane's width
 * in dp driven by drags and saved as the landscape position. Like the portrait layout, it draws
 * nothing until split window data arrives.
 */
@Composable
fun LandscapeLayout(
    mainToolbarViewModel: IMainToolbarViewModel,
    mainReaderViewModel: BibleWebViewViewModel,
    mainWebViewSelectVerseAndProgressViewModel: MainWebViewSelectVerseAndProgressViewModel,
    splitWindowViewModel: SplitWindowViewModel,
    rgNavController: NavHostController,
    currentRGSplitViewModel: ViewModel?,
    setCurrentRGSplitViewModel: (ViewModel?) -> Unit,
    parallelNavController: NavHostController,
    currentParallelViewModel: ViewModel?,
    setCurrentParallelViewModel: (ViewModel?) -> Unit,
    libraryViewModel: LibrarySplitViewModel,
    notesNavController: NavHostController,
    currentNotesViewModel: ViewModel?,
    setCurrentNotesViewModel: (ViewModel?) -> Unit,
    lookupNavController: NavHostController,
    currentLookupSplitViewModel: ViewModel?,
    setCurrentLookupSplitViewModel: (ViewModel?) -> Unit
) {
    val configuration = LocalConfiguration.current
    val toolbarViewState = mainToolbarViewModel.mainToolbarViewStateFlow.collectAsStateWithLifecycle().value
    val splitStateModel: SplitWindowStateModel = splitWindowViewModel.splitStateModel.collectAsStateWithLifecycle().value
    val splitWindowData: SplitWindowDataModel =
        splitStateModel.splitWindowData.collectAsStateWithLifecycle(null).value ?: return
    val startWidth = remember { 300.dp }
    val minWidth = remember { 240.dp}
    // On a 900dp wide screen, the threshold is 620dp and the full width is 750dp. Even the
    // full-size pane therefore leaves 150dp of reader visible.
    val maxWidthThreshold = remember { configuration.screenWidthDp.dp - 280.dp }
    val maxWidth = remember { configuration.screenWidthDp.dp - 150.dp }
    // Falls back to the start width when no usable position was saved
    val checkLastWidth = remember(splitWindowData) {
        {
            // -1 means unsaved. Saved widths that are unset, below 240dp or above the threshold
            // all give 300dp.
            if (splitWindowData.lastPositionLandscape == -1f) {
                startWidth
            } else if (splitWindowData.lastPositionLandscape.dp< minWidth) {
                startWidth
            } else if (splitWindowData.lastPositionLandscape.dp > maxWidthThreshold) {
                startWidth
            } else {
                splitWindowData.lastPositionLandscape.dp
            }
        }
    }
    val windowWidthInitialValue = splitWindowData.isOpen
    var currentlyDragging by remember {
        mutableStateOf(false)
    }
    var isFullscreen by remember {
        mutableStateOf(false)
    }
    // Keyed on the open flag, so opening or closing the pane resets the width from the saved
    // landscape position.
    val widthState = remember(
        windowWidthInitialValue
    ) {
        mutableStateOf(checkLastWidth())
    }
    var width by widthState

    val widthAnimation =
        animateDpAsState(width, label = "split_window_width")
    // A negative delta widens the pane because it is subtracted: 300dp minus -40dp is 340dp.
    // Limits are only applied on release.
    val onWidthDragged = remember(widthState) {
        { dragAmountDelta: Dp ->
            width = width.minus(dragAmountDelta)
            currentlyDragging = true
        }
    }

    val resetFullscreenFlag = {
        isFullscreen = false
    }
    // Uses the same release rules as portrait, but snapping goes to maxWidth rather than the whole
    // screen width. On a 900dp screen, a release at 700dp snaps to 750dp, and a later
    // positive-velocity release sets 620dp.
    val onWidthDragStopped = { velocity: Float ->
        currentlyDragging = false
        if (width < minWidth) {
            splitStateModel.onUpdateSplitWindowOpen(false, null)
            resetFullscreenFlag()
        } else if (width > maxWidthThreshold) {
            if (!isFullscreen) {
                width = maxWidth
                isFullscreen = true
            } else {
                if (velocity > 0) {
                    width = maxWidthThreshold
                    resetFullscreenFlag()
                } else {
                    width = maxWidth
                    isFullscreen = true
                }
            }
        } else {
            splitStateModel.onUpdateLastPositionLandscape(width.value)
            resetFullscreenFlag()
        }
    }
    // Keyed on the width state and the split data, because checkLastWidth reads the saved position
    // from that data.
    val onLandscapeDraggerDoubleClicked = remember(widthState, splitWindowData) {
        {
            if (width > maxWidthThreshold) {
                width = checkLastWidth()
                resetFullscreenFlag()
            } else {
                width = maxWidth
                isFullscreen = true
            }
        }
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(getBackgroundColor(1L, QuabeVioTheme.colors.otMainBackground).toColor())
    ) {
        // this.maxWidth is the box constraint, not the local maxWidth defined above, so the reader
        // gets the box width minus the pane width.
        val webViewSpaceAvailable = this.maxWidth - width
        // Web view width captured when dragging starts or stops
        val webViewWidthWhileDragging by remember(currentlyDragging) {
            mutableStateOf(webViewSpaceAvailable)
        }
        val locked = mainToolbarViewModel.mainToolbarViewStateFlow.collectAsStateWithLifecycle().value.locked
        val isLocked = locked.collectAsStateWithLifecycle(initialValue = false).value
        // While dragging, the reader keeps the width captured at the drag's start; afterwards it
        // follows the live remaining width, or fills the box when the pane is closed.
        val webViewModifier = if(splitWindowData.isOpen && currentlyDragging) {
            Modifier.width(webViewWidthWhileDragging).align(Alignment.TopStart)
        } else if(splitWindowData.isOpen && !currentlyDragging) {
            Modifier.width(webViewSpaceAvailable).align(Alignment.TopStart)
        } else {
            Modifier.fillMaxSize().align(Alignment.TopStart)
        }
        Box(modifier = webViewModifier) {
            Scaffold(topBar = { LandscapeToolbarContent(mainToolbarViewModel)() }) {
                // LandscapeReaderContent returns a function that is called immediately with the
                // scaffold's padding values.
                LandscapeReaderContent(mainWebViewSelectVerseAndProgressViewModel, toolbarViewState, mainToolbarViewModel, mainReaderViewModel)(it)
            }

            // Dims the reader while the target width is past the threshold that triggers the
            // full-width snap.
            if(width > maxWidthThreshold) {
                Surface(modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(), color = QuabeVioTheme.colors.otDimBackground) {
                }
            }
        }

        // Aligned to the top end and placed after the reader, so the pane draws over the reader's
        // end edge.
        Box(modifier = Modifier.imePadding().align(Alignment.TopEnd)) {
            SplitWindow(
                rgNavController = rgNavController,
                currentRGSplitViewModel = currentRGSplitViewModel,
                setCurrentRGSplitViewModel = setCurrentRGSplitViewModel,
                parallelNavController = parallelNavController,
                currentParallelViewModel = currentParallelViewModel,
                setCurrentParallelViewModel = setCurrentParallelViewModel,
                libraryViewModel = libraryViewModel,
                notesNavController = notesNavController,
                currentNotesViewModel = currentNotesViewModel,
                setCurrentNotesViewModel = setCurrentNotesViewModel,
                lookupNavController = lookupNavController,
                currentLookupSplitViewModel = currentLookupSplitViewModel,
                setCurrentLookupSplitViewModel = setCurrentLookupSplitViewModel,
                isToolbarLocked = isLocked,
                splitStateModel = splitStateModel,
                splitWindowData = splitWindowData,
                currentlyDragging = currentlyDragging,
                width = widthAnimation.value,
                onWidthDragged = onWidthDragged,
                onWidthDragStopped = onWidthDragStopped,
                onLandscapeDraggerDoubleClicked = onLandscapeDraggerDoubleClicked
            )
            // Shades the pane while it is narrower than the minimum, the range in which releasing
            // closes it.
            if(width < minWidth) {
                Surface(modifier = Modifier
                    .fillMaxHeight()
                    .width(widthAnimation.value)
                    .align(Alignment.TopEnd), color = QuabeVioTheme.colors.otDimBackground) {
                }
            }
        }
    }
}

/**
 * Lets view-based code show this screen by setting the content of the given ComposeView.
 */
fun setMainViewJavaCompat(view: ComposeView) {
    view.setContent(content = ComposableSingletonsMainViewKt.lambda_2)
}
