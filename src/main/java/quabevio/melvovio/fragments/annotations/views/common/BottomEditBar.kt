/*
 * Draws a bottom bar of edit actions for the annotations currently selected in an overview, plus a
 * small categories header. Three remembered state holders decide which alert dialog is composed
 * below the button row. Each button reads the selection from the state model when it is pressed.
 * An empty selection opens a shared prompt dialog with an action-specific message. Otherwise,
 * Delete and Tags open their own dialogs and Move navigates to the parent-category screen. Dialog
 * buttons call helper functions that return actions, and those actions are invoked immediately.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.Locale

/**
 * The selection is not cached here. Each click, and the delete dialog on recomposition, asks the
 * state model again, so the bar always reflects the latest selection.
 */
@Composable
fun BottomEditBar(overviewModel: AnnotationOverviewStateModel, annotationNavController: NavHostController) {

    // Becomes true only after Delete is pressed with at least one item selected. This composes the
    // delete confirmation dialog.
    val showDeleteAnnotationsDialog = remember {
        mutableStateOf(false)
    }

    // Becomes true only after Tags is pressed with a non-empty selection. This composes the
    // add/remove tags dialog.
    val editTagsDialog = remember {
        mutableStateOf(false)
    }

    // The first value says whether the prompt is shown and the second is the string resource for
    // its message. Every place that sets true here also sets a real resource id. The -1 default is
    // therefore never passed to stringResource.
    val noEditSelectedForDialog = remember {
        mutableStateOf(Pair(false, -1))
    }

    // The Box stacks any active dialog after the button row in composition order.
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {

        Row (modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 10.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically){

            //Button Delete
            OTTextOnlyButton(stringResource(R.string.delete), QuabeVioTheme.colors.otDestructiveColor, onButtonClick = {
                val annSelectedArr = overviewModel.getAnnotationItemsSelectedForEditing().map { annItem ->
                    annItem.otAnnotation.GetObjectId()
                }.toLongArray()

                if(annSelectedArr.isEmpty()) {
                    // For example, pressing Delete with zero items selected shows this prompt with
                    // the delete-specific text and leaves the delete dialog closed.
                    noEditSelectedForDialog.value = Pair(true,R.string.annotations_no_ann_sel_to_del)

                } else {
                    showDeleteAnnotationsDialog.value = true
                }

            }, fontSize = 16.sp
            )

            // Ribbon overviews get only the Delete button. With SpaceBetween, a single child sits
            // at the start of the row.
            if(overviewModel.annotationTypeEnum != AnnotationTypeEnum.RIBBONS) {

                //Button Tags
                OTTextOnlyButton(stringResource(R.string.tags), QuabeVioTheme.colors.otMainForeground, onButtonClick = {
                    val annSelectedArr = overviewModel.getAnnotationItemsSelectedForEditing().map { annItem ->
                        annItem.otAnnotation.GetObjectId()
                    }.toLongArray()

                    if(annSelectedArr.isEmpty()) {
                        // The Tags and Delete buttons use the same check, built from a LongArray
                        // of object ids, and differ only in the message and the flag they set.
                        noEditSelectedForDialog.value = Pair(true,R.string.annotations_no_ann_selected_tag)

                    } else {
                        editTagsDialog.value = true
                    }

                }, fontSize = 16.sp)

                //Button Move
                OTTextOnlyButton(stringResource(R.string.move), QuabeVioTheme.colors.otMainForeground, onButtonClick = {
                    val annSelectedArr = overviewModel.getAnnotationItemsSelectedForEditing().map { annItem ->
                        annItem.otAnnotation.GetObjectId()
                    }

                    if(annSelectedArr.isNotEmpty()) {
                        // Unlike Delete and Tags, Move needs the actual ids, so it passes the id
                        // list into the route instead of opening a dialog.
                        annotationNavController.navigate(AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withAnnotationsInTransit(annSelectedArr))
                    } else {
                        noEditSelectedForDialog.value = Pair(true,R.string.annotations_no_ann_sel_to_move)
                    }

                }, fontSize = 16.sp)

            }

        }

        // ALERT DIALOG to pick selected annotations for editing
        if(noEditSelectedForDialog.value.first) {

            // The message is resolved from the stored id, so one dialog serves all three actions.
            // Its OK button delegates closing to DismissNoEditSelectedDialog.
            CustomAlertDialog(
                onDismiss = { showDeleteAnnotationsDialog.value = false },

                title =  stringResource(R.string.annotations_select_annotations),
                text =  stringResource(noEditSelectedForDialog.value.second),
                onConfirmButton = {

                    OTTextOnlyButton(stringResource(R.string.ok).uppercase(Locale.getDefault()), QuabeVioTheme.colors.otMainForeground, onButtonClick = {
                        DismissNoEditSelectedDialog(noEditSelectedForDialog)()
                    }, fontSize = 17.sp)
                }
            )

        }

        // The dialog stays composed while the flag is true. Clearing the flag, through dismissal
        // or the helpers below, removes it on the next recomposition.
        if(showDeleteAnnotationsDialog.value) {

            // The same list is used both for the count in the text and for the list handed to
            // DeleteSelectedAnnotations. This keeps the number shown equal to the items being
            // deleted.
            val annSelected = overviewModel.getAnnotationItemsSelectedForEditing()

            // String.format fills the resource's format argument with the list size. For example,
            // three selected items yield 3 in the message.
            CustomAlertDialog(
                onDismiss = { showDeleteAnnotationsDialog.value = false },

                title =  stringResource(R.string.delete),
                text =  String.format(stringResource(R.string.annotations_delete_annotations), annSelected.size),
                onConfirmButton = {

                    OTTextOnlyButton(stringResource(R.string.delete).uppercase(Locale.getDefault()), QuabeVioTheme.colors.otDestructiveColor, onButtonClick = {
                        DeleteSelectedAnnotations(overviewModel, annSelected, showDeleteAnnotationsDialog)()
                    }, fontSize = 17.sp)
                },
                onOptionalThirdButton = {

                    OTTextOnlyButton(stringResource(R.string.cancel).uppercase(Locale.getDefault()), QuabeVioTheme.colors.otMainForeground, onButtonClick = {
                        DismissDeleteDialogFromEditBar(showDeleteAnnotationsDialog)()
                    }, fontSize = 17.sp)
                }
            )
        }

        // Add, Remove and Cancel each go through a helper that returns an action, and that action
        // runs as soon as the button is clicked.
        if(editTagsDialog.value) {

            CustomAlertDialog(
                onDismiss = { editTagsDialog.value = false },

                title =  stringResource(R.string.annotations_edit_tags),
                text =  stringResource(R.string.annotations_add_remove_tags),
                onConfirmButton = {

                    OTTextOnlyButton(stringResource(R.string.bible_abbr_add).uppercase(Locale.getDefault()), QuabeVioTheme.colors.otAccentColor, onButtonClick = {
                        AddTagsToSelected(showDeleteAnnotationsDialog, overviewModel, annotationNavController)()
                    }, fontSize = 17.sp)
                },
                onDismissButton = {
                    OTTextOnlyButton(stringResource(R.string.remove).uppercase(Locale.getDefault()), QuabeVioTheme.colors.otDestructiveColor, onButtonClick = {
                        RemoveTagsFromSelected(showDeleteAnnotationsDialog, overviewModel, annotationNavController)()
                    }, fontSize = 17.sp)
                },
                onOptionalThirdButton = {
                    OTTextOnlyButton(stringResource(R.string.cancel).uppercase(Locale.getDefault()), QuabeVioTheme.colors.otMainForeground, onButtonClick = {
                        DismissDeleteDialogFromMenu(editTagsDialog)()
                    }, fontSize = 17.sp)
                }
            )
        }

    }

}

/**
 * Shows the categories section title with 16dp left padding in the theme's SemiBold Source Sans
 * Pro at 14sp.
 */
@Composable
internal fun CategoryHeader() {
    Text(modifier = Modifier.absolutePadding(left = 16.dp),
        text = stringResource(R.string.annotations_categories),
        fontFamily = QuabeVioTheme.typography.sourceSansPro, fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp, color = QuabeVioTheme.colors.otMainForeground)
}
