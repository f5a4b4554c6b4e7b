package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The formatting toolbar shown while an enhanced note is edited: paragraph style, the inline
 * formats and the list formats. As many icons as the width allows stand in the bar (12 in all);
 * the rest move into the inline and list overflow menus, the paragraph icon going first.
 */
@Composable
fun EnhancedNotesFormatToolbar(toolbarStateModel: NoteEditorToolbarStateModel) {
    val totalIcons = 12
    val widthSizeForEachIcon = formatIconSizeWidth + formatIconBackgroundPaddingWidth
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(QuabeVioTheme.colors.otLibraryBackground)
    ) {
        val fittingIconCount = (maxWidth - 15.dp) / widthSizeForEachIcon
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (fittingIconCount >= totalIcons) {
                ParagraphStyleIcon(toolbarStateModel)
            }
            Spacer(Modifier.width(5.dp))

            if (fittingIconCount >= totalIcons) {
                InlineFormatIconRow(toolbarStateModel)
            } else {
                InlineFormatIconOverflow(toolbarStateModel, fittingIconCount)
            }
            Spacer(Modifier.width(5.dp))

            if (fittingIconCount >= 9f) {
                ListFormatIconRow(toolbarStateModel)
            } else {
                ListFormatIconOverflow(toolbarStateModel)
            }
        }
    }
}
