/*
 * Renders a vertical-dots icon that opens a dropdown of note actions, each forwarded to a callback
 * from the caller, plus a confirmation dialog that guards deletion. Two remembered flags drive the
 * whole UI: one expands the menu, the other shows the dialog. Tapping the icon sets the menu flag,
 * picking an item runs its callback and clears that flag, and the delete item instead raises the
 * dialog flag, so delete runs only from the dialog. Both flags use remember, so they restart as
 * false whenever this composable leaves and re-enters composition.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.fragments.annotations.views.common.ConfirmDeleteDialog
import quabevio.melvovio.themes.QuabeVioTheme

// More-options icon for the notes editor: a dropdown of note actions
// and a confirmation dialog before deleting.
@Composable
fun MoreNotesOptionsIconSplit(
    editTitle: () -> Unit,
    editTags: () -> Unit,
    changeCategory: () -> Unit,
    changeIcon: () -> Unit,
    changeFontSize: () -> Unit,
    share: () -> Unit,
    openFullscreen: () -> Unit,
    enhancedNotesEnabled: Boolean,
    toggleEnhancedNotesEnabled: () -> Unit,
    delete: () -> Unit
) {
    // Menu expansion flag: the icon tap sets it, and both an outside dismissal and every item
    // click clear it.
    val showDropdown = remember { mutableStateOf(false) }
    // Dialog flag: in this code only the delete item sets it and only the dialog's dismiss
    // callback clears it.
    val showDeleteDialog = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The icon is the menu's anchor and its only trigger; a tap just flips the flag and the
        // menu appears on the next recomposition.
        Icon(
            Icons.Default.MoreVert,
            contentDescription = null,
            modifier = Modifier.clickable { showDropdown.value = true },
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3
        )

        // Clearing the flag on dismiss closes the menu when the user taps outside, without running
        // any action.
        CommonDropdownMenu(
            expanded = showDropdown.value,
            onDismissRequest = { showDropdown.value = false },
            modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground)
        ) {
            // Items follow one pattern: run the caller's action, then collapse the menu in the
            // same click handler.
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.annotations_edit_title),
                onClick = {
                    editTitle()
                    showDropdown.value = false
                }
            )
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.annotations_edit_tags),
                onClick = {
                    editTags()
                    showDropdown.value = false
                }
            )
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.annotations_change_category),
                onClick = {
                    changeCategory()
                    showDropdown.value = false
                }
            )
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.change_icon),
                onClick = {
                    changeIcon()
                    showDropdown.value = false
                }
            )
            // This item collapses the menu before calling changeFontSize, the reverse of its
            // neighbours; both steps still run in the same click.
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.setting_font_size),
                onClick = {
                    showDropdown.value = false
                    changeFontSize()
                }
            )
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.share),
                onClick = {
                    share()
                    showDropdown.value = false
                }
            )
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.open_full_screen),
                onClick = {
                    openFullscreen()
                    showDropdown.value = false
                }
            )
            // Deleting is two-step: this item never calls delete itself, it swaps the open menu
            // for the confirmation dialog.
            CommonDropDownMenuItem(
                itemName = stringResource(id = R.string.delete),
                onClick = {
                    showDeleteDialog.value = true
                    showDropdown.value = false
                }
            )
        }
    }

    // The dialog sits outside the Column and is composed only while its flag is true, so setting
    // the flag to false removes it.
    if (showDeleteDialog.value) {
        // onConfirm hands the caller's delete straight to the dialog, while onDismiss only clears
        // the flag and deletes nothing.
        ConfirmDeleteDialog(
            title = stringResource(id = R.string.confirm_delete),
            text = stringResource(id = R.string.undoable_action_question),
            onDismiss = { showDeleteDialog.value = false },
            onConfirm = delete
        )
    }
}
