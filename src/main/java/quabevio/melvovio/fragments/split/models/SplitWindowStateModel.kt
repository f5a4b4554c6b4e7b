/*
 * Bundles what a split-window screen reads and the callbacks it calls into one value. Two flows
 * supply toolbar visibility and window data, and each lambda passes a user action, a position or a
 * navigation controller back to the code that built the instance.
 */
package quabevio.melvovio.fragments.split.models

import androidx.compose.ui.geometry.Rect
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.Flow

/**
 * The generated equals compares these flows and lambdas by reference, so instances built with
 * separate lambda objects count as unequal.
 */
data class SplitWindowStateModel (
    val toolbarVisible: Flow<Boolean>,
    val splitWindowData: Flow<SplitWindowDataModel>,
    val onDragHandleClicked: () -> Unit,
    val onTabChanged: (SplitWindowTabsEnum) -> Unit,
    val onUpdateSplitWindowOpen: (Boolean, String?) -> Unit,
    val onUpdateLastPositionPortrait: (Float) -> Unit,
    val onUpdateLastPositionLandscape: (Float) -> Unit,
    val onUpdateBottomBarPosition: (Rect) -> Unit,
    val setParallelNavController: (NavHostController) -> Unit,
    val onParallelLoaded: () -> Unit,
    val isUserReading: (Boolean) -> Unit,
    val checkIfUserWasReadingLastAndNavigateIfSo: () -> Unit,
    val setNotesNavController: (NavHostController) -> Unit,
    val onNotesLoaded: () -> Unit,
    val setRgNavController: (NavHostController) -> Unit,
    val setLookupNavController: (NavHostController) -> Unit,
)
