/*
 * Shows one list-format toolbar icon that opens a dropdown for choosing no list, a bulleted,
 * numbered or checkbox list, plus indentation controls. The icon is highlighted when any of the
 * model's three list flags is on. Each menu item calls its model action and then closes the menu
 * by clearing the shared expanded state.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel
import quabevio.melvovio.themes.QuabeVioTheme

//region List format icon & overflow menu (list formats + indentation)

@Composable
internal fun ListFormatIconOverflow(model: NoteEditorToolbarStateModel) {
    // Open state of the dropdown, kept across recompositions and starting closed.
    val expanded = remember { mutableStateOf(false) }

    // Recomputed on each recomposition from the model flags, so turning on only the checkbox list
    // still makes this true and highlights the icon.
    val isListFormatActive =
        model.orderedListOn || model.unorderedListOn || model.checkBoxListOn

    Box {
        // Tapping the icon only opens the menu; styles change only through the menu items.
        StandaloneFormatIcon(
            icon = QuabeVioTheme.icons.otUnorderedListIcon,
            isFormatOn = isListFormatActive,
            onClick = { expanded.value = true }
        )

        CommonDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.background(color = QuabeVioTheme.colors.otTertiaryBackground)
        ) {
            // Marked as selected exactly when no list flag is set, the opposite of the icon's
            // highlight.
            FormatIconDropdownMenuItem(
                icon = Icons.Default.Menu,
                isFormatOn = !isListFormatActive,
                onClick = {
                    model.clearListStyle()
                    expanded.value = false
                },
                label = stringResource(R.string.setting_none)
            )

            // This item and the next two each take their highlight from their own flag, apply
            // their style through the model, then collapse the menu.
            FormatIconDropdownMenuItem(
                icon = QuabeVioTheme.icons.otUnorderedListIcon,
                isFormatOn = model.unorderedListOn,
                onClick = {
                    model.createUnorderedList()
                    expanded.value = false
                },
                label = stringResource(R.string.notes_format_bulleted_list)
            )

            FormatIconDropdownMenuItem(
                icon = QuabeVioTheme.icons.otOrderedListIcon,
                isFormatOn = model.orderedListOn,
                onClick = {
                    model.createOrderedList()
                    expanded.value = false
                },
                label = stringResource(R.string.notes_format_numbered_list)
            )

            FormatIconDropdownMenuItem(
                icon = QuabeVioTheme.icons.otCheckboxListIcon,
                isFormatOn = model.checkBoxListOn,
                onClick = {
                    model.createCheckBoxList()
                    expanded.value = false
                },
                label = stringResource(R.string.notes_format_checkbox_list)
            )

            // Receives the dismiss lambda so the indentation items can also close the menu.
            OutdentIndentDropdownItem(model) { expanded.value = false }
        }
    }
}

//endregion
