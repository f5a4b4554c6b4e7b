/*
 * Shows a Compose screen for naming a tag, either creating a new one or editing an existing one,
 * with all state kept in a TagCreationOrEditStateModel. The text field writes into the model. The
 * cancel, confirm and delete actions call the model and then pop the annotation navigation stack;
 * system back in a split window is the exception. In a split window the top bar is hidden. The
 * delete icon and the confirmation dialog communicate only through the model's
 * showDeleteConfirmDialog flag.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.tagScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import java.util.Locale

import quabevio.melvovio.R
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.common.TopBarWithBackArrowAndTrailingIcon
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.TagCreationOrEditStateModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationEditTextField
import quabevio.melvovio.fragments.annotations.views.common.ConfirmDeleteDialog
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun TagCreationOrEditorScreen(
    containingWindowEnum: ContainingWindowEnum,
    tagStateModel: TagCreationOrEditStateModel,
    annotationNavController: NavHostController
) {
    // This sits in the composable body, so the event is logged each time the function composes or
    // recomposes, not only when the screen opens.
    AnalyticsDelegate.logEvent("tags_list", "tap_tag_info")
    // Shared cancel path for the top-bar arrow, the cancel button and, outside a split window,
    // system back. The model discards the edits before the screen leaves the stack.
    val onBackPressed: () -> Unit = {
        tagStateModel.onCancelChanges()
        annotationNavController.popBackStack()
    }
    // In a split window, back only discards the changes and stays on this screen.
    BackHandler(
        onBack =
            if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
                { tagStateModel.onCancelChanges() }
            } else onBackPressed
    )

    // Commits through the model, then pops. Unlike system back, this pops in a split window too.
    val onConfirmChanges: () -> Unit = {
        tagStateModel.onConfirmChanges()
        annotationNavController.popBackStack()
    }

    Scaffold(
        topBar = {
            if (containingWindowEnum != ContainingWindowEnum.SPLIT_WINDOW) {
                // Whether this is a create or edit screen comes only from isCreation, which picks
                // both this title and the confirm button label below.
                val title =
                    if (tagStateModel.isCreation) {
                        stringResource(R.string.annotations_create_tag)
                    } else {
                        stringResource(R.string.annotations_edit_tag)
                    }
                // The top bar has a delete icon only in edit mode; creation gets a plain back
                // arrow.
                if (tagStateModel.isCreation) {
                    TopBarWithBackArrow(title, onBackPressed)
                } else {
                    TopBarWithBackArrowAndTrailingIcon(
                        title,
                        onBackPressed,
                        trailingIcon = {
                            Icon(
                                imageVector = Icons.Default.Delete,
                                contentDescription = null,
                                modifier =
                                    Modifier.clickable {
                                        // Tapping the icon does not delete anything. It only
                                        // raises the flag that the check at the end of this
                                        // function reads to show the dialog.
                                        tagStateModel.updateShowDeleteConfirmDialog(true)
                                    },
                                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                            )
                        }
                    )
                }
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        content = { scaffoldPadding ->
            Column(
                modifier = Modifier.padding(scaffoldPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The field is controlled: it displays tagStateModel.tagName and passes the
                // model's updateTagName function as the change callback, so every keystroke goes
                // through the model.
                AnnotationEditTextField(
                    text = tagStateModel.tagName,
                    onTextChange = tagStateModel.updateTagName,
                    placeholder = stringResource(R.string.annotations_tap_to_edit_title),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                )
                Spacer(modifier = Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Reuses onBackPressed, so this button discards and pops even in a split
                    // window, where system back only discards.
                    OTTextOnlyButton(
                        buttonText = stringResource(R.string.cancel).uppercase(Locale.getDefault()),
                        textColor = QuabeVioTheme.colors.otDestructiveColor,
                        onButtonClick = onBackPressed
                    )
                    Spacer(modifier = Modifier.padding(10.dp))
                    // Labels are uppercased with the device's default locale, matching the cancel
                    // button.
                    OTTextOnlyButton(
                        buttonText =
                            if (tagStateModel.isCreation) {
                                stringResource(R.string.annotations_create_tag).uppercase(Locale.getDefault())
                            } else {
                                stringResource(R.string.annotations_save).uppercase(Locale.getDefault())
                            },
                        textColor = QuabeVioTheme.colors.otAccentColor,
                        onButtonClick = onConfirmChanges
                    )
                }
            }
        }
    )

    // The dialog is composed after the Scaffold, so it appears over the screen while the flag is
    // true. Dismissing it only clears the flag and leaves the screen and its pending edits as they
    // were.
    if (tagStateModel.showDeleteConfirmDialog) {
        // On confirm, the flag is cleared first, then this screen is popped, and only then is
        // onDeleteTag called on the model.
        ConfirmDeleteDialog(
            title = stringResource(R.string.delete_tag),
            text = stringResource(R.string.undoable_action_question),
            onDismiss = { tagStateModel.updateShowDeleteConfirmDialog(false) },
            onConfirm = {
                tagStateModel.updateShowDeleteConfirmDialog(false)
                annotationNavController.popBackStack()
                tagStateModel.onDeleteTag()
            }
        )
    }
}
