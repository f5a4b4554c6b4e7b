/*
 * Lays out the note editor's inline text-format toggles (bold, italic, underline, strikethrough,
 * superscript, subscript) as one connected group of icons, whose shapes mark its left end, middle
 * and right end. Each icon takes its on/off state and its click handler from the shared
 * NoteEditorToolbarStateModel, so these composables hold no format state of their own.
 * InlineFormatIconRow shows all six at once. InlineFormatIconOverflow shows a leading run inline,
 * sized by the allowed icon count, and lists the rest in a dropdown opened from a trailing more
 * button. That dropdown's open flag is the only local state.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Emits the six icons as sibling composables with no layout of its own, so the caller's container
 * decides how they are arranged. Bold takes the left rounded corner and subscript the right one,
 * so the group reads as a single bar.
 */
@Composable
internal fun InlineFormatIconRow(
    toolbarStateModel: NoteEditorToolbarStateModel,
) {
    // Left: Bold
    LeftRoundedCornerFormatIcon(
        icon = QuabeVioTheme.icons.otBoldIcon,
        isFormatOn = toolbarStateModel.boldOn,
        onClick = toolbarStateModel.toggleBold,
    )

    // Middle: Italic, Underline, Strikethrough
    MiddleFormatIcon(
        icon = QuabeVioTheme.icons.otItalicIcon,
        isFormatOn = toolbarStateModel.italicOn,
        onClick = toolbarStateModel.toggleItalic,
    )

    MiddleFormatIcon(
        icon = QuabeVioTheme.icons.otUnderlineIcon,
        isFormatOn = toolbarStateModel.underlineOn,
        onClick = toolbarStateModel.toggleUnderline,
    )

    MiddleFormatIcon(
        icon = QuabeVioTheme.icons.otStrikethroughIcon,
        isFormatOn = toolbarStateModel.strikethroughOn,
        onClick = toolbarStateModel.toggleStrikethrough,
    )

    // Middle: Superscript
    MiddleFormatIcon(
        icon = QuabeVioTheme.icons.otSuperscriptIcon,
        isFormatOn = toolbarStateModel.superscriptOn,
        onClick = toolbarStateModel.toggleSuperscript,
    )

    // Right: Subscript
    RightRoundedCornerFormatIcon(
        icon = QuabeVioTheme.icons.otSubscriptIcon,
        isFormatOn = toolbarStateModel.subscriptOn,
        onClick = toolbarStateModel.toggleSubscript,
    )
}

/**
 * numIconsAllowed is only compared against whole-number thresholds from 6 to 10, so a fractional
 * value acts like its floor. For example, 7.5 puts bold and italic inline and leaves underline,
 * strikethrough, superscript and subscript in the dropdown.
 */
@Composable
internal fun InlineFormatIconOverflow(
    toolbarStateModel: NoteEditorToolbarStateModel,
    numIconsAllowed: Float,
) {
    // Icons that fit are shown inline; the rest are listed in the overflow dropdown
    if (numIconsAllowed >= 6f) {
        LeftRoundedCornerFormatIcon(
            icon = QuabeVioTheme.icons.otBoldIcon,
            isFormatOn = toolbarStateModel.boldOn,
            onClick = toolbarStateModel.toggleBold,
        )
    }

    // Each inline threshold is one above the previous, so the inline icons always form an unbroken
    // run that starts at bold.
    if (numIconsAllowed >= 7f) {
        MiddleFormatIcon(
            icon = QuabeVioTheme.icons.otItalicIcon,
            isFormatOn = toolbarStateModel.italicOn,
            onClick = toolbarStateModel.toggleItalic,
        )
    }

    if (numIconsAllowed >= 8f) {
        MiddleFormatIcon(
            icon = QuabeVioTheme.icons.otUnderlineIcon,
            isFormatOn = toolbarStateModel.underlineOn,
            onClick = toolbarStateModel.toggleUnderline,
        )
    }

    if (numIconsAllowed >= 9f) {
        MiddleFormatIcon(
            icon = QuabeVioTheme.icons.otStrikethroughIcon,
            isFormatOn = toolbarStateModel.strikethroughOn,
            onClick = toolbarStateModel.toggleStrikethrough,
        )
    }

    // Remembered so the open flag survives recomposition. The more button sets it and the menu's
    // dismiss callback clears it.
    val showDropdown = remember { mutableStateOf(false) }

    // The Box groups the more button with the dropdown it opens.
    Box {
        // With no inline icons the overflow button stands alone, otherwise it closes the row
        if (numIconsAllowed < 6f) {
            StandaloneFormatIcon(
                QuabeVioTheme.icons.otToolbarMoreIcon,
                isFormatOn = false,
                onClick = { showDropdown.value = true },
            )
        } else {
            RightRoundedCornerFormatIcon(
                QuabeVioTheme.icons.otToolbarMoreIcon,
                isFormatOn = false,
                onClick = { showDropdown.value = true },
            )
        }

        CommonDropdownMenu(
            showDropdown.value,
            { showDropdown.value = false },
            Modifier.background(QuabeVioTheme.colors.otTertiaryBackground),
        ) {
            // Each dropdown condition is the exact complement of the matching inline check above.
            // So for any value, each of bold through strikethrough appears in exactly one place,
            // either inline or in the menu.
            if (numIconsAllowed < 6f) {
                FormatIconDropdownMenuItem(
                    icon = QuabeVioTheme.icons.otBoldIcon,
                    isFormatOn = toolbarStateModel.boldOn,
                    onClick = toolbarStateModel.toggleBold,
                    label = stringResource(R.string.notes_format_bold),
                )
            }

            if (numIconsAllowed < 7f) {
                FormatIconDropdownMenuItem(
                    icon = QuabeVioTheme.icons.otItalicIcon,
                    isFormatOn = toolbarStateModel.italicOn,
                    onClick = toolbarStateModel.toggleItalic,
                    label = stringResource(R.string.notes_format_italic),
                )
            }

            if (numIconsAllowed < 8f) {
                FormatIconDropdownMenuItem(
                    icon = QuabeVioTheme.icons.otUnderlineIcon,
                    isFormatOn = toolbarStateModel.underlineOn,
                    onClick = toolbarStateModel.toggleUnderline,
                    label = stringResource(R.string.notes_format_underline),
                )
            }

            if (numIconsAllowed < 9f) {
                FormatIconDropdownMenuItem(
                    icon = QuabeVioTheme.icons.otStrikethroughIcon,
                    isFormatOn = toolbarStateModel.strikethroughOn,
                    onClick = toolbarStateModel.toggleStrikethrough,
                    label = stringResource(R.string.notes_format_strikethrough),
                )
            }

            // Superscript and subscript share one threshold and never appear inline in this
            // function, so below 10 both are listed here. At 10 or more, every condition in this
            // menu is false and the menu has no items.
            if (numIconsAllowed < 10f) {
                FormatIconDropdownMenuItem(
                    icon = QuabeVioTheme.icons.otSuperscriptIcon,
                    isFormatOn = toolbarStateModel.superscriptOn,
                    onClick = toolbarStateModel.toggleSuperscript,
                    label = stringResource(R.string.notes_format_superscript),
                )
                FormatIconDropdownMenuItem(
                    icon = QuabeVioTheme.icons.otSubscriptIcon,
                    isFormatOn = toolbarStateModel.subscriptOn,
                    onClick = toolbarStateModel.toggleSubscript,
                    label = stringResource(R.string.notes_format_subscript),
                )
            }
        }
    }
}
