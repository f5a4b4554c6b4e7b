/*
 * Shows the edit screen for a single highlight annotation in Compose, or an error dialog that goes
 * back when the edit state has no annotation. The main composable reads the annotation's title,
 * passage, tags, highlighter, category and timestamps through editStateModel, and turns each tap
 * into a navigation on annotationNavController or into a local dialog flag. HighlighterSection
 * draws the tappable highlighter row, and MoreHighlighterOptionsIcon owns the overflow menu and
 * its delete confirmation, calling back into lambdas built by the main screen. Label edits,
 * reference jumps, document downloads and deletion are all delegated to AnnotationEditStateModel.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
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
import quabevio.melvovio.fragments.annotations.views.common.BasicVerseReferenceSection
import quabevio.melvovio.fragments.annotations.views.common.CategorySection
import quabevio.melvovio.fragments.annotations.views.common.ConfirmDeleteDialog
import quabevio.melvovio.fragments.annotations.views.common.EditLabel
import quabevio.melvovio.fragments.annotations.views.common.HighlighterIcon
import quabevio.melvovio.fragments.annotations.views.common.RelatedTagsSection
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.drawer.views.common.DownloadAssociatedDocumentDialog
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.analytics.AnalyticsParam
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.Highlighter
import unnamed.UserTagsTable
import unnamed.StringFormatHelper

/**
 * Every action either navigates with the annotation's object id or calls editStateModel, so the
 * screen holds only dialog-visibility state of its own.
 */
@Composable
fun AnnotationHighlightEditorScreen(
  editStateModel: AnnotationEditStateModel,
  containingWindowEnum: ContainingWindowEnum,
  annotationNavController: NavHostController
) {

  BackHandler(enabled = false) {
    if(containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
      //ignored in the split window
    }
    else {
      annotationNavController.popBackStack()
    }
  }

  // Returning early lets every later read of editStateModel.annotation treat it as non-null;
  // dismissing the error dialog leaves the screen.
  if(editStateModel.annotation == null) {
    BasicErrorDialog { annotationNavController.popBackStack() }
    return
  }

  // These flags are remembered so an open dialog survives recomposition; each is cleared only by
  // its dialog's own callbacks.
  val showEditLabelDialog = remember { mutableStateOf(false) }
  val showDownloadDialog = remember { mutableStateOf(false) }

  // Jumps to the reference only when an associated document exists and reports itself available; a
  // null or unavailable document opens the download dialog instead.
  val onGoToAnnotationReferenceCheck: () -> Unit = {
    if (editStateModel.annotation.associatedDoc != null &&
        editStateModel.annotation.associatedDoc.isAvailable()) {
      editStateModel.goToAnnotationReference()
    } else {
      showDownloadDialog.value = true
    }
  }

  // Logs the tag-list analytics event before navigating, so the event records the highlight screen
  // as its source even if navigation then fails.
  val onNavigateToEditTags: () -> Unit = {
    AnalyticsDelegate.logEvent("tags_list", "open", AnalyticsParam("source", "highlight"))
    annotationNavController.navigate(AnnotationScreenRoutes.AnnotationEditTagsScreen
      .withArgs(AnnotationEditTagsEnum.SINGLE_ANNOTATION, editStateModel.annotation.otAnnotation.GetObjectId()))
  }

  // The header falls back to an empty string for a null title, and tapping it opens the same label
  // dialog as the menu's edit-title item.
  Scaffold (
    topBar = {
      TopBarWithBackArrowAndTrailingIcon(
        header = editStateModel.annotation.otAnnotation.getTitle()?.value?:"",
        onBackPressed = { annotationNavController.popBackStack() },
        onHeaderClicked = { showEditLabelDialog.value = true}
      ) {
        //annotation
        MoreHighlighterOptionsIcon(
          annotation = editStateModel.annotation,
          onGoToAnnotationReferenceCheck = onGoToAnnotationReferenceCheck,
          changeCategory = { annotationNavController.navigate(
            AnnotationScreenRoutes.CategoryEditParentCategoryScreen
              .withAnnotationInTransit(editStateModel.annotation.otAnnotation.GetObjectId())) },
          editTags = onNavigateToEditTags,
          editTitle = { showEditLabelDialog.value = true },
          changeHighlighter = { annotationNavController.navigate(
            AnnotationScreenRoutes.AnnotationEditHighlighterScreen
              .withArgs(editStateModel.annotation.otAnnotation.GetObjectId())) },
          delete = {
            editStateModel.deleteAnnotation()
            annotationNavController.popBackStack()
          }
        )
      }
    },
    containerColor = QuabeVioTheme.colors.otLibraryBackground
  ) { padding ->

    Column(
      modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      //passage text
      OTHorizontalDivider()
      // The whole passage block is clickable and runs the same availability check as the verse
      // reference, so either tap leads to the reference or to the download dialog.
      Column (
        modifier = Modifier.clickable { onGoToAnnotationReferenceCheck.invoke() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        BasicVerseReferenceSection(
          editStateModel.verseLocation,
          annotationType = editStateModel.annotation.otAnnotation.getAnnotationType(),
          onVerseReferenceClicked = onGoToAnnotationReferenceCheck
        )
        // Content is read from the "content" column; null or blank text skips both the spacer and
        // the text, leaving only the reference.
        val content = editStateModel.annotation.otAnnotation.getStringAtColumnNamed("content")?.value?:""
        if(content.isNotBlank()) {
          Spacer(Modifier.height(7.dp))
          Text(
            text = content,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 12.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
          )
        }
      }

      OTHorizontalDivider()

      //tags section
      val tagsList = editStateModel.annotation.otAnnotation.getLinkedObjects() as Iterable<UserTagsTable>
      // Tapping a tag opens its overview using the tag's own object id plus fixed type and
      // category arguments, not the annotation's id.
      RelatedTagsSection(
        tags = tagsList,
        editTags = onNavigateToEditTags,
        showTagOverview = {
          annotationNavController.navigate(AnnotationScreenRoutes.AnnotationOverviewScreen
            .withArgs(it.GetObjectId(), annotationTypeId = 273L, categoryId = -1L))
        })

      OTHorizontalDivider()

      //highlighter section
      HighlighterSection(
        otHighlighter = editStateModel.annotation.otAnnotation.getStyle(),
        onEditHighlighterClicked = { annotationNavController.navigate(
          AnnotationScreenRoutes.AnnotationEditHighlighterScreen
            .withArgs(editStateModel.annotation.otAnnotation.GetObjectId())) }
      )

      // After this divider, the category row shows the name of the annotation's color object,
      // falling back to "Annotations" when the color or its name is null.
      OTHorizontalDivider()

      //category section
      CategorySection(
        category = editStateModel.annotation.otAnnotation.getColor()?.getStringAtColumnNamed("name")?.value
          ?: "Annotations",
        onChangeCategory = {
          annotationNavController.navigate(
            AnnotationScreenRoutes.CategoryEditParentCategoryScreen
              .withAnnotationInTransit(editStateModel.annotation.otAnnotation.GetObjectId())) }
      )

      OTHorizontalDivider()

      //created at
      val timestampFormat = SimpleDateFormat("MMMM d, yyyy 'at' h:mm a", Locale.US)
      // The stored value is in seconds, so it is multiplied by 1000 for Date; a value of 1,000
      // becomes 1,000,000 ms. Because remember has no keys, the creation text is built once and is
      // not recomputed when the annotation changes.
      val creationDateString = remember {
        //seconds to milliseconds
        val created = editStateModel.annotation.otAnnotation.getInt64AtColumnNamed("created_date")
        timestampFormat.format(Date(created*1000))
      }
      BasicInfoSection(
        label = stringResource(R.string.annotations_created),
        value = creationDateString)

      OTHorizontalDivider()

      //modified at
      val modified = editStateModel.annotation.otAnnotation.getInt64AtColumnNamed("modified_date")
      // Unlike the creation date, the modified text is recomputed on every recomposition, so it
      // follows updates such as a new label.
      val modifiedString = timestampFormat.format(Date(modified*1000))
      BasicInfoSection(
        label = stringResource(id = R.string.updated),
        value = modifiedString)

      OTHorizontalDivider()
    }
  }

  // Any submit closes the dialog, but only a non-blank label is saved; a blank entry acts like
  // cancel.
  if (showEditLabelDialog.value) {
    EditLabel(
      label = editStateModel.annotation.otAnnotation.getTitle()?.value?:"",
      onChangeLabel = {newLabel ->
        showEditLabelDialog.value = false
        newLabel.takeIf { it.isNotBlank() }?.let { nonBlankLabel ->
          editStateModel.updateAnnotationLabel(nonBlankLabel)
        }
      },
      onCancel = { showEditLabelDialog.value = false}
    )
  }

  // The title may be null when there is no associated document; the download action itself comes
  // from editStateModel.
  if (showDownloadDialog.value) {
    DownloadAssociatedDocumentDialog(
      editStateModel.annotation.associatedDoc?.GetTitle(),
      onDownloadDocument = editStateModel.downloadAssocDocument,
      hideDialog = {showDownloadDialog.value = false}
    )
  }

}

/**
 * The row's colours animate between accent and normal theme colours while it is held down.
 */
@Composable
private fun HighlighterSection(
  otHighlighter: Highlighter?,
  onEditHighlighterClicked: () -> Unit
) {
  // The same interaction source is passed to clickable and read for the pressed state, which is
  // what links the touch to the colour animation.
  val interactionSource = remember { MutableInteractionSource() }
  val isPressedDown = interactionSource.collectIsPressedAsState()

  // Background and foreground are animated separately but from the one pressed flag, so text stays
  // readable on the accent background.
  val bkgndColor = animateColorAsState(
    targetValue = if (isPressedDown.value) {
      QuabeVioTheme.colors.otAccentColor
    } else {
      QuabeVioTheme.colors.otLibraryBackground
    },
    label = "bg_indicator"
  )

  val fgColor = animateColorAsState(
    targetValue = if(isPressedDown.value) {
      QuabeVioTheme.colors.otForegroundForAccentBg
    } else {
      QuabeVioTheme.colors.otBlackOrWhiteB3
    },
    label = "fgcolor animation"
  )

  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(
        interactionSource = interactionSource,
        indication = LocalIndication.current,
        onClick = onEditHighlighterClicked
      )
      .background(color = bkgndColor.value)
      .padding(horizontal = 16.dp, vertical = 5.dp),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically
  ) {
    // A null highlighter or missing name falls back to the generic highlighter string.
    Text(
      text = otHighlighter?.getStringAtColumnNamed("name")?.value ?: stringResource(id = R.string.annotations_highlighter),
      color = fgColor.value,
      fontSize = 14.sp,
      fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
    // The icon receives a null colour when there is no highlighter.
    HighlighterIcon(highlighterColor = otHighlighter?.getColor())
  }
}

/**
 * Delete is passed in from the screen but runs only after the confirmation dialog; the other
 * actions are invoked directly from the menu.
 */
@Composable
private fun MoreHighlighterOptionsIcon(
  annotation: AnnotationItem,
  onGoToAnnotationReferenceCheck: () -> Unit,
  changeCategory: () -> Unit,
  editTags: () -> Unit,
  editTitle: () -> Unit,
  changeHighlighter: () -> Unit,
  delete: () -> Unit
) {
  // Menu and delete-dialog visibility are independent, so the dialog can stay open after the menu
  // closes.
  val showDropdown = remember { mutableStateOf(false) }
  val showDeleteDialog = remember { mutableStateOf(false) }
  Column (
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Icon(
      imageVector = Icons.Default.MoreVert,
      contentDescription = null,
      modifier = Modifier
        .clickable { showDropdown.value = true },
      tint = QuabeVioTheme.colors.otBlackOrWhiteB3
    )
    CommonDropdownMenu(
      expanded = showDropdown.value,
      onDismissRequest = { showDropdown.value = false },
      modifier = Modifier
        .background(color = quabevio.melvovio.themes.QuabeVioTheme.colors.otTertiaryBackground)
    ) {

      // When a book title is known it is appended after a space to the "go to" text; otherwise the
      // plain "go to" label is shown. Both call the same reference check.
      if (annotation.goToBookTitle != null) {
        CommonDropDownMenuItem(StringFormatHelper.concat(stringResource(R.string.go_to), " ", annotation.goToBookTitle)) { onGoToAnnotationReferenceCheck.invoke() }
      }
      else CommonDropDownMenuItem(stringResource(R.string.go_to)) { onGoToAnnotationReferenceCheck.invoke() }

      CommonDropDownMenuItem(stringResource(R.string.annotations_change_category)) { changeCategory.invoke() }
      CommonDropDownMenuItem(stringResource(R.string.annotations_edit_tags)) { editTags.invoke() }
      CommonDropDownMenuItem(stringResource(R.string.annotations_edit_title)) { editTitle.invoke() }
      CommonDropDownMenuItem(stringResource(R.string.change_highlighter)) { changeHighlighter.invoke() }

      //delete
      CommonDropDownMenuItem(stringResource(R.string.delete)) {
        // Opens the confirmation and closes the menu together, so only the dialog remains on
        // screen.
        showDeleteDialog.value = true
        showDropdown.value = false
      }
    }
  }

  // Confirming calls the screen's delete lambda, which deletes the annotation and then pops this
  // screen.
  if (showDeleteDialog.value) {
    ConfirmDeleteDialog(
      title = stringResource(id = R.string.confirm_delete),
      text = stringResource(id = R.string.undoable_action_question),
      onDismiss = { showDeleteDialog.value = false },
      onConfirm = delete
    )
  }

}
