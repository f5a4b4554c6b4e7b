/*
 * Shows a searchable list of the user's tags. A floating button creates a new tag, and each row
 * lets the user view, edit or delete its tag. TagSelectionScreen reads the tags and the search
 * text from TagSelectionStateModel, draws a top bar with a search line, and builds one TagItem row
 * per tag in a lazy list. Row callbacks either navigate through the annotation NavHostController
 * or call deleteTag on the state model. Each TagItem keeps its own menu and dialog flags, so a
 * delete reaches the state model only after the user confirms it in that row's dialog.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.tagScreen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTSearchLine
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.TagSelectionStateModel
import quabevio.melvovio.fragments.annotations.views.common.ConfirmDeleteDialog
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import core.otFoundation.analytics.AnalyticsParam

import unnamed.UserTagsTable
import androidx.compose.foundation.ExperimentalFoundationApi

/**
 * One tag row. A tap runs onShowAnnotationsInTag. A long press vibrates and opens a menu with
 * view, edit and delete. Delete first shows a confirmation dialog, and onDeleteTag runs only from
 * that dialog's confirm action.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TagItem(
    tag: UserTagsTable,
    onShowAnnotationsInTag: () -> Unit,
    onEditTag: () -> Unit,
    onDeleteTag: () -> Unit
) {
    val haptic = LocalHapticFeedback.current
    // Both flags are remembered per row, so each row's menu and dialog open on their own. Because
    // the list items are keyed by object id, this state stays with the tag if the list changes
    // order.
    var showDropdownMenu by remember { mutableStateOf(false) }
    var showConfirmDeleteDialog by remember { mutableStateOf(false) }
    // The same interaction source is handed to combinedClickable, so collectIsPressedAsState sees
    // this row's presses. Both color animations below are driven by that single isPressed flag.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // While the row is pressed, the background animates to the accent color and the text to the
    // foreground-for-accent color. On release, both animate back to the library background and
    // main foreground.
    val indicationBackgroundColor by animateColorAsState(
        if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otLibraryBackground,
        label = "bg_indicator"
    )
    val indicationFontColor by animateColorAsState(
        targetValue = if(isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otMainForeground,
        label = "fgcolor animation"
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onLongClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    showDropdownMenu = true
                },
                onClick = onShowAnnotationsInTag
            )
            .background(color = indicationBackgroundColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // If the tag has no "name" column value, the generic tag-name resource string is used
        // instead, so the Text always receives a non-null title.
        val title = tag.getStringAtColumnNamed("name")?.value
            ?: stringResource(id = R.string.annotations_tag_name)
        // TITLE
        Text(
            text = title,
            modifier = Modifier
                .absolutePadding(left = 16.dp)
                .padding(vertical = 10.dp),
            color = indicationFontColor,
            fontSize = 20.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The menu is anchored inside the row and is expanded only after a long press. Dismissing
        // it sets the flag back to false.
        CommonDropdownMenu(
            expanded = showDropdownMenu,
            onDismissRequest = { showDropdownMenu = false },
            modifier = Modifier.background(color = QuabeVioTheme.colors.otTertiaryBackground)
        ) {
            // This entry reuses the row's tap callback, so it opens the same annotation overview
            // as a plain tap.
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.annotations),
                onClick = onShowAnnotationsInTag
            )
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.annotations_edit_tag),
                onClick = onEditTag
            )
            // This entry does not delete anything itself. It only sets showConfirmDeleteDialog, so
            // the confirmation dialog appears first.
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.delete_tag),
                onClick = { showConfirmDeleteDialog = true }
            )
        }
    }

    // The dialog is composed next to the Row rather than inside it. Dismissing clears the flag,
    // and confirming calls onDeleteTag, which the caller has bound to this row's tag.
    if (showConfirmDeleteDialog) {
        ConfirmDeleteDialog(
            stringResource(id = R.string.confirm_delete),
            stringResource(id = R.string.undoable_action_question),
            onDismiss = { showConfirmDeleteDialog = false },
            onConfirm = onDeleteTag
        )
    }
}

/**
 * Wires the state model and the annotation NavHostController into the tag list.
 * containingWindowEnum affects only how the system back press is handled.
 */
@Composable
fun TagSelectionScreen(
    tagStateModel: TagSelectionStateModel,
    containingWindowEnum: ContainingWindowEnum,
    annotationNavController: NavHostController
) {

    // Used by the top bar's back arrow and, outside split windows, by the system back handler.
    val onBackPressed: () -> Unit = { annotationNavController.popBackStack() }

    // In a split window the system back press is swallowed
    BackHandler(onBack = if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) { {} } else onBackPressed)

    Scaffold(
        topBar = {
            Column {
                TopBarWithBackArrow(
                    stringResource(id = R.string.annotations_my_tags),
                    onBackPressed = onBackPressed
                )
                // The search line is bound to the state model's searchText and updateSearchText,
                // so typed text goes through the state model rather than through state held
                // locally in this screen.
                OTSearchLine(
                    tagStateModel.searchText,
                    tagStateModel.updateSearchText,
                    QuabeVioTheme.colors.otLibraryBackground
                )
            }
        },
        floatingActionButton = {
            QuabeVioTheme {
                // The column fills the whole floating-button slot, aligned to the end and bottom
                // with 15dp padding, which puts the button in the bottom-right corner.
                Column(
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.Bottom,
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth()
                        .padding(end = 15.dp, bottom = 15.dp)
                ) {
                    // Logs a create_new_tag event with source tags_list, then navigates to the
                    // creation/edit route. It passes -1L where the edit path passes the tag's
                    // object id.
                    FloatingActionButton(
                        onClick = {
                            AnalyticsDelegate.logEvent(
                                "tags_list",
                                "create_new_tag",
                                AnalyticsParam("source", "tags_list")
                            )
                            annotationNavController.navigate(
                                AnnotationScreenRoutes.TagCreationOrEditScreen.withArgs(-1L)
                            )
                        },
                        containerColor = QuabeVioTheme.colors.otAccentColor
                    )
                    {
                        // The icon is always white, whatever the theme, and it uses the icon's
                        // name as its content description.
                        Icon(Icons.Filled.Add, Icons.Filled.Add.name, tint = Color.White)
                    }
                }
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { scaffoldPadding ->
        LazyColumn(modifier = Modifier.padding(scaffoldPadding)) {
            // GetObjectId serves as the item key, so Compose keeps each row's remembered state
            // tied to its tag. The ids must be unique within the list, because LazyColumn rejects
            // duplicate keys.
            val tags = tagStateModel.tags
            items(
                count = tags.size,
                key = { index -> tags[index].GetObjectId() },
                itemContent = { index ->
                    val tag = tags[index]

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    )
                    {
                        // Each callback captures this row's tag. Viewing navigates to the
                        // annotation overview with the tag's id, annotationTypeId 273L and
                        // categoryId -1L. Editing logs tap_tag_info, then opens the edit route
                        // with the tag's id. Deleting hands the tag object to the state model.
                        TagItem(
                            tag = tag,
                            onShowAnnotationsInTag = {
                                annotationNavController.navigate(
                                    AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(
                                        tag.GetObjectId(),
                                        annotationTypeId = 273L,
                                        categoryId = -1L
                                    ),
                                )
                            },
                            onEditTag = {
                                AnalyticsDelegate.logEvent("tags_list", "tap_tag_info")
                                annotationNavController.navigate(
                                    AnnotationScreenRoutes.TagCreationOrEditScreen.withArgs(tag.GetObjectId())
                                )
                            },
                            onDeleteTag = {
                                tagStateModel.deleteTag(tag)
                            }
                        )

                        // A divider is drawn under every row, including the last one.
                        OTHorizontalDivider()
                    }
                }
            )
        }
    }
}
