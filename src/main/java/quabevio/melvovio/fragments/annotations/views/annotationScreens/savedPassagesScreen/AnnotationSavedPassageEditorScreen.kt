/*
 * Shows and edits one saved-passage annotation. The main screen reads the annotation from the edit
 * state model and shows its verse reference, tags, category and its created and updated dates.
 * Edits either navigate to other routes through the nav controller or open dialogs controlled by
 * local remembered flags. The overflow menu composable gets every action as a lambda from the
 * screen, so deletion, title edits and navigation all go through the screen's state model and
 * controller. Tapping a reference first checks whether the associated document is available, and
 * shows a download dialog instead when it is not.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.savedPassagesScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicErrorDialog
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.TopBarWithBackArrowAndTrailingIcon
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationEditStateModel
import quabevio.melvovio.fragments.annotations.views.common.BasicInfoSection
import quabevio.melvovio.fragments.annotations.views.common.CategorySection
import quabevio.melvovio.fragments.annotations.views.common.ConfirmDeleteDialog
import quabevio.melvovio.fragments.annotations.views.common.EditLabel
import quabevio.melvovio.fragments.annotations.views.common.RelatedTagsSection
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.drawer.views.common.DownloadAssociatedDocumentDialog
import quabevio.melvovio.themes.QuabeVioTheme

import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import unnamed.Annotation
import unnamed.UserTagsTable

@Composable
fun AnnotationSavedPassageEditorScreen(
    editStateModel: AnnotationEditStateModel,
    containingWindowEnum: ContainingWindowEnum,
    annotationNavController: NavHostController
) {
    val onBackPressed: () -> Unit = { annotationNavController.popBackStack() }
    val emptyAction: () -> Unit = {}

    // In a split window, system back runs an empty lambda, so it never pops this nav stack. The
    // top bar's back arrow still calls onBackPressed in both modes.
    BackHandler(onBack = if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) { emptyAction } else { onBackPressed })

    // With no annotation, the function returns after showing an error dialog whose dismissal pops
    // back, and nothing below composes. The BackHandler above is registered before this return, so
    // back still behaves as chosen.
    val annotation = editStateModel.annotation ?: return BasicErrorDialog(onDismiss = onBackPressed)

    // These flags survive recomposition through remember, and the dialogs further down read them.
    val showEditLabelDialog = remember {mutableStateOf(false)}
    val showDownloadDialog = remember {mutableStateOf(false)}

    // The "!= true" test treats a missing associated document, or a null availability, as
    // unavailable, so the download dialog appears instead of navigation.
    val onGoToAnnotationReferenceCheck: () -> Unit = {
        if (annotation.associatedDoc?.isAvailable != true) showDownloadDialog.value = true
        else editStateModel.goToAnnotationReference()
    }
    // Logs the analytics event before navigating, and passes this annotation's object id so the
    // tag editor opens for just this one annotation.
    val onNavigateToEditTags: () -> Unit = {
        AnalyticsDelegate.logEvent("tags_list", "open", AnalyticsParam("source", "saved_passage"))
        annotationNavController.navigate(
            AnnotationScreenRoutes.AnnotationEditTagsScreen.withArgs(
                editTagsEnum = AnnotationEditTagsEnum.SINGLE_ANNOTATION,
                annotationId = annotation.otAnnotation.GetObjectId()
            )
        )
    }

    Scaffold(
        topBar = {
            TopBarWithBackArrowAndTrailingIcon(
                header = annotation.otAnnotation.getTitle()?.value ?: "",
                onBackPressed = onBackPressed,
                onHeaderClicked = { showEditLabelDialog.value = true }
            ) {
                // The delete lambda calls deleteAnnotation before popping back, so the deletion is
                // requested before this screen leaves the stack.
                MoreSavedPassagesOptionsIcon(
                    item = annotation,
                    onGoToAnnotationReferenceCheck = onGoToAnnotationReferenceCheck,
                    changeCategory = {
                        annotationNavController.navigate(
                            AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withAnnotationInTransit(
                                annotationId = annotation.otAnnotation.GetObjectId()
                            )
                        )
                    },
                    editTags = onNavigateToEditTags,
                    editTitle = { showEditLabelDialog.value = true },
                    delete = {
                        editStateModel.deleteAnnotation()
                        onBackPressed()
                    }
                )
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) {
        // padding(it) applies the Scaffold's content insets, which keeps the column below the top
        // bar. The scroll lets long passage content fit.
        Column(
            modifier = Modifier
                .padding(it)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerseReferenceSection(
                annotation = annotation.otAnnotation,
                location = editStateModel.verseLocation,
                onVerseReferenceClicked = onGoToAnnotationReferenceCheck
            )

            // After this divider, the tag section's overview callback navigates with the tapped
            // tag's id together with fixed type and category arguments.
            OTHorizontalDivider(Modifier.fillMaxWidth().padding(vertical = 5.dp))

            // Annotation tag information
            RelatedTagsSection(
                tags = annotation.otAnnotation.getLinkedObjects() as Iterable<UserTagsTable>, editTags = onNavigateToEditTags,
                showTagOverview = { tag ->
                    annotationNavController.navigate(
                        AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(
                            filterByTag = tag.GetObjectId(),
                            annotationTypeId = 273L,
                            categoryId = -1L
                        )
                    )
                }
            )

            // The category section below falls back to the literal "Annotations" when the
            // annotation has no color row or that row has no name.
            OTHorizontalDivider()

            // Parent category
            CategorySection(
                category = annotation.otAnnotation.color?.getStringAtColumnNamed("name")?.value ?: "Annotations",
                onChangeCategory = {
                    annotationNavController.navigate(
                        AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withAnnotationInTransit(
                            annotationId = annotation.otAnnotation.GetObjectId()
                        )
                    )
                })

            OTHorizontalDivider()

            // creation date
            val dateFormat: DateFormat = SimpleDateFormat("MMMM d, yyyy 'at' h:mm a", Locale.US)
            // This string is remembered with no keys, so it is formatted once and kept across
            // recompositions. The modified date below is formatted again on every recomposition,
            // so it shows title or other updates.
            val dateString = remember {
                // The column is read as seconds and multiplied to get the milliseconds Date
                // expects; for example, 1,000,000,000 becomes 1,000,000,000,000.
                dateFormat.format(Date(annotation.otAnnotation.getInt64AtColumnNamed("created_date") * 1000L))
            }
            BasicInfoSection(
                label = stringResource(R.string.annotations_created),
                value = dateString
            )

            OTHorizontalDivider()

            // updated date
            val modifiedDateString = dateFormat.format(Date(annotation.otAnnotation.getInt64AtColumnNamed("modified_date") * 1000L))
            BasicInfoSection(
                label = stringResource(R.string.updated),
                value = modifiedDateString
            )

            OTHorizontalDivider()
        }

        // Both confirming and cancelling close the dialog first; each path then logs its own
        // analytics event.
        if (showEditLabelDialog.value) {
            EditLabel(label = annotation.otAnnotation.getTitle()?.value ?: "",
                onChangeLabel = { newLabel ->
                    showEditLabelDialog.value = false
                    if(newLabel.isNotBlank()) {
                        // Only a non-blank label is saved and logged as changed. A blank entry
                        // just closes the dialog, with no update and no event.
                        editStateModel.updateAnnotationLabel(newLabel)
                        AnalyticsDelegate.logEvent("saved_passage_creation", "exit_editing_title", AnalyticsParam("changed", true))
                    }
                }, onCancel = {
                    showEditLabelDialog.value = false
                    AnalyticsDelegate.logEvent("saved_passage_creation", "exit_editing_title", AnalyticsParam("changed", false))
                })
        }
        // The title may be null when there is no associated document. Closing only clears the
        // flag, and any later reference tap runs the availability check again.
        if (showDownloadDialog.value) {
            DownloadAssociatedDocumentDialog(
                documentTitle = annotation.associatedDoc?.GetTitle(),
                onDownloadDocument = editStateModel.downloadAssocDocument,
                hideDialog = { showDownloadDialog.value = false }
            )
        }
    }
}

/**
 * Overflow menu for the saved passage. The icon opens a dropdown of five actions that call the
 * lambdas passed in; delete first asks for confirmation in a dialog of its own.
 */
@Composable
internal fun MoreSavedPassagesOptionsIcon(
    item: AnnotationItem,
    onGoToAnnotationReferenceCheck: () -> Unit,
    changeCategory: () -> Unit,
    editTags: () -> Unit,
    editTitle: () -> Unit,
    delete: () -> Unit
) {
    // The menu and the delete dialog each have their own flag, so the dialog can stay open after
    // the menu closes.
    val showDropdown = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = null,
            modifier = Modifier.clickable {
                showDropdown.value = true
            },
            tint = QuabeVioTheme.colors.otBlackOrWhite
        )

        CommonDropdownMenu(
            expanded = showDropdown.value,
            onDismissRequest = { showDropdown.value = false },
            modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground)
        ) {
            // When the item has a book title, the entry reads "go to" followed by that title;
            // otherwise it is the bare string. Both versions run the same availability check.
            item.goToBookTitle?.let {
                CommonDropDownMenuItem(itemName = "${stringResource(R.string.go_to)} $it") { onGoToAnnotationReferenceCheck() }
            } ?: run {
                CommonDropDownMenuItem(itemName = stringResource(R.string.go_to)) { onGoToAnnotationReferenceCheck() }
            }
            // Unlike the delete entry, these entries leave showDropdown unchanged in this code.
            CommonDropDownMenuItem(itemName = stringResource(R.string.annotations_change_category)) { changeCategory() }
            CommonDropDownMenuItem(itemName = stringResource(R.string.annotations_edit_tags)) { editTags() }
            CommonDropDownMenuItem(itemName = stringResource(R.string.annotations_edit_title)) { editTitle() }
            // This entry does not delete anything. It closes the menu and raises the confirmation
            // flag instead.
            CommonDropDownMenuItem(itemName = stringResource(R.string.delete)) {
                showDeleteDialog.value = true
                showDropdown.value = false
            }
        }
    }

    // The dialog sits outside the Column, so it does not depend on the menu being expanded.
    // Dismissing it only clears the flag, while confirming runs the delete lambda, which on the
    // editor screen deletes and then pops back.
    if (showDeleteDialog.value) {
        ConfirmDeleteDialog(title = stringResource(R.string.confirm_delete), text = stringResource(R.string.undoable_action_question),
            onDismiss = { showDeleteDialog.value = false }, onConfirm = delete)
    }
}

/**
 * Header block for the passage. It shows a label, shows the verse reference when the location is
 * in range, and always shows the stored content; tapping anywhere in it runs the callback.
 */
@Composable
private fun VerseReferenceSection(
    annotation: Annotation, location: otVerseLocation?, onVerseReferenceClicked: () -> Unit
) {
    var field = stringResource(R.string.annotations_saved_passage)
    var value: String? = null
    // Only book numbers 1 through 199 count as a verse reference. A null location, book 0 or book
    // 200 keeps the saved-passage label and leaves value null.
    if (location != null && location.book > 0 && location.book < 200) {
        field = stringResource(R.string.annotations_verse_reference)
        value = location.toDisplayString(true).value
    }
    // The clickable modifier covers the whole column, including the content text, so tapping the
    // passage body also runs the reference check.
    Column(modifier = Modifier.padding(horizontal = 16.dp).clickable { onVerseReferenceClicked() },
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(text = field, color = QuabeVioTheme.colors.otBlackOrWhiteB3, fontSize = 14.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
            // The reference text appears only when the range check above set a value; otherwise
            // the row holds just the label.
            value?.let {
                Text(text = value, color = QuabeVioTheme.colors.otBlackOrWhiteB3, fontSize = 14.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
            }
        }
        Spacer(modifier = Modifier.height(7.dp))
        // Shows the annotation's "content" column as the passage body, or an empty string when
        // that column is null.
        Text(text = annotation.getStringAtColumnNamed("content")?.value ?: "", color = QuabeVioTheme.colors.otBlackOrWhiteB3, fontSize = 12.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro)
    }
}
