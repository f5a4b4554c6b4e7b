/*
 * Renders a paragraph-format toolbar button that opens a dropdown for choosing the note's header
 * level or a blockquote. The button shows as active whenever the model's header level is not body
 * or a blockquote is on. Tapping it sets a remembered flag that expands the menu, and dismissing
 * the menu clears it. Each item takes its highlight from the same model fields and its click
 * handler from a helper given both the model and that flag.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.fragments.annotations.models.dataModels.NoteEditHeaderEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
internal fun ParagraphStyleIcon(model: NoteEditorToolbarStateModel) {
    // Kept across recompositions by remember; this flag is the only state shared by the button,
    // the menu and the item handlers.
    val showDropdown = remember { mutableStateOf(false) }
    StandaloneFormatIcon(
        icon = QuabeVioTheme.icons.otParagraphFormatIcon,
        isFormatOn = model.headerLevel != NoteEditHeaderEnum.BODY || model.blockQuoteOn,
        onClick = {
            showDropdown.value = true
        }
    )

    CommonDropdownMenu(
        expanded = showDropdown.value,
        onDismissRequest = { showDropdown.value = false },
        modifier = Modifier
            .background(QuabeVioTheme.colors.otTertiaryBackground),
    ) {
        // Labels render at falling sizes of 34, 26, 21 and 18 sp, bold for the three header levels
        // and normal for body and blockquote.
        HeaderDropdownMenuItem(
            isFormatOn = model.headerLevel == NoteEditHeaderEnum.TITLE,
            onClick = SetTitleHeaderAndHide(model, showDropdown),
            label = stringResource(R.string.notes_format_title),
            fontSize = 34.sp,
            fontWeight = FontWeight.Bold
        )
        HeaderDropdownMenuItem(
            isFormatOn = model.headerLevel == NoteEditHeaderEnum.HEADING,
            onClick = SetHeadingHeaderAndHide(model, showDropdown),
            label = stringResource(R.string.notes_format_heading),
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold
        )
        HeaderDropdownMenuItem(
            isFormatOn = model.headerLevel == NoteEditHeaderEnum.SUBHEADING,
            onClick = SetSubheadingHeaderAndHide(model, showDropdown),
            label = stringResource(R.string.notes_format_subheading),
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold
        )
        // Body is highlighted only while no blockquote is on, so a body-level blockquote lights up
        // just the blockquote item.
        HeaderDropdownMenuItem(
            isFormatOn = model.headerLevel == NoteEditHeaderEnum.BODY && !model.blockQuoteOn,
            onClick = SetBodyHeaderAndHide(model, showDropdown),
            label = stringResource(R.string.notes_format_body),
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal
        )
        // This highlight ignores header level, so a heading with a blockquote on lights up both
        // items.
        HeaderDropdownMenuItem(
            isFormatOn = model.blockQuoteOn,
            onClick = CreateBlockquoteAndHide(model, showDropdown),
            label = "| " + stringResource(R.string.notes_format_blockquote),
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal
        )
    }
}
