/*
 * Builds parts of a note editor's formatting toolbar in Compose. A centered, fixed-height row of
 * five list and indent buttons reads its on flags from a shared toolbar state model and calls back
 * into that model on click, so each button's look follows the model. LockIcon places a bordered
 * surface at the end of an enclosing box. MaxCharsExceeded shows a dismissible warning dialog next
 * to an inline count of excess characters.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel
import quabevio.melvovio.fragments.annotations.views.common.OverMaxCharsForNoteWarning
import quabevio.melvovio.themes.QuabeVioTheme

private val toolbarHeight = 60.dp
/**
 * With a zero radius, RoundedCornerShape gives square corners to both the clip and the border in
 * LockIcon.
 */
private val roundedCornerSize = 0.dp

@Composable
internal fun ListFormatIconRow(
    toolbarStateModel: NoteEditorToolbarStateModel,
) {
    // The left and right corner variants bracket the middle icons, so the first and last buttons
    // must keep those variants if buttons are added or reordered.
    Row(
        modifier = Modifier.height(toolbarHeight),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each list button toggles: clears the list style when already on, otherwise creates its list
        LeftRoundedCornerFormatIcon(
            icon = QuabeVioTheme.icons.otUnorderedListIcon,
            isFormatOn = toolbarStateModel.unorderedListOn,
            onClick = {
                if (toolbarStateModel.unorderedListOn) {
                    // All three list buttons share clearListStyle, so tapping any active list
                    // button removes the list style rather than switching to another list type.
                    toolbarStateModel.clearListStyle()
                } else {
                    toolbarStateModel.createUnorderedList()
                }
            }
        )

        MiddleFormatIcon(
            icon = QuabeVioTheme.icons.otOrderedListIcon,
            isFormatOn = toolbarStateModel.orderedListOn,
            onClick = {
                if (toolbarStateModel.orderedListOn) {
                    toolbarStateModel.clearListStyle()
                } else {
                    toolbarStateModel.createOrderedList()
                }
            }
        )

        MiddleFormatIcon(
            icon = QuabeVioTheme.icons.otCheckboxListIcon,
            isFormatOn = toolbarStateModel.checkBoxListOn,
            onClick = {
                if (toolbarStateModel.checkBoxListOn) {
                    toolbarStateModel.clearListStyle()
                } else {
                    toolbarStateModel.createCheckBoxList()
                }
            }
        )

        // Outdent and indent never show an on state. They pass the model's callbacks straight
        // through and share indentionEnabled, so they are enabled or disabled together.
        MiddleFormatIcon(
            icon = QuabeVioTheme.icons.otOutDentIcon,
            isFormatOn = false,
            onClick = toolbarStateModel.outdent,
            buttonClickEnabled = toolbarStateModel.indentionEnabled
        )

        RightRoundedCornerFormatIcon(
            icon = QuabeVioTheme.icons.otIndentIcon,
            isFormatOn = false,
            onClick = toolbarStateModel.indent,
            buttonClickEnabled = toolbarStateModel.indentionEnabled
        )
    }
}

@Composable
internal fun BoxScope.LockIcon() {
    // The align(CenterEnd) call needs the BoxScope receiver, so this composable can only be called
    // inside a Box.
    Surface(
        modifier =
            Modifier
                .absolutePadding(right = 16.dp)
                .clip(RoundedCornerShape(roundedCornerSize))
                .border(
                    1.dp,
                    QuabeVioTheme.colors.otAccentColor,
                    RoundedCornerShape(roundedCornerSize)
                )
                .align(Alignment.CenterEnd),
        color = QuabeVioTheme.colors.otWhiteOrBlack
    ) {
    }
}

@Composable
internal fun MaxCharsExceeded(
    charsOver: Int
) {
    // remember keeps the flag across recompositions, so a dismissed dialog stays hidden until this
    // composable leaves composition and re-enters, which resets the flag to true.
    var showWarningDialog by remember { mutableStateOf(true) }

    if (showWarningDialog) {
        // The lambda sets the flag to false, which hides the dialog on the next recomposition.
        OverMaxCharsForNoteWarning { showWarningDialog = false }
    }

    // The resource string is a format pattern: with charsOver 25, its placeholder becomes 25. This
    // text shows whether or not the dialog has been dismissed.
    Text(
        text = stringResource(R.string.note_length_warning_x_too_many_chars).format(charsOver),
        modifier =
            Modifier
                .padding(horizontal = 16.dp),
        color = QuabeVioTheme.colors.otCancelColor,
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}
