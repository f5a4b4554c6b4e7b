/*
 * Draws the top bar for the split-screen annotation pane, choosing one bar from the route of the
 * topmost visible back stack entry and the runtime type of the supplied view model.
 * AnnotationSplitTopBar only dispatches. Each private bar collects its model's state flow with
 * collectAsState, so it recomposes on every new state object. Clicks either call methods on that
 * state object or navigate with the NavHostController. Create-or-edit screens call onCancelChanges
 * before popping, while the other back actions pop directly. When no branch matches, no bar is
 * emitted.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.splitScreen

import android.content.Intent
import android.content.res.Configuration

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.common.TopBarWithBackArrowAndTrailingIcon
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationTypeStringConverter
import quabevio.melvovio.fragments.annotations.AnnotationsLauncher
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationChangeNoteIconViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditTagsViewModel
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.fragments.annotations.viewModels.CategoryCreationOrEditViewModel
import quabevio.melvovio.fragments.annotations.viewModels.CategoryEditParentCategoryViewModel
import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModel
import quabevio.melvovio.fragments.annotations.viewModels.TagCreationOrEditViewModel
import quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen.MoreNotesOptionsIconSplit
import quabevio.melvovio.fragments.annotations.views.common.AnnotationSplitTopBarTabs
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.TextUtils

import core.otFoundation.analytics.AnalyticsParam

/**
 * Chooses a bar only when both the route and the model type agree. A null model, or a model of
 * another type, matches no branch and leaves the bar empty. A null controller turns every back or
 * navigate action into a no-op through the safe calls.
 */
@Composable
fun AnnotationSplitTopBar(
    visibleEntries: List<NavBackStackEntry>,
    model: ViewModel?,
    controller: NavHostController?
) {
    val localContext = LocalContext.current

    QuabeVioTheme {
        // The top bar follows the route of the topmost visible entry
        if (visibleEntries.isNotEmpty()) {
            // last() throws on an empty list, so this call depends on the isNotEmpty guard above
            // it.
            val navDestination = visibleEntries.last().destination
            // Reading LocalConfiguration ties this composable to configuration changes, so
            // rotating the device recomposes it with the new orientation.
            val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
            // Branches are tried top to bottom and the first match wins. Each test is a substring
            // check with contains, so the order matters if one route string contains another. A
            // null route compares null == true, which is false, and skips the branch.
            when {
                navDestination.route?.contains(AnnotationScreenRoutes.AnnotationOverviewScreen.route) == true &&
                        model is AnnotationsOverviewViewModel -> AnnotationOverviewSplitTopBar(
                            model = model,
                            controller = controller,
                            isPortrait
                        )
                navDestination.route?.contains(AnnotationScreenRoutes.AnnotationEditScreen.route) == true &&
                        model is NoteEditorViewModel -> NoteEditSplitTopBar(model = model, controller = controller)
                // The icon, tags and parent-category screens need no state-driven title, so each
                // gets a fixed header string and a back arrow that only pops the stack.
                navDestination.route?.contains(AnnotationScreenRoutes.AnnotationChangeNoteIconScreen.route) == true &&
                        model is AnnotationChangeNoteIconViewModel -> TopBarWithBackArrow(
                            header = stringResource(id = R.string.note_icon),
                            onBackPressed = { controller?.popBackStack() }
                        )
                navDestination.route?.contains(AnnotationScreenRoutes.AnnotationEditTagsScreen.route) == true &&
                        model is AnnotationEditTagsViewModel -> TopBarWithBackArrow(
                            header = stringResource(id = R.string.annotations_my_tags),
                            onBackPressed = { controller?.popBackStack() }
                        )
                navDestination.route?.contains(AnnotationScreenRoutes.TagCreationOrEditScreen.route) == true &&
                        model is TagCreationOrEditViewModel -> TagCreationOrEditScreenSplitTopBar(
                            model = model,
                            controller = controller
                        )
                navDestination.route?.contains(AnnotationScreenRoutes.CategoryEditParentCategoryScreen.route) == true &&
                        model is CategoryEditParentCategoryViewModel -> TopBarWithBackArrow(
                            header = stringResource(id = R.string.annotations_categories),
                            onBackPressed = { controller?.popBackStack() }
                        )
                navDestination.route?.contains(AnnotationScreenRoutes.CategoryCreationOrEditScreen.route) == true &&
                        model is CategoryCreationOrEditViewModel -> CategoryCreationOrEditScreenSplitTopBar(
                            model = model,
                            controller = controller
                        )
            }
        } else return@QuabeVioTheme
    }
}

/**
 * Shows a back arrow plus sort tabs for the annotation list. The tabs change the sort through the
 * view state object and log an analytics event on every tap.
 */
@Composable
private fun AnnotationOverviewSplitTopBar(
    model: AnnotationsOverviewViewModel,
    controller: NavHostController?,
    isPortrait: Boolean
) {
    // The returned state object holds further flows (currentSortTab, sortAscending), which are
    // collected separately below.
    val viewState = model.annotationOverviewModel.collectAsState().value
    val categoryId = viewState.categoryId
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Back button
        Box(modifier = Modifier.width(50.dp), contentAlignment = Alignment.Center) {
            // The arrow is left out when categoryId equals 1L. The surrounding 50dp Box is still
            // laid out, so the tabs start at the same x position either way.
            if (categoryId != 1L) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    modifier = Modifier.clickable {
                        controller?.popBackStack()
                    },
                    tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                )
            }
        }
        Spacer(modifier = Modifier.width(5.dp))
        // Both flows start as null here, so the tabs are not drawn until each flow has emitted at
        // least once.
        val currentSortTab = viewState.currentSortTab.collectAsState(initial = null).value
        val sortAscending = viewState.sortAscending.collectAsState(initial = null).value
        if (currentSortTab != null && sortAscending != null) {
            // The tab set depends on the annotation type. On a tap, the analytics event is sent
            // before updateCurrentSortTab, and the list_type parameter is looked up by the type's
            // coreEnumInt widened to Long.
            AnnotationSplitTopBarTabs(
                tabs = AnnotationOverviewTabsEnum.getTabsForAnnotationTypeEnum(
                    viewState.annotationTypeEnum
                ),
                currentTab = currentSortTab,
                sortAscending = sortAscending,
                onTabClicked = {
                    AnalyticsDelegate.logEvent(
                        "annotations_list",
                        "change_sort_order",
                        *arrayOf(
                            AnalyticsParam(
                                "list_type",
                                AnnotationTypeStringConverter.annotationStrings[viewState.annotationTypeEnum.coreEnumInt.toLong()]
                            )
                        )
                    )
                    viewState.updateCurrentSortTab(it)
                }
            )
        }
    }
}

/**
 * Uses a plain back-arrow bar for a new category and adds a delete icon when an existing one is
 * being managed.
 */
@Composable
private fun CategoryCreationOrEditScreenSplitTopBar(
    model: CategoryCreationOrEditViewModel, controller: NavHostController?
) {
    val viewState = model.categoryStateModel.collectAsState().value

    // Calls onCancelChanges before leaving, so unsaved edits are dropped rather than carried back
    // to the previous screen.
    val backButtonClick: () -> Unit = {
        viewState.onCancelChanges()
        controller?.popBackStack()
    }
    // The title depends on the same isCreation flag that picks the bar below. For example,
    // isCreation = true gives annotations_create_category with no delete icon.
    val topBarTitle = stringResource(
        if (viewState.isCreation) {
            R.string.annotations_create_category
        } else {
            R.string.annotations_manage_category
        }
    )
    // Creation has no delete action because nothing has been stored yet.
    if (viewState.isCreation) {
        TopBarWithBackArrow(
            header = topBarTitle,
            onBackPressed = backButtonClick
        )
    } else {
        // The trash icon only sets the delete-confirm dialog flag to true. It deletes nothing
        // itself.
        TopBarWithBackArrowAndTrailingIcon(
            header = topBarTitle,
            onBackPressed = backButtonClick,
            trailingIcon = {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = null,
                    modifier = Modifier
                        .clickable { viewState.updateShowDeleteConfirmDialog(true) },
                    tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                )
            }
        )
    }
}


/**
 * Follows the same pattern as the category bar: back cancels changes and pops, and only edit mode
 * shows the delete icon, which raises the confirm dialog.
 */
@Composable
private fun TagCreationOrEditScreenSplitTopBar(
    model: TagCreationOrEditViewModel, controller: NavHostController?
) {
    // Recollected on each emission, so toggling isCreation in the state swaps both the title and
    // the bar variant.
    val viewState = model.tagCreationOrEditStateModel.collectAsState().value

    val backButtonClick: () -> Unit = {
        viewState.onCancelChanges()
        controller?.popBackStack()
    }
    val topBarTitle = stringResource(
        if (viewState.isCreation) {
            R.string.annotations_create_tag
        } else {
            R.string.annotations_edit_tag
        }
    )
    if (viewState.isCreation) {
        TopBarWithBackArrow(
            header = topBarTitle,
            onBackPressed = backButtonClick
        )
    } else {
        TopBarWithBackArrowAndTrailingIcon(
            header = topBarTitle,
            onBackPressed = backButtonClick,
            trailingIcon = {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = null,
                    modifier = Modifier
                        .clickable { viewState.updateShowDeleteConfirmDialog(true) },
                    tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                )
            }
        )
    }
}

/**
 * Uses the note's title as the header. The trailing slot switches between a confirm check while
 * the editor has focus and the overflow menu of note actions otherwise.
 */
@Composable
private fun NoteEditSplitTopBar(
    model: NoteEditorViewModel, controller: NavHostController?
) {
    val context = LocalContext.current
    // The context captured here is used later by the share and fullscreen callbacks, which run
    // outside composition.
    val viewState = model.noteEditorStateModel.collectAsState().value

    // Falls back to an empty header while no annotation is loaded, or when it has no title value.
    val topBarTitle = viewState.annotation?.otAnnotation?.getTitle()?.value ?: ""

    // Pops without any cancel step, unlike the category and tag bars.
    val backBtnClicked: () -> Unit = {
        controller?.popBackStack()
    }
    // This opens the edit label dialog when the title is tapped. The overflow menu's edit label
    // item does the same.
    val trailingIconClicked = {
        viewState.updateShowEditLabelDialog(true)
    }
    // Tapping the header opens the edit label dialog through onHeaderClicked. It does not touch
    // the trailing icon.
    TopBarWithBackArrowAndTrailingIcon(
        header = topBarTitle,
        onBackPressed = backBtnClicked,
        onHeaderClicked = trailingIconClicked,
        trailingIcon = {
            if (viewState.editorIsFocused) {
                // Shown only while editorIsFocused is true. Its click calls clearEditorFocus
                // directly, and the 16dp right padding is inside the clickable area.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier
                        .clickable(onClick = viewState.clearEditorFocus)
                        .absolutePadding(right = 16.dp),
                    tint = QuabeVioTheme.colors.otAccentColor
                )
            } else {
                // Each navigation callback passes the annotation's object id, or -1L when no
                // annotation is loaded, and never checks which one it is sending.
                MoreNotesOptionsIconSplit(
                    editTitle = {
                        viewState.updateShowEditLabelDialog(true)
                    },
                    editTags = {
                    controller?.navigate(
                        AnnotationScreenRoutes.AnnotationEditTagsScreen.withArgs(
                            editTagsEnum = AnnotationEditTagsEnum.SINGLE_ANNOTATION,
                            annotationId = viewState.annotation?.otAnnotation?.GetObjectId() ?: -1L
                        )
                    )
                },
                    changeCategory = {
                    controller?.navigate(
                        AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withAnnotationInTransit(
                            annotationId = viewState.annotation?.otAnnotation?.GetObjectId() ?: -1L
                        )
                    )
                },
                    changeIcon = {
                    controller?.navigate(
                        AnnotationScreenRoutes.AnnotationChangeNoteIconScreen.withArgs(
                            annotationId = viewState.annotation?.otAnnotation?.GetObjectId() ?: -1L
                        )
                    )
                },
                    changeFontSize = {
                    controller?.navigate(
                        AnnotationScreenRoutes.AnnotationChangeNoteEditorFontSizeScreen.route
                    )
                },
                    share = {
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bible Verse")
                    val content =
                        viewState.annotation?.otAnnotation?.getStringAtColumnNamed("content")?.value
                    sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        content
                    )
                    TextUtils.copyToClipboard(context, content)
                    context.startActivity(Intent.createChooser(sendIntent, "Share Note"))
                },
                    openFullscreen = {
                    AnnotationsLauncher.launchAnnotationsScreenFullscreenFromSplit(
                        AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                            annotationId = viewState.annotation?.otAnnotation?.GetObjectId() ?: -1L,
                            annotationTypeId = 1
                        ),
                        context
                    )
                },
                    enhancedNotesEnabled = viewState.enhancedNotesEnabled,
                    toggleEnhancedNotesEnabled = viewState.toggleEnhancedNotesEnabled,
                    delete = {
                        viewState.deleteAnnotation()
                        controller?.popBackStack()
                    }
                )
            }
        }
    )
}
