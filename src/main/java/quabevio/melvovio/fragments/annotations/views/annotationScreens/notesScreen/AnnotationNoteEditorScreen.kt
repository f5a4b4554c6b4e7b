/*
 * Builds the Compose note editor for one annotation, with a top bar, a formatting toolbar, the
 * rich-text editor and sections for the verse reference, tags, icon, category and dates. Callers
 * pass in state models that hold the data and callbacks, and a nav controller that every editing
 * action uses to open its sub-screen. Each action logs an analytics event before it navigates.
 * Screen positions of the Scaffold and the top bar are gathered during layout and passed to the
 * editor and to a Bible verse popup so they can place themselves. A trial ribbon shows how long
 * the enhanced-notes trial has left, and a no-internet dialog appears when the purchase flow is
 * opened offline.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionOnScreen
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicErrorDialog
import quabevio.melvovio.common.NoInternetErrorDialog
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.TopBarWithBackArrowAndTrailingIcon
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.EnhancedNotesPurchaseStateEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorPurchaseStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.QuillEditorStateModel
import quabevio.melvovio.fragments.annotations.views.common.BasicInfoSection
import quabevio.melvovio.fragments.annotations.views.common.BasicInfoSectionWithIcon
import quabevio.melvovio.fragments.annotations.views.common.BasicVerseReferenceSection
import quabevio.melvovio.fragments.annotations.views.common.CategorySection
import quabevio.melvovio.fragments.annotations.views.common.EditLabel
import quabevio.melvovio.fragments.annotations.views.common.RelatedTagsSection
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.drawer.views.common.DownloadAssociatedDocumentDialog
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.analytics.AnalyticsParam

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import unnamed.CalendarDate
import unnamed.UserTagsTable

internal val formatIconSizeWidth = 20.dp
internal val formatIconSizeHeight = 20.dp
internal val formatIconBackgroundPaddingWidth = 18.dp
internal val formatIconBackgroundPaddingHeight = 11.dp

private val roundedCornerSize = 8.dp
private val toolbarHeight = 60.dp

// for logging
private const val LOG_CATEGORY = "note_editor"

// This is the entry point for the Note Editor
@Composable
fun AnnotationNoteEditorScreen(
    editStateModel: NoteEditorStateModel,
    toolbarStateModel: NoteEditorToolbarStateModel,
    quillStateModel: QuillEditorStateModel,
    purchaseStateModel: NoteEditorPurchaseStateModel,
    containingWindowEnum: ContainingWindowEnum,
    annotationNavController: NavHostController
) {
    // Pops the annotation back stack; the error dialog, the top bar back arrow and the trailing
    // top-bar content all use it to leave the screen.
    val navigateUp: () -> Unit = {
        annotationNavController.popBackStack()
    }


    // Inside a split window the back callback is an empty lambda, so back does nothing here; in
    // any other window it pops the back stack.
    val backNavEnabled = if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
        { }
    } else {
        navigateUp
    }
    BackHandler(false, backNavEnabled)

    val keyboardController = LocalSoftwareKeyboardController.current
    // Keyed on Unit, so the effect is set up once, and its dispose step runs only when this screen
    // leaves composition; the keyboard controller may be null, in which case nothing is hidden.
    DisposableEffect(Unit) {
        // this will get called when the destination goes away
        onDispose {
            keyboardController?.hide()
        }
    }

    // state for the no internet error dialog
    val (showNoInternetError, setShowNoInternetError) = remember {
        mutableStateOf(
            false
        )
    }

    // opens the enhanced notes purchase screen, or shows the no internet error when offline
    val onNavigateToPurchaseScreen: () -> Unit = {
        if (QuabeVioApplication.getInstance().networkConnected()) {
            // logging parameters
            val logParams = arrayOf(
                AnalyticsParam("trial_status",
                    EnhancedNotesPurchaseStateEnum.getAnalyticsTrialStatusFromEnum(
                        purchaseStateModel.purchaseStateEnum
                    )
                ),
                AnalyticsParam("source", "editor")
            )
            // Logs the trial status of the current purchase state together with source "editor"
            // before the purchase screen opens.
            AnalyticsDelegate.logEvent(
                LOG_CATEGORY,
                "enhanced_notes_purchase_flow_screen_launched",
                *logParams
            )

            // first dismiss the popup, then navigate to the purchase screen
            purchaseStateModel.onDismissPurchasePopup.let { it() }
            // Runs only after the purchase popup has been dismissed, so the popup is not left open
            // behind the purchase screen.
            annotationNavController.navigate(AnnotationScreenRoutes.AnnotationPurchaseEnhancedNotesScreen.route)
        } else {
            // No internet. Give the user the error and keep them here.
            setShowNoInternetError(true)
        }
    }

    // Without an annotation nothing can be edited, so only an error dialog is shown and dismissing
    // it leaves the screen.
    if (editStateModel.annotation == null) {
        BasicErrorDialog(navigateUp)
    } else {
        // Context and focus manager are read here because the trailing top-bar content needs both.
        val context = LocalContext.current
        val focusManager = LocalFocusManager.current

        // clears the text editor focus and hides the keyboard
        val clearTextEditFocus: () -> Unit = {
            focusManager.clearFocus()
            keyboardController?.hide()
        }

        // The icon, tags and category actions each log an event and then navigate with the
        // annotation's object id; each action is shared by the top bar menu and by the matching
        // section in the body.
        val setIconAction = {
            AnalyticsDelegate.logEvent(LOG_CATEGORY, "change_icon")
            annotationNavController.navigate(
                AnnotationScreenRoutes.AnnotationChangeNoteIconScreen.withArgs(
                    editStateModel.annotation.otAnnotation.GetObjectId()
                )
            )
        }
        // Logs two events, one under the editor category and one under "tags_list" with this
        // editor as its source, then opens tag editing in single-annotation mode.
        val setTagsAction = {
            AnalyticsDelegate.logEvent(LOG_CATEGORY, "edit_tags")
            AnalyticsDelegate.logEvent("tags_list", "open", *arrayOf(AnalyticsParam("source", LOG_CATEGORY)))
            annotationNavController.navigate(
                AnnotationScreenRoutes.AnnotationEditTagsScreen.withArgs(
                    AnnotationEditTagsEnum.SINGLE_ANNOTATION,
                    editStateModel.annotation.otAnnotation.GetObjectId()
                )
            )
        }
        val changeCategoryAction = {
            AnalyticsDelegate.logEvent(LOG_CATEGORY, "change_category")
            annotationNavController.navigate(
                AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withAnnotationInTransit(
                    editStateModel.annotation.otAnnotation.GetObjectId()
                )
            )
        }

        // The top bar height and screen offset are filled in by TopBarBoundsUpdater during layout
        // and passed to QuillEditor; they start at 0 and Offset.Zero until the first layout pass.
        val topBarHeightState = remember { mutableStateOf(0f) }
        val topBarPositionState = remember { mutableStateOf(Offset.Zero) }
        val noteScrollState = rememberScrollState()
        // Screen offset of the Scaffold, kept for placing the Bible web view popup.
        val scaffoldPositionState = remember { mutableStateOf(Offset.Zero) }
        val background = QuabeVioTheme.colors.otLibraryBackground

        // the Box lets the Bible web view popup draw above the Scaffold
        Box(modifier = Modifier) {
            // The position is recorded only while the coordinates are attached, so a detached
            // layout pass does not overwrite the last good value.
            Scaffold(
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    if (coordinates.isAttached) {
                        scaffoldPositionState.value = coordinates.positionOnScreen()
                    }
                },
                topBar = {
                    Column(
                        modifier = Modifier
                            .clickable { /* consume clicks */ }
                            .onGloballyPositioned(TopBarBoundsUpdater(topBarHeightState, topBarPositionState)),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // In a split window the top bar with its title and menu is left out, and
                        // only the toolbars below can show.
                        if (editStateModel.containingWindowEnum != ContainingWindowEnum.SPLIT_WINDOW) {
                            // the top bar title is the annotation's label
                            val labelString =
                                editStateModel.annotation.otAnnotation.getTitle()?.value ?: ""
                            // The title comes from the annotation's label, or an empty string when
                            // there is none; tapping it goes through TitleEditTapAction.
                            TopBarWithBackArrowAndTrailingIcon(
                                labelString,
                                navigateUp,
                                TitleEditTapAction(editStateModel),
                                { NoteEditorTrailingContent(
                                    editStateModel,
                                    setTagsAction,
                                    changeCategoryAction,
                                    setIconAction,
                                    clearTextEditFocus,
                                    annotationNavController,
                                    context,
                                    navigateUp
                                )() }
                            )
                        }

                        // show the formatting toolbar while editing the note. Otherwise
                        // show the grayed out toolbar if it hasn't been hidden
                        if (editStateModel.editorIsFocused && editStateModel.enhancedNotesEnabled) {
                            // Shown only while the editor has focus and enhanced notes are
                            // enabled.
                            EnhancedNotesFormatToolbar(
                                toolbarStateModel
                            )
                            // Copied into a local so that the null check below lets it be passed
                            // on as non-null.
                            val trialEndDate = purchaseStateModel.trialEndDate

                            // The ribbon needs both an in-trial state and a known end date; in any
                            // other purchase state it is not shown.
                            if ((purchaseStateModel.purchaseStateEnum == EnhancedNotesPurchaseStateEnum.IN_TRIAL) && (trialEndDate != null)) {
                                TrialTimeRemainingRibbon(trialEndDate, onNavigateToPurchaseScreen)
                            }
                        } else if (editStateModel.editorIsFocused && !editStateModel.enhancedNotesEnabled && purchaseStateModel.hideGrayedOutToolbar.collectAsStateWithLifecycle(false).value == false) {
                            // When the editor is focused but enhanced notes are off, the
                            // grayed-out toolbar shows until the hide flow emits true; the
                            // collector starts at false, so the toolbar is visible before the
                            // first emission.
                            GrayedOutEnhancedFormattingToolbar(
                                purchaseStateModel,
                                onNavigateToPurchaseScreen
                            )
                        }
                    }
                },
            containerColor = background
        ) { paddingValues ->
                    Column(
                        modifier = Modifier
                            .padding(paddingValues)
                            .verticalScroll(noteScrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Annotation type 1 (note) is passed as is; the handler works only from the
                        // state model.
                        BasicVerseReferenceSection(
                            editStateModel.verseLocation,
                            1,
                            OpenLocationAction(editStateModel)
                        )
                        OTHorizontalDivider(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 5.dp)
                        )
                        // Gets the scroll state and the top bar bounds so the editor can work out
                        // its position relative to the bar and the scrolled content.
                        QuillEditor(
                            editStateModel, quillStateModel,
                            noteScrollState, topBarHeightState.value,
                            topBarPositionState.value
                        )
                        OTHorizontalDivider(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 5.dp)
                        )
                        // The linked objects are cast unchecked to tag rows; an element of another
                        // type would fail only when the section uses it as a tag.
                        RelatedTagsSection(
                            editStateModel.annotation.otAnnotation.getLinkedObjects() as Iterable<UserTagsTable>,
                            setTagsAction,
                            OpenTagOverviewAction(annotationNavController)
                        )
                        OTHorizontalDivider()
                        // The icon row is marked with true and opens the same icon screen as the
                        // top bar action.
                        BasicInfoSectionWithIcon(
                            stringResource(R.string.note_icon),
                            { NoteEditorImageContent(editStateModel)() },
                            true,
                            setIconAction
                        )
                        OTHorizontalDivider()
                        // The category name is read from the "name" column of the annotation's
                        // color row; if there is no color row or no name, "Annotations" is shown.
                        val categoryName =
                            editStateModel.annotation.otAnnotation.getColor()
                                ?.getStringAtColumnNamed("name")?.value
                        CategorySection(
                            categoryName ?: "Annotations",
                            changeCategoryAction
                        )
                        OTHorizontalDivider()
                        // A new formatter is built on every recomposition; Locale.US keeps month
                        // names and the AM/PM marker in English whatever the device locale is.
                        val outputFormatter = SimpleDateFormat(
                            "MMMM d, yyyy 'at' h:mm a",
                            Locale.US
                        )
                        // The stored dates are in seconds and Date wants milliseconds, so they are
                        // multiplied by 1000, e.g. 1,000 s becomes 1,000,000 ms.
                        val dateString = remember {
                            // Remembered without keys, so the created date is formatted once and
                            // then reused for as long as the screen stays in composition.
                            outputFormatter.format(
                                Date(
                                    editStateModel.annotation.otAnnotation.getInt64AtColumnNamed(
                                        "created_date"
                                    ) * 1000
                                )
                            )
                        }
                        BasicInfoSection(
                            stringResource(R.string.annotations_created),
                            dateString
                        )
                        OTHorizontalDivider()
                        // Unlike the created date this one is not remembered, so it is formatted
                        // again on each recomposition and shows a changed modified date.
                        BasicInfoSection(
                            stringResource(R.string.updated),
                            outputFormatter.format(
                                Date(
                                    editStateModel.annotation.otAnnotation.getInt64AtColumnNamed(
                                        "modified_date"
                                    ) * 1000
                                )
                            )
                        )
                        OTHorizontalDivider()
                    }

                    if (editStateModel.showEditLabelDialog) {
                        // Opens with the current label, or an empty string; the submit and cancel
                        // lambdas both work through the edit state model.
                        EditLabel(
                            editStateModel.annotation.otAnnotation.getTitle()?.value ?: "",
                            NoteLabelSubmitLambda(editStateModel),
                            NoteEditorCancelEditLambda(editStateModel))
                    }

                    if (editStateModel.showDownloadDialog) {
                        // The document may be missing, in which case the dialog gets a null title.
                        val associatedDocument = editStateModel.annotation.associatedDoc
                        DownloadAssociatedDocumentDialog(
                            associatedDocument?.GetTitle(),
                            editStateModel.downloadAssocDocument,
                            NoteEditorHideDownloadLambda(editStateModel)
                        )
                    }
                }

                // Bible web view popup for the selected verse link, drawn over the Scaffold
                if (editStateModel.showBibleWebView && editStateModel.verseLinkLoc != null) {
                    // Placing the popup needs the Scaffold's screen offset, the editor's offset
                    // and visible rect, the tapped link's rect and the current scroll value; it is
                    // drawn only when the flag is set and a verse location exists.
                    NoteBibleWebViewPopup(
                        scaffoldPositionState.value,
                        quillStateModel.quillEditorOffset,
                        quillStateModel.quillEditorVisibleRect,
                        editStateModel.verseLinkRect,
                        editStateModel.verseLinkLoc,
                        noteScrollState.value,
                        editStateModel.onBibleWebViewShown,
                        containingWindowEnum,
                        annotationNavController
                    )
                }
            }

        // Drawn outside the Box and shown only after the purchase flow was opened offline;
        // dismissing it clears the flag.
        if (showNoInternetError) {
            NoInternetErrorDialog {
                setShowNoInternetError(false)
            }
        }
    }
}

/**
 * Shows a tappable strip with the time left in the enhanced-notes trial, rounded to whole days or
 * hours, and opens the purchase flow when tapped.
 */
@Composable
internal fun TrialTimeRemainingRibbon(
   trialEndDate: CalendarDate,
   onNavigateToPurchaseScreen: () -> Unit,
) {
   // Both times are in Unix seconds, so their difference is the remaining time in seconds.
   val now = CalendarDate.now().toUnixSeconds()
   val then = trialEndDate.toUnixSeconds()
   val remainingTime = then - now
   // Nothing is shown once the trial has ended
   if (remainingTime < 0) return

   // roundToInt rounds to the nearest whole number with halves going up, e.g. 129,600 s is 1.5
   // days and becomes 2, and 43,200 s is 0.5 days and becomes 1.
   val remainingHours = (remainingTime / 3600.0).roundToInt()
   val remainingDays = (remainingTime / 86400.0).roundToInt()

   // Cases are checked from largest to smallest: 129,600 s gives "2 days", 100,000 s rounds to 1
   // day, 40,000 s gives 0 days and 11 hours, and 5,000 s rounds to 1 hour; any time from 0 up to
   // 1.5 hours falls through to the one-hour text.
   val text = when {
      remainingDays >= 2 -> stringResource(R.string.x_days_remaining_in_trial).format(remainingDays.toString())
      remainingDays >= 1 -> stringResource(R.string.one_day_remaining_in_trial)
      remainingHours >= 2 -> stringResource(R.string.x_hours_remaining_in_trial).format(remainingHours.toString())
      else -> stringResource(R.string.one_hour_remaining_in_trial)
   }

   // Fixed at 35 dp tall with only the bottom corners rounded, and tapping anywhere on it opens
   // the purchase flow.
   Surface(
      modifier = Modifier
         .fillMaxWidth()
         .height(35.dp)
         .clickable(onClick = onNavigateToPurchaseScreen),
      shape = RoundedCornerShape(0.dp, 0.dp, 2.dp, 2.dp),
      color = QuabeVioTheme.colors.otOppositeThemeAccentColor,
   ) {
      // SpaceBetween puts the trial label at the start and the remaining-time text at the end of
      // the row.
      Row(
         modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
         verticalAlignment = Alignment.CenterVertically,
         horizontalArrangement = Arrangement.SpaceBetween,
      ) {
         Text(
            text = stringResource(R.string.enhanced_notes_trial),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
         )
         Text(
            text = text,
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
         )
      }
   }
}
