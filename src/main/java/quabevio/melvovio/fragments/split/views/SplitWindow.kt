/*
 * Shows the split window pane: it gives the state model the four tab navigation controllers,
 * installs the split back-press handler, and animates a Scaffold in and out as
 * splitWindowData.isOpen changes. The orientation picks the layout. Portrait fills the width at
 * the caller's height and grows vertically, with the height-drag callbacks handed to
 * SplitWindowContent in the top bar. Landscape fills the height at the caller's width, grows from
 * the right, and draws a dragger icon whose horizontal drags go to the width callbacks. The caller
 * owns the size and only receives drag deltas, release velocities and clicks.
 */
package quabevio.melvovio.fragments.split.views

import android.annotation.SuppressLint
import android.content.res.Configuration

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.main.util.MainViewBackHandler
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import quabevio.melvovio.fragments.split.models.SplitWindowDataModel
import quabevio.melvovio.fragments.split.models.SplitWindowStateModel
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.common.SplitWindowTopBar
import quabevio.melvovio.fragments.split.views.common.SplitWindowBottomBar

/**
 * Each of the four tabs (resource guide, parallel, notes, lookup) comes with a NavHostController,
 * its current ViewModel and a setter, all passed on to the Scaffold parts. Only height is applied
 * in portrait and only width in landscape. The drag callbacks get Dp deltas and a release
 * velocity, and the double-click callbacks default to doing nothing.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@SuppressLint("RestrictedApi")
@Composable
fun BoxScope.SplitWindow(
    rgNavController: NavHostController,
    currentRGSplitViewModel: ViewModel?,
    setCurrentRGSplitViewModel: (ViewModel)->Unit,
    parallelNavController: NavHostController,
    currentParallelViewModel: ViewModel?,
    setCurrentParallelViewModel: (ViewModel)->Unit,
    libraryViewModel: LibrarySplitViewModel,
    notesNavController: NavHostController,
    currentNotesViewModel: ViewModel?,
    setCurrentNotesViewModel: (ViewModel)->Unit,
    lookupNavController: NavHostController,
    currentLookupSplitViewModel: ViewModel?,
    setCurrentLookupSplitViewModel: (ViewModel)->Unit,
    isToolbarLocked: Boolean,
    splitStateModel: SplitWindowStateModel,
    splitWindowData: SplitWindowDataModel,
    currentlyDragging: Boolean,
    height: Dp = Dp.Unspecified,
    width: Dp = Dp.Unspecified,
    onHeightDragged: (Dp) -> Unit = {},
    onHeightDragStopped: (Float) -> Unit = {},
    onPortraitDraggerDoubleClicked: () -> Unit = {},
    onWidthDragged: (Dp) -> Unit = {},
    onWidthDragStopped: (Float) -> Unit = {},
    onLandscapeDraggerDoubleClicked: () -> Unit = {}
) {
    // The configuration's orientation is checked several times below, so rotating the device
    // recomposes into the other layout and animation.
    val configuration = LocalConfiguration.current
    // Density converts the landscape dragger's pixel deltas into the Dp values that onWidthDragged
    // expects.
    val density = LocalDensity.current

    // Each effect is keyed on both the controller and the orientation, so it runs again when the
    // controller instance changes or when the device rotates.
    LaunchedEffect(rgNavController, configuration.orientation) {
        splitStateModel.setRgNavController(rgNavController)
    }
    LaunchedEffect(parallelNavController, configuration.orientation) {
        splitStateModel.setParallelNavController(parallelNavController)
        // The library view model is given the parallel tab's controller, so its navigation acts on
        // that tab's stack.
        libraryViewModel.navController = parallelNavController
    }
    LaunchedEffect(notesNavController, configuration.orientation) {
        splitStateModel.setNotesNavController(notesNavController)
    }
    LaunchedEffect(lookupNavController, configuration.orientation) {
        splitStateModel.setLookupNavController(lookupNavController)
    }

    // The handler is reassigned on every recomposition, so it always uses the latest tab and
    // controllers. It returns true when the split window handled the back press and false when it
    // did not.
    MainViewBackHandler.splitBackPressed = {

        val splitWebViewDataModel: WebViewDataModel?
        val currentStack = when (splitWindowData.tab) {
            // The when is used as a value, so it must cover every tab, and it picks the stack that
            // the back press acts on.
            SplitWindowTabsEnum.RESOURCE_GUIDE -> rgNavController
            SplitWindowTabsEnum.PARALLEL -> parallelNavController
            SplitWindowTabsEnum.NOTES -> notesNavController
            SplitWindowTabsEnum.LOOKUP -> lookupNavController
        }.run {
            when {
                // When the current route contains the web view route, the reader's own history is
                // tried before the navigation stack.
                currentDestination?.route?.contains(BibleWebViewRoutes.BibleWebView.route) == true -> {
                    // The parallel tab's web view uses window id 2, the others window id 7
                    if (splitWindowData.tab == SplitWindowTabsEnum.PARALLEL) {
                        splitWebViewDataModel =
                            BibleWebViewRepo.getWebViewDataForWindowId(2)?.value

                    } else {
                        splitWebViewDataModel =
                            BibleWebViewRepo.getWebViewDataForWindowId(7)?.value

                    }

                    // If the web view data is missing or CanGoBack is false, the press pops the
                    // nav stack instead. Either branch returns true, so a press on the web view
                    // screen always counts as handled.
                    if (splitWebViewDataModel?.readerCoreInterface?.CanGoBack() == true) {
                        splitWebViewDataModel.readerCoreInterface?.GoBack()
                    } else {
                        popBackStack()
                    }
                    true
                }

                else -> {
                    // Other screens pop only when the back stack holds more than three entries.
                    // With four entries the result is whatever popBackStack returns. With three or
                    // fewer the press is left unhandled, which returns false to
                    // MainViewBackHandler.
                    if (currentBackStack.value.size >3) {
                        popBackStack()
                    } else {
                        false
                    }
                }
            }
        }
        currentStack
    }

    // Visibility follows isOpen as read in this composition, and AnimatedVisibility animates the
    // change between compositions.
    var open = splitWindowData.isOpen
    // In portrait the pane grows vertically over 300 ms. In landscape it widens over 300 ms from
    // the right edge, matching the pane that sits on the right.
    val enterTransition =
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            expandVertically(animationSpec = tween(300))
        } else {
            expandHorizontally(
                animationSpec = tween(300),
                expandFrom = AbsoluteAlignment.Right
            )
        }
    // The exit transition mirrors the enter one: it shrinks vertically in portrait and toward the
    // right edge in landscape, both over 300 ms.
    val exitTransition =
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            shrinkVertically(animationSpec = tween(300))
        } else {
            shrinkHorizontally(
                animationSpec = tween(300),
                shrinkTowards = AbsoluteAlignment.Right
            )
        }

    // The pointer filter records the split window as focused and returns false for every event, so
    // taps and drags still reach the split window's own children.
    AnimatedVisibility(
        visible = open,
        modifier = Modifier.pointerInteropFilter(
            onTouchEvent = SplitWindowBackFocus // Touch events are observed but never consumed.
        ),
        enter = enterTransition,
        exit = exitTransition,
        content = {
            val mod = if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The portrait pane spans the full width, and its height comes from the caller,
                // which changes it through the height-drag callbacks.
                Modifier
                    .fillMaxWidth()
                    .height(height)
                    .background(QuabeVioTheme.colors.otMainBackground)
            } else {
                // The landscape pane spans the full height, and its width comes from the caller,
                // which changes it through onWidthDragged and onWidthDragStopped.
                Modifier
                    .fillMaxHeight()
                    .width(width)
                    .background(QuabeVioTheme.colors.otMainBackground)
            }
            val toolbarVisible by splitStateModel.toolbarVisible.collectAsStateWithLifecycle(false)
            Scaffold(
                modifier = mod,
                topBar = {
                    SplitWindowContent(
                        splitWindowData = splitWindowData,
                        configuration = configuration,
                        splitStateModel = splitStateModel,
                        onPortraitDraggerDoubleClicked = onPortraitDraggerDoubleClicked,
                        density = density,
                        onHeightDragged = onHeightDragged,
                        onHeightDragStopped = onHeightDragStopped,
                        rgNavController = rgNavController,
                        currentRGSplitViewModel = currentRGSplitViewModel,
                        parallelNavController = parallelNavController,
                        currentParallelViewModel = currentParallelViewModel,
                        notesNavController = notesNavController,
                        currentNotesViewModel = currentNotesViewModel,
                        lookupNavController = lookupNavController,
                        currentLookupSplitViewModel = currentLookupSplitViewModel
                    )
                },
                bottomBar = {
                    SplitWindowToolbarContent(toolbarVisible, splitWindowData, splitStateModel)()
                },
                floatingActionButton = {
                    WindowLinkContent(
                        toolbarVisible = toolbarVisible,
                        splitWindowData = splitWindowData,
                        currentRGSplitViewModel = currentRGSplitViewModel,
                        currentParallelViewModel = currentParallelViewModel

                    )()
                },
                containerColor = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor,
                content = {
                    SplitWindowLambda12_4(
                        currentlyDragging,
                        configuration,
                        splitWindowData,
                        currentRGSplitViewModel,
                        currentParallelViewModel,
                        currentNotesViewModel,
                        currentLookupSplitViewModel,
                        isToolbarLocked,
                        width.value,
                        height.value,
                        rgNavController,
                        setCurrentRGSplitViewModel,
                        splitStateModel,
                        libraryViewModel,
                        parallelNavController,
                        setCurrentParallelViewModel,
                        notesNavController,
                        setCurrentNotesViewModel,
                        lookupNavController,
                        setCurrentLookupSplitViewModel
                    )(it)
                }
            )
        }
    )


    /**
     * Landscape dragger on the left edge of the split window, used to resize its width.
     */
    if (splitWindowData.isOpen && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // The icon sits in the enclosing Box rather than inside AnimatedVisibility, so it appears
        // and disappears at once and is not animated with the pane. It is centred on the Box's
        // start edge and shifted 15 dp left. A single tap runs
        // splitStateModel.onDragHandleClicked, and a double tap runs
        // onLandscapeDraggerDoubleClicked. During a drag each pixel delta becomes Dp; for example,
        // 30 px at density 2.0 reaches onWidthDragged as 15 dp. On release the velocity goes to
        // onWidthDragStopped.
        Icon(
            painter = painterResource(id = QuabeVioTheme.icons.otLandscapeDragger),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset(x = (-15).dp)
                .combinedClickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onDoubleClick = onLandscapeDraggerDoubleClicked,
                    onClick = splitStateModel.onDragHandleClicked
                )
                .draggable(
                    orientation = Orientation.Horizontal,
                    state = rememberDraggableState { delta ->
                        onWidthDragged(density.run { delta.toDp() })
                    },
                    onDragStopped = { velocity ->
                        onWidthDragStopped(velocity)
                    }
                ),
            tint = Color.Unspecified
        )
    }
}
