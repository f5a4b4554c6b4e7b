/*
 * Builds the screen for creating a new category or editing an existing one. It shows a name field,
 * a row that opens the parent-category picker, cancel and confirm buttons and, when editing, a
 * delete confirmation dialog. All values shown come from CategoryCreationOrEditStateModel, and
 * every user action is sent back to it through its update, confirm, cancel or delete methods. The
 * NavHostController leaves the screen by popping the back stack, or opens the parent picker.
 * Inside a split window the top bar is left out, and the system back action only discards changes
 * without leaving the screen.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.categoryScreen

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.common.TopBarWithBackArrowAndTrailingIcon
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.CategoryCreationOrEditStateModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationEditTextField
import quabevio.melvovio.fragments.annotations.views.common.ConfirmCategoryDelete
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.Locale


@Composable
fun CategoryCreationOrEditScreen(
    containingWindowEnum: ContainingWindowEnum,
    categoryStateModel: CategoryCreationOrEditStateModel,
    annotationNavController: NavHostController
) {

    // Discards pending changes before popping, so leaving never keeps unconfirmed edits. It is
    // shared by the top-bar arrow, the cancel button and, outside a split window, the system back
    // handler.
    val onBackPressed: () -> Unit = {
        categoryStateModel.onCancelChanges()
        annotationNavController.popBackStack()
    }

    // Applies the changes first and then pops, so the previous screen is shown only after
    // onConfirmChanges has run.
    val onConfirmChanges: () -> Unit = {
        categoryStateModel.onConfirmChanges()
        annotationNavController.popBackStack()
    }

    // In SPLIT_WINDOW the back action only reverts the edits and does not pop. In every other
    // window it behaves exactly like the back arrow.
    BackHandler(onBack = {
        if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            categoryStateModel.onCancelChanges()
        } else {
            onBackPressed()
        }
    })
    // The top bar exists only outside a split window. In creation mode it has just a back arrow,
    // and for an existing category it also has a delete icon.
    Scaffold(topBar = {
        if (containingWindowEnum != ContainingWindowEnum.SPLIT_WINDOW) {
            val title =
                if (categoryStateModel.isCreation)
                    stringResource(R.string.annotations_create_category)
                else
                    stringResource(
                        R.string.annotations_manage_category
                    )
            if (categoryStateModel.isCreation) {
                TopBarWithBackArrow(
                    header = title,
                    onBackPressed = onBackPressed
                )
            } else {
                TopBarWithBackArrowAndTrailingIcon(
                    header = title,
                    onBackPressed = onBackPressed,
                    trailingIcon = {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = null,
                            modifier = Modifier.clickable {
                                // The icon only sets the flag. The dialog itself is drawn at the
                                // end of this composable whenever showDeleteConfirmDialog is true.
                                categoryStateModel.updateShowDeleteConfirmDialog(true)
                            },
                            tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                        )
                    }
                )
            }
        }
    },
        containerColor = QuabeVioTheme.colors.otLibraryBackground) {
        Column(Modifier.padding(it)) {
            // The field's text and its change handler both come from the state model, so the field
            // always shows whatever categoryName the model holds.
            AnnotationEditTextField(
                text = categoryStateModel.categoryName,
                onTextChange = categoryStateModel.updateCategoryName,
                placeholder = stringResource(R.string.annotations_tap_to_edit_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            )
            Spacer(modifier = Modifier.height(5.dp))
            Column(
                modifier = Modifier
                    .clickable {
                        // Opens the parent-category picker route and passes the object id of the
                        // category being edited, so the picker knows which category is in transit.
                        annotationNavController.navigate(
                            AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withCategoryInTransit(
                                categoryId = categoryStateModel.category.otCategory.GetObjectId()
                            )
                        )
                    }
                    .padding(horizontal = 16.dp)
            ) {
                Text(
                    text = stringResource(R.string.select_a_parent_category),
                    fontSize = 16.sp,
                    color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // Look up the parent category through the owning manager, if any
                val otCategory = categoryStateModel.category.otCategory
                // If the category has no parent manager or no parent category, the
                // chain yields null, and the text below shows the "none" string instead.
                val parentObject = otCategory.parent?.loadCategory(otCategory.getInt64AtColumnNamed("parent_category_id"))
                // Shows the parent's "name" column, or the "none" string when the lookup above
                // yields null.
                Text(
                    text = parentObject?.getStringAtColumnNamed("name")?.value
                        ?: stringResource(
                            R.string.setting_none
                        ),
                    fontSize = 12.sp,
                    color = QuabeVioTheme.colors.otRedSecondTextLineColor,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                OTHorizontalDivider()
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End
            ) {
                // The cancel button uses the same handler as the back arrow, so it pops the back
                // stack even in a split window, where the system back action does not.
                OTTextOnlyButton(buttonText = stringResource(R.string.cancel).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otDestructiveColor,
                    onButtonClick = onBackPressed)
                Spacer(modifier = Modifier.padding(10.dp))
                // The label follows the mode. It reads the create-category text when creating and
                // the save text when editing, uppercased in the default locale like the cancel
                // label.
                OTTextOnlyButton(buttonText =
                    if (categoryStateModel.isCreation) stringResource(R.string.annotations_create_category).uppercase(Locale.getDefault())
                    else stringResource(R.string.annotations_save).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otAccentColor,
                    onButtonClick = onConfirmChanges)
            }
        }
    }
    // The dialog sits outside the Scaffold and is drawn over the screen while the flag is set.
    // Dismissing it just clears the flag.
    if (categoryStateModel.showDeleteConfirmDialog) {
        // On confirm the flag is cleared, the back stack is popped, and only then is
        // onDeleteCategory called, in that order.
        ConfirmCategoryDelete(category = categoryStateModel.category,
            onDismiss = {
                categoryStateModel.updateShowDeleteConfirmDialog(false)
            },
            onConfirm = {
                categoryStateModel.updateShowDeleteConfirmDialog(false)
                annotationNavController.popBackStack()
                categoryStateModel.onDeleteCategory()
            }
        )
    }
}
