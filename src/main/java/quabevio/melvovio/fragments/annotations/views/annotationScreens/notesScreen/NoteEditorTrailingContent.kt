/*
 * Composable trailing content for the note editor bar: a check icon while the editor has focus, an
 * options menu otherwise. Menu entries are wired either to callbacks passed in or to the small
 * action classes in this package, which share the state model, nav controller and context given to
 * the constructor. Tapping the check clears focus in both the text field and the state model,
 * which flips this content back to the menu.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel
import quabevio.melvovio.themes.QuabeVioTheme

internal class NoteEditorTrailingContent(
    private val editStateModel: NoteEditorStateModel,
    private val onNavigateToEditTagsScreen: () -> Unit,
    private val onNavigateToChangeCategory: () -> Unit,
    private val onNavigateToChangeNoteIconScreen: () -> Unit,
    private val clearTextEditFocus: () -> Unit,
    private val annotationNavController: NavHostController,
    private val context: Context,
    private val onBackPressed: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The branch is read on each recomposition, so the icon switches as soon as
        // editorIsFocused changes in the state model; the check has no content description and
        // sits 16 dp from the right edge.
        if (editStateModel.editorIsFocused) {
            Icon(
                Icons.Default.Check,
                contentDescription = null,
                Modifier
                    .clickable(
                        onClick = ClearFocusAction(clearTextEditFocus, editStateModel),
                    ).absolutePadding(right = 16.dp),
                tint = QuabeVioTheme.colors.otAccentColor,
            )
        } else {
            // Action objects are built anew on each recomposition. Delete and openFullscreen both
            // run onBackPressed: delete runs it after deleting, openFullscreen before launching.
            // editTitle only raises the dialog flag.
            MoreNotesOptionsIcon(
                containingWindowEnum = editStateModel.containingWindowEnum,
                editTitle = ShowEditLabelDialogAction(editStateModel),
                editTags = onNavigateToEditTagsScreen,
                changeCategory = onNavigateToChangeCategory,
                changeIcon = onNavigateToChangeNoteIconScreen,
                changeFontSize = FontSizeNavigation(annotationNavController),
                share = ShareNoteAction(editStateModel, context),
                openNotesInSplit = editStateModel.openNotesInSplit,
                openFullscreen = OpenNoteEditAction(onBackPressed, editStateModel, context),
                enhancedNotesEnabled = editStateModel.enhancedNotesEnabled,
                toggleEnhancedNotesEnabled = editStateModel.toggleEnhancedNotesEnabled,
                delete = DeleteNoteAction(editStateModel, onBackPressed),
            )
        }
    }
}
