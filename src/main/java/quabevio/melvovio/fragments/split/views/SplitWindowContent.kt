/*
 * Draws the header strip of the split window: a top bar picked by the active tab, then, for every
 * tab except NOTES, a divider. Each tab branch collects its own NavHostController's visible
 * back-stack entries as lifecycle-aware state and hands them, with that tab's view model and
 * controller, to the matching top bar, so the header recomposes as navigation changes. The row's
 * window bounds go to the tutorial repository on every layout pass. In portrait a drag handle sits
 * at the end of the row: vertical drags reach onHeightDragged as Dp deltas, the end velocity
 * reaches onHeightDragStopped, and taps and double taps go to their own callbacks. In other
 * orientations a fixed 5 dp gap takes the handle's place.
 */
package quabevio.melvovio.fragments.split.views

import android.content.res.Configuration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.annotations.views.annotationScreens.splitScreen.AnnotationSplitTopBar
import quabevio.melvovio.fragments.library.views.librarySplitScreens.SplitParallelTopBar
import quabevio.melvovio.fragments.split.models.SplitWindowDataModel
import quabevio.melvovio.fragments.split.models.SplitWindowStateModel
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.fragments.study.views.ResourceGuideTopBar
import quabevio.melvovio.themes.QuabeVioTheme

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SplitWindowContent(
    splitWindowData: SplitWindowDataModel,
    configuration: Configuration,
    splitStateModel: SplitWindowStateModel,
    onPortraitDraggerDoubleClicked: () -> Unit,
    density: Density,
    onHeightDragged: (Dp) -> Unit,
    onHeightDragStopped: (Float) -> Unit,
    rgNavController: NavHostController,
    currentRGSplitViewModel: ViewModel?,
    parallelNavController: NavHostController,
    currentParallelViewModel: ViewModel?,
    notesNavController: NavHostController,
    currentNotesViewModel: ViewModel?,
    lookupNavController: NavHostController,
    currentLookupSplitViewModel: ViewModel?
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The reporter is a singleton object, so every recomposition passes the same callback
        // instance.
        Row(
            modifier = Modifier
                .background(QuabeVioTheme.colors.composeBottomBarColors.backgroundColor)
                .onGloballyPositioned(SplitTopBarPositionReporter),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Weight 1 gives the top bar all width left after the unweighted handle or spacer is
            // measured.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Only the branch taken is composed, so only the active tab's visibleEntries flow
                // is collected; tabs without a branch leave this box empty.
                when (splitWindowData.tab) {
                    SplitWindowTabsEnum.RESOURCE_GUIDE -> {
                        ResourceGuideTopBar(
                            rgNavController.visibleEntries.collectAsStateWithLifecycle().value,
                            currentRGSplitViewModel,
                            rgNavController
                        )
                    }
                    SplitWindowTabsEnum.PARALLEL -> {
                        SplitParallelTopBar(
                            parallelNavController.visibleEntries.collectAsStateWithLifecycle().value,
                            currentParallelViewModel,
                            parallelNavController
                        )
                    }
                    SplitWindowTabsEnum.NOTES -> {
                        AnnotationSplitTopBar(
                            notesNavController.visibleEntries.collectAsStateWithLifecycle().value,
                            currentNotesViewModel,
                            notesNavController
                        )
                    }
                    // LOOKUP reuses the resource guide top bar, fed with the lookup controller and
                    // its view model.
                    SplitWindowTabsEnum.LOOKUP -> {
                        ResourceGuideTopBar(
                            lookupNavController.visibleEntries.collectAsStateWithLifecycle().value,
                            currentLookupSplitViewModel,
                            lookupNavController
                        )
                    }
                    else -> Unit
                }
            }
            // The resize handle appears only in portrait.
            if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Remembered so the interaction state survives recomposition; with indication
                // null, taps show no ripple.
                val dragHandleSource = remember { MutableInteractionSource() }
                // Keyed on density and callback, so a new handler is built only when one of them
                // changes.
                val heightDragHandler = remember(density, onHeightDragged) {
                    SplitHeightDragHandler(density, onHeightDragged)
                }
                // Vertical drags report positive deltas when moving down, e.g. +30 px at density 2
                // arrives as +15 dp.
                val dragState = rememberDraggableState(heightDragHandler)
                // Rebuilt only when the stop callback changes, keeping the same lambda across
                // other recompositions.
                val dragStopHandler = remember(onHeightDragStopped) {
                    SplitHeightDragStopHandler(onHeightDragStopped)
                }
                // Clicks and drags are attached before absolutePadding, so the 5 dp left and 16 dp
                // right padding, fixed regardless of layout direction, is part of the touch area.
                Icon(
                    imageVector = Icons.Filled.DragHandle,
                    contentDescription = null,
                    modifier = Modifier.combinedClickable(
                        interactionSource = dragHandleSource,
                        indication = null,
                        onDoubleClick = onPortraitDraggerDoubleClicked,
                        onClick = splitStateModel.onDragHandleClicked
                    )
                        .draggable(
                            state = dragState,
                            orientation = Orientation.Vertical,
                            onDragStopped = dragStopHandler
                        ).absolutePadding(5.dp, 0.dp, 16.dp, 0.dp),
                    tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                )
            } else Spacer(Modifier.width(5.dp))
        }
        // The NOTES tab draws no divider under its header.
        if(splitWindowData.tab != SplitWindowTabsEnum.NOTES) {
            OTHorizontalDivider(Modifier.padding(3.dp))
        }
    }
}
