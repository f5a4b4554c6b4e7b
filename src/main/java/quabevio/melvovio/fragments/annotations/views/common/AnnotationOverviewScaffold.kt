/*
 * Renders the annotation overview screen by wiring an AnnotationOverviewStateModel and a FAB model
 * into a Material 3 Scaffold. The containing window decides the top bar (only a search bar in the
 * split window, otherwise a title, sort tabs and search line), whether back pops the stack, and
 * which analytics event and sort sheet the actions use. The annotation type picks the content
 * variant and, for every type but ribbons, a hide-until-scrolled overlay whose state resets when
 * lastItemIndex changes. Edit mode swaps the floating button for a bottom edit bar, and the
 * navigation started in this function goes through the passed NavHostController.
 */
package quabevio.melvovio.fragments.annotations.views.common

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTSearchLine
import quabevio.melvovio.common.TopBarWithBackArrowAndTrailingIcon
import quabevio.melvovio.common.scrolling.HideUntilScrolled
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationTypeStringConverter
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationsFABStateModel
import quabevio.melvovio.fragments.annotations.repo.AnnotationsUtil
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.analytics.AnalyticsParam
import quabevio.melvovio.fragments.annotations.views.AnnotationScreen

// Builds the scaffold for the annotation overview: top bar, bottom edit bar, floating button and content.
@SuppressLint("RestrictedApi")
@Composable
fun AnnotationOverview(
    containingWindowEnum: ContainingWindowEnum,
    overviewModel: AnnotationOverviewStateModel,
    fabModel: AnnotationsFABStateModel,
    annotationNavController: NavHostController
){
    // Read once on first composition and kept across recompositions, so later back stack changes
    // do not alter it; for example, a back stack of 3 entries gives level 1 and one of 2 entries
    // gives 0.
    val currentLevel = remember { annotationNavController.currentBackStack.value.size - 2 }

    // Shared by the top bar back arrow and the back handler, so both leave this screen the same
    // way.
    fun onBackPressed() {
        annotationNavController.popBackStack()
    }

    // Logs an analytics event that depends on the window and then opens category creation for the
    // current categoryId; the navigation runs after logging in both branches.
    fun onAddPressed() {
        when(containingWindowEnum){
            ContainingWindowEnum.SPLIT_WINDOW -> {
                AnalyticsDelegate.logEvent(
                    "study_center",
                    "add_category",
                    AnalyticsParam("tab", "notes")
                )
            }
            else -> {
                // The enum's int is widened to Long so it can be used as a key in
                // annotationStrings.
                val typeKey = overviewModel.annotationTypeEnum.coreEnumInt.toLong()
                // Types with no entry in the map are logged as "unknown" instead of being skipped,
                // so every add press still records an event.
                val loggingValue = if (AnnotationTypeStringConverter.annotationStrings.containsKey(typeKey)) {
                    AnnotationTypeStringConverter.annotationStrings[typeKey]
                } else {
                    "unknown"
                }
                AnalyticsDelegate.logEvent(
                    "annotations_list",
                    "add_category",
                    AnalyticsParam("annotation_type", loggingValue)
                )
            }
        }


        // The current categoryId is passed as the route argument, so the new category is created
        // under the category now shown.
        annotationNavController.navigate(
            AnnotationScreenRoutes.CategoryCreationOrEditScreen.withArgs(overviewModel.categoryId)
        )
    }
    // In the split window the back press is consumed without navigating
    BackHandler(true) {
        // The handler is always enabled, so the system back gesture never falls through to the
        // default behaviour while this screen is composed.
        when(containingWindowEnum){
            ContainingWindowEnum.SPLIT_WINDOW -> {}
            else -> onBackPressed()
        }
    }
    // Read in composable scope so it can be passed to Scaffold as containerColor.
    val otLibraryBackground = QuabeVioTheme.colors.otLibraryBackground

    Scaffold(
        topBar = {
            when(containingWindowEnum) {
                // In the split window the top bar has no title, tabs or help icon, only search
                // wired to the same model text and updater.
                ContainingWindowEnum.SPLIT_WINDOW -> {
                    SearchBar(
                        overviewModel.searchText,
                        overviewModel.updateSearchText
                    )
                }
                else -> {
                    // Stacks the title row, the sort tabs and the search line from top to bottom.
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                        // Annotation type title and help button
                        TopBarWithBackArrowAndTrailingIcon(
                            stringResource(AnnotationsUtil.getHeaderAnnotationTypeStringResource(overviewModel.annotationTypeEnum)),
                            onBackPressed = { onBackPressed() },
                            trailingIcon = {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_new_help),
                                    contentDescription = "questionmark",
                                    colorFilter = ColorFilter.tint(QuabeVioTheme.colors.otMainForeground),
                                    modifier = Modifier
                                        .clickable {
                                            // The help icon only notifies the model; what it shows
                                            // is decided there.
                                            overviewModel.notifyInfoClicked()
                                        }
                                )
                            }
                        )
                        // OTTabs
                        val currentTabState = overviewModel.currentSortTab.collectAsState(null)
                        // Both flows start as null, so the tabs stay hidden until the sort tab and
                        // the direction have each emitted at least once.
                        val currentDirectionState = overviewModel.sortAscending.collectAsState(null)
                        val currentTab = currentTabState.value
                        val currentDirection = currentDirectionState.value
                        // A single missing value hides the whole tab row rather than drawing it
                        // with a default.
                        if (currentTab != null && currentDirection != null) {
                            AnnotationTopBarTabs(
                                AnnotationOverviewTabsEnum.getTabsForAnnotationTypeEnum(overviewModel.annotationTypeEnum),
                                currentTab,
                                currentDirection,
                                SortTabChangeHandler(overviewModel)
                            )
                        }
                        // Ribbons get no search line in the standard window, while every other
                        // type does.
                        if (overviewModel.annotationTypeEnum != AnnotationTypeEnum.RIBBONS) {
                            OTSearchLine(
                                overviewModel.searchText,
                                overviewModel.updateSearchText,
                                QuabeVioTheme.colors.otLibraryBackground
                            )
                        }
                    }
                }
            }
        },
        bottomBar = {
            if (overviewModel.inEditMode) {
                // The edit bar shows only in edit mode and the floating button only outside it, so
                // the two never appear together.
                BottomEditBar(overviewModel, annotationNavController)
            }
        },
        floatingActionButton = {
            if(!overviewModel.inEditMode) {
                // The add category and add note actions and the sort button all come from this
                // call; the sort target depends on window and type.
                AnnotationsFAB(
                    fabModel,
                    addCategory = { onAddPressed() },
                    addNote = AddNoteAction(containingWindowEnum, annotationNavController, overviewModel),
                    onSortButtonPressed = {
                        when(containingWindowEnum) {
                            // In the split window every annotation type opens the regular sort
                            // options sheet.
                            ContainingWindowEnum.SPLIT_WINDOW -> {
                                annotationNavController.navigate(
                                    AnnotationScreenRoutes.SortOptionsModalSheet.route
                                )
                            }
                            // Every other window is a standard one.
                            else -> {
                                // Outside the split window, ribbons are routed to a different
                                // sheet from the other types.
                                when(overviewModel.annotationTypeEnum){
                                    AnnotationTypeEnum.NOTES,
                                    AnnotationTypeEnum.TAGS,
                                    AnnotationTypeEnum.HIGHLIGHTS,
                                    AnnotationTypeEnum.BOOKMARKS,
                                    AnnotationTypeEnum.UNKNOWN -> {
                                        // Notes, tags, highlights, bookmarks and unknown share one
                                        // sort options sheet.
                                        annotationNavController.navigate(
                                            AnnotationScreenRoutes.SortOptionsModalSheet.route
                                        )
                                    }
                                    AnnotationTypeEnum.RIBBONS -> {
                                        // Ribbons open the collection options sheet instead of
                                        // sort options.
                                        annotationNavController.navigate(
                                            AnnotationScreenRoutes.collectionOptionsModalSheet.route
                                        )
                                    }
                                }
                            }
                        }

                    },
                )
            }
        },
        containerColor = otLibraryBackground
    ) {

        // Padding with the Scaffold's content insets keeps the list and the spinner clear of the
        // top bar and bottom edit bar.
        Box(
            modifier = Modifier
                .fillMaxSize().padding(it),
            contentAlignment = Alignment.TopStart,
        )  {

            // lastItemIndex is used only as the key for the remembered state below.
            val isVisibleInit = overviewModel.lastItemIndex
            // Keyed on lastItemIndex, so each change to it discards the old state and starts again
            // at true; with the same index, recompositions keep whatever value the callbacks set.
            val isVisibleState = remember(isVisibleInit) { mutableStateOf(true) }
            // Types not matched here fall into the empty else branch and draw no content, though
            // the spinner below can still show.
            when(overviewModel.annotationTypeEnum) {
                AnnotationTypeEnum.NOTES,
                AnnotationTypeEnum.HIGHLIGHTS,
                AnnotationTypeEnum.BOOKMARKS,
                AnnotationTypeEnum.UNKNOWN -> {
                    // The handler objects are created anew on each recomposition and capture the
                    // current model and nav controller.
                    NotesHighlightsSavedPassagesVariant(
                        overviewModel,
                        containingWindowEnum,
                        currentLevel = currentLevel,
                        addCategory = { onAddPressed() },
                        navigateToCategory = SubCategoryNavigation(annotationNavController, overviewModel),
                        editCategory = CategoryInfoClickHandler(overviewModel, annotationNavController),
                        moveCategory = MoveCategoryHandler(annotationNavController),
                        editAnnotation = AnnotationInfoClickHandler(overviewModel, annotationNavController),
                        moveAnnotation = MoveAnnotationToCategoryHandler(annotationNavController),
                        setHideUntilScrolled = { isVisibleState.value = it }
                    )

                    // Scrolling hides the overlay through this callback, and it only comes back
                    // when the list sets it again or lastItemIndex changes.
                    HideUntilScrolled(
                        hide = isVisibleState.value,
                        color = QuabeVioTheme.colors.otLibraryBackground
                    ) {
                        // The overlay's callback only ever sets the flag to false; setting it back
                        // to true is left to the list's setHideUntilScrolled or to a new
                        // lastItemIndex.
                        isVisibleState.value = false
                    }
                }

                // Tags receive no add, navigate, edit or move category callbacks, only the
                // annotation edit and move handlers.
                AnnotationTypeEnum.TAGS -> {
                    TagsVariant(
                        overviewModel, containingWindowEnum,
                        currentLevel = currentLevel,
                        editAnnotation = AnnotationInfoClickHandler(overviewModel, annotationNavController),
                        moveAnnotation = MoveAnnotationToCategoryHandler(annotationNavController),
                        setHideUntilScrolled = { isVisibleState.value = it }
                    )

                    // Same overlay and reset rules as the notes branch, driven by the shared
                    // isVisibleState.
                    HideUntilScrolled(
                        hide = isVisibleState.value,
                        color = QuabeVioTheme.colors.otLibraryBackground
                    ) {
                        isVisibleState.value = false
                    }

                }

                // Ribbons draw no HideUntilScrolled overlay, so isVisibleState has no effect for
                // them.
                AnnotationTypeEnum.RIBBONS -> {
                    // Ribbons take their data and actions straight from the model, not from this
                    // nav controller.
                    RibbonsVariant(
                        overviewModel.ribbons, overviewModel.loadMoreRibbons, containingWindowEnum, overviewModel.filterByTag,
                        currentLevel,
                        goToAnnotationReference = overviewModel.goToAnnotationReference,
                        onDownloadAnnotationDoc = overviewModel.onDownloadAnnotationDoc,
                        deleteAnnotation = DeleteAnnotationHandler(overviewModel),
                        loading = overviewModel.loading,
                        inEditMode = overviewModel.inEditMode,
                        onAnnotationItemEditSelected = overviewModel.onAnnotationItemEditSelected
                    )
                }
                else -> {}
            }

            // Drawn last in the Box, so the spinner sits above whichever variant is shown while
            // the model reports loading.
            if (overviewModel.loading) {
                LoadingSpinnerInBoxScope(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
            }
        }
    }
}
