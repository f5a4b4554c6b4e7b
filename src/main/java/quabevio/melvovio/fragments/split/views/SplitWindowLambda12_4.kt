/*
 * Draws the body of a split window for whichever tab is selected, as a class whose invoke runs
 * during composition with the enclosing layout's padding. The constructor captures the drag flag,
 * the window size, each tab's nav controller, each tab's current view model and a setter for it.
 * Each navigation host reports its active view model back through its setter, and the current view
 * models then decide on later compositions whether the bottom bar counts as shown. Padding and,
 * while dragging, a pinned width or height form the container modifier. The entity database state
 * gates the resource guide and lookup tabs.
 */
package quabevio.melvovio.fragments.split.views

import android.content.res.Configuration

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.annotations.views.navigation.SplitWindowNotesNavigation
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.librarySplitScreens.navigation.SplitLibraryNavigation
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.split.models.SplitWindowDataModel
import quabevio.melvovio.fragments.split.models.SplitWindowStateModel
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.fragments.study.viewModels.EntityDbViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentQueryWindowType
import quabevio.melvovio.fragments.study.views.EntityDbNeeded
import quabevio.melvovio.fragments.study.views.navigation.ResourceGuideNavigation
import quabevio.melvovio.fragments.study.views.navigation.ResourceGuideRoutes
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Fields are only read inside invoke; the set callbacks go to the matching navigation hosts so the
 * caller's current view model for each tab follows the screen that tab is showing.
 */
internal class SplitWindowLambda12_4(
    private val currentlyDragging: Boolean,
    private val localConfiguration: Configuration,
    private val splitWindowData: SplitWindowDataModel,
    private val currentRGSplitViewModel: ViewModel?,
    private val currentParallelViewModel: ViewModel?,
    private val currentNotesViewModel: ViewModel?,
    private val currentLookupSplitViewModel: ViewModel?,
    private val isToolbarLocked: Boolean,
    private val width: Float,
    private val height: Float,
    private val rgNavController: NavHostController,
    private val setCurrentRGSplitViewModel: (ViewModel) -> Unit,
    private val splitStateModel: SplitWindowStateModel,
    private val libraryViewModel: LibrarySplitViewModel,
    private val parallelNavController: NavHostController,
    private val setCurrentParallelViewModel: (ViewModel) -> Unit,
    private val notesNavController: NavHostController,
    private val setCurrentNotesViewModel: (ViewModel) -> Unit,
    private val lookupNavController: NavHostController,
    private val setCurrentLookupSplitViewModel: (ViewModel) -> Unit,
) {
    /**
     * Must be called from composition; the result is a single Box whose size comes from the
     * padding and, during a drag, from one pinned dimension.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Coerce the top padding to be non-negative.
        val topPadding: Dp = paddingValues.calculateTopPadding().coerceAtLeast(0.dp)

        // While dragging, the size captured at the start of the drag is kept.
        val draggingHorizontallyModifier: Modifier = if (currentlyDragging) {
            // In landscape the width is pinned, otherwise the height. The remembered state keeps
            // the value from the first composition in which dragging was true: a drag that starts
            // at width 320f still gives 320.dp when later recompositions pass 340f. When dragging
            // ends this branch leaves composition and the remembered value is dropped, so the next
            // drag captures a fresh size.
            if (localConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape orientation logic.
                Modifier.width(remember { mutableFloatStateOf(width) }.floatValue.dp)
            } else {
                // Portrait or default orientation logic.
                Modifier.height(remember { mutableFloatStateOf(height) }.floatValue.dp)
            }
        } else {
            // An empty Modifier lets the padding below chain the same way in both cases.
            Modifier // Explicitly a Modifier when not dragging.
        }

        // A flag to tell us whether the bottom nav bar is shown.
        val isBottomBarShown = (splitWindowData.tab == SplitWindowTabsEnum.RESOURCE_GUIDE && currentRGSplitViewModel is BibleWebViewViewModel) ||
            (splitWindowData.tab == SplitWindowTabsEnum.PARALLEL && currentParallelViewModel is BibleWebViewViewModel) ||
            (splitWindowData.tab == SplitWindowTabsEnum.NOTES && currentNotesViewModel is BibleWebViewViewModel) ||
            (splitWindowData.tab == SplitWindowTabsEnum.LOOKUP && currentLookupSplitViewModel is BibleWebViewViewModel)

        // Bottom padding is chosen in order: a locked toolbar always keeps the bottom padding
        // clamped at zero; otherwise the bottom padding is applied only when no bottom bar is
        // shown. For example, with the toolbar unlocked, the PARALLEL tab selected and a
        // BibleWebViewViewModel as the current parallel view model, the bottom padding is 0.dp.
        val innerScreenModifier: Modifier =
            draggingHorizontallyModifier
                .padding(
                    start = 0.dp,
                    top = topPadding,
                    end = 0.dp,
                    // If BottomBar is shown, the inner screen doesn't pad the bottom.
                    bottom = if (isToolbarLocked) {
                        // When the toolbar is locked, keep the non-negative bottom padding.
                        paddingValues.calculateBottomPadding().coerceAtLeast(0.dp)
                    } else if (!isBottomBarShown) {
                        paddingValues.calculateBottomPadding()
                    } else {
                        0.dp
                    },
                )
        // Content is aligned to the top start corner, so a tab screen smaller than the pinned drag
        // size stays anchored there.
        Box(
            modifier = innerScreenModifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // get a reference to the entity db view model
            val entityDbViewModel: EntityDbViewModel = viewModel()
            // The view model is fetched and its state collected on every tab, but only the
            // RESOURCE_GUIDE and LOOKUP branches read it; collection pauses while the lifecycle is
            // below STARTED.
            val entityDbStateModel by entityDbViewModel.entityDbStateModel.collectAsStateWithLifecycle()
            when (splitWindowData.tab) {
                SplitWindowTabsEnum.RESOURCE_GUIDE -> {
                    // Three outcomes: a spinner until the database is initialized, then the
                    // download prompt if it needs downloading, otherwise the resource guide
                    // itself.
                    if (entityDbStateModel.initialized) {
                        if (entityDbStateModel.needsDownload) {
                            // show the progress view to the user so they can start downloading
                            EntityDbNeeded(entityDbStateModel = entityDbStateModel)
                        } else {
                            // Starts on the related content screen and passes the drag flag on, so
                            // the hosted screens know when the window is being resized.
                            ResourceGuideNavigation(
                                startDestination =
                                ResourceGuideRoutes.RelatedContentScreen.withArgs(),
                                containingWindowEnum = ContainingWindowEnum.SPLIT_WINDOW,
                                relatedContentQueryWindowType = RelatedContentQueryWindowType.RESOURCE_GUIDE,
                                navController = rgNavController,
                                onViewModelChanged = setCurrentRGSplitViewModel,
                                splitWindowDragResizing = currentlyDragging
                            )
                        }
                    } else {
                        // Shown only while the entity database has not finished initializing.
                        LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
                    }
                }

                // The parallel tab does not depend on the entity database and shows its library
                // navigation at once.
                SplitWindowTabsEnum.PARALLEL -> {
                    // display the split library navigation for the parallel tab
                    val updatedStateModel = splitStateModel
                    SplitLibraryNavigation(
                        splitStateModel = updatedStateModel,
                        libraryViewModel = libraryViewModel,
                        splitNavController = parallelNavController,
                        onViewModelChanged = setCurrentParallelViewModel,
                        splitWindowDragResizing = currentlyDragging
                    )
                }

                SplitWindowTabsEnum.NOTES -> {
                    // The notes tab opens on the overview for category 1, and the split state
                    // model's onNotesLoaded callback is handed to it.
                    SplitWindowNotesNavigation(
                        startingRoute = AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(
                            // start on annotation category 1
                            categoryId = 1L
                        ),
                        navController = notesNavController,
                        containingWindowEnum = ContainingWindowEnum.SPLIT_WINDOW,
                        onViewModelChanged = setCurrentNotesViewModel,
                        onNotesLoaded = splitStateModel.onNotesLoaded
                    )
                }

                // Mirrors the resource guide branch, but with the lookup route, query type, nav
                // controller and setter, so each tab keeps its own back stack and reports its own
                // view model.
                SplitWindowTabsEnum.LOOKUP -> {
                    if (entityDbStateModel.initialized) {
                        if (entityDbStateModel.needsDownload) {
                            // show the progress view to the user so they can start downloading
                            EntityDbNeeded(entityDbStateModel = entityDbStateModel)
                        } else {
                            ResourceGuideNavigation(
                                startDestination = ResourceGuideRoutes.LookupScreen.route,
                                containingWindowEnum = ContainingWindowEnum.SPLIT_WINDOW,
                                relatedContentQueryWindowType = RelatedContentQueryWindowType.LOOKUP,
                                navController = lookupNavController,
                                onViewModelChanged = setCurrentLookupSplitViewModel,
                                splitWindowDragResizing = currentlyDragging
                            )
                        }
                    } else {
                        LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
                    }
                }

                else -> {}
            }
        }
    }
}
