/*
 * Shows a three-dot icon that opens a dropdown of note actions, and a confirmation dialog for
 * deleting. Two remembered flags hold the state: one expands the menu and one shows the dialog.
 * Each menu item except delete clears the menu flag and then runs the callback the caller passed
 * in. The delete item only raises the dialog flag, so `delete` runs only after the user confirms
 * in the dialog. The full-screen item is left out when the containing window is the activity.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.common.ConfirmDeleteDialog
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.analytics.AnalyticsParam

@Composable
fun MoreNotesOptionsIcon(
        containingWindowEnum: ContainingWindowEnum,
        editTitle: () -> Unit,
        editTags: () -> Unit,
        changeCategory: () -> Unit,
        changeIcon: () -> Unit,
        changeFontSize: () -> Unit,
        share: () -> Unit,
        openNotesInSplit: () -> Unit,
        openFullscreen: () -> Unit,
        enhancedNotesEnabled: Boolean,
        toggleEnhancedNotesEnabled: () -> Unit,
        delete: () -> Unit,
) {
    // Set to true only by tapping the icon. Set back to false by the menu's dismiss request or by
    // any item's click, so the menu never stays open after a choice.
    val showDropdown = remember { mutableStateOf(false) }
    // Raised only by the delete item and lowered by the dialog's dismiss action. Because it is
    // remembered, it keeps its value across recompositions while the menu flag changes.
    val showDeleteDialog = remember { mutableStateOf(false) }

    Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // Tapping the icon always sets the menu flag to true and never toggles it. A second tap
        // while the menu is open leaves it open.
        Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = null,
                modifier = Modifier.clickable {
                    showDropdown.value = true
                },
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
        )

        // The menu's visibility follows the flag directly. A dismiss request, such as a tap
        // outside the menu, only lowers the flag and runs none of the callbacks.
        CommonDropdownMenu(
                expanded = showDropdown.value,
                onDismissRequest = { showDropdown.value = false },
                modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground)
        ) {
            // Every item below clears the flag before calling its callback, so the menu is already
            // closing when the callback opens other UI. Each click lambda is remembered with its
            // callback as the key, so it is rebuilt only when the caller passes a different
            // callback instance.
            CommonDropDownMenuItem(
                    itemName = stringResource(id = R.string.annotations_edit_title),
                    onClick = remember(editTitle) {
                        {
                            showDropdown.value = false
                            editTitle()
                        }
                    }
            )
            CommonDropDownMenuItem(
                    itemName = stringResource(id = R.string.annotations_edit_tags),
                    onClick = remember(editTags) {
                        {
                            showDropdown.value = false
                            editTags()
                        }
                    }
            )
            CommonDropDownMenuItem(
                    itemName = stringResource(id = R.string.annotations_change_category),
                    onClick = remember(changeCategory) {
                        {
                            showDropdown.value = false
                            changeCategory()
                        }
                    }
            )
            CommonDropDownMenuItem(
                    itemName = stringResource(id = R.string.change_icon),
                    onClick = remember(changeIcon) {
                        {
                            showDropdown.value = false
                            changeIcon()
                        }
                    }
            )
            CommonDropDownMenuItem(
                    itemName = stringResource(id = R.string.setting_font_size),
                    onClick = remember(changeFontSize) {
                        {
                            showDropdown.value = false
                            changeFontSize()
                        }
                    }
            )
            CommonDropDownMenuItem(
                    itemName = stringResource(id = R.string.share),
                    onClick = remember(share) {
                        {
                            showDropdown.value = false
                            share()
                        }
                    }
            )
            CommonDropDownMenuItem(
                    itemName = stringResource(id = R.string.open_in_split_window),
                    onClick = remember(openNotesInSplit) {
                        {
                            showDropdown.value = false
                            openNotesInSplit()
                        }
                    }
            )
            // In the activity window the menu lists eight items; in any other window it adds "open
            // full screen", making nine.
            if (containingWindowEnum != ContainingWindowEnum.ACTIVITY) {
                CommonDropDownMenuItem(
                        itemName = stringResource(id = R.string.open_full_screen),
                        onClick = remember(openFullscreen) {
                            {
                                showDropdown.value = false
                                openFullscreen()
                            }
                        }
                )
            }
            // This item does not call `delete`. It swaps the open menu for the confirmation dialog
            // by raising the dialog flag and lowering the menu flag. Its `remember` has no key
            // because the lambda captures only the two remembered state holders, which stay the
            // same object across recompositions.
            CommonDropDownMenuItem(
                    itemName = stringResource(id = R.string.delete),
                    onClick = remember() {
                        {
                            showDeleteDialog.value = true
                            showDropdown.value = false
                        }
                    }
            )
        }
    }

    // The dialog sits outside the Column, so it does not take part in the icon and menu layout. It
    // is composed only while the flag is true.
    if (showDeleteDialog.value) {
        // Both outcomes log a "delete" event under "note_editor", with "confirmed" set to false on
        // dismiss or true on confirm. Dismissing also lowers the flag to close the dialog.
        // Confirming logs and then calls `delete`, which is the only path that reaches the
        // caller's delete callback.
        ConfirmDeleteDialog(
            title = stringResource(id = R.string.confirm_delete),
            text = stringResource(id = R.string.undoable_action_question),
            onDismiss = {
                AnalyticsDelegate.logEvent("note_editor", "delete", AnalyticsParam("confirmed",false))
                showDeleteDialog.value = false
            },
            onConfirm = {
                AnalyticsDelegate.logEvent("note_editor", "delete", AnalyticsParam("confirmed",true))
                delete()
            }
        )
    }
}

fun String.toggleString(expression: Boolean): String {
    return this
}
