/*
 * Draws one row of an annotation list with Jetpack Compose and hands every action back to the
 * caller through lambdas. One remembered MutableInteractionSource supplies the pressed state to
 * three animated colours, so the background and both text lines switch to the accent scheme while
 * a finger is down. A tap logs analytics and then toggles edit selection, opens the editor or
 * tries to reach the reference. A long press logs, vibrates and then toggles selection or opens a
 * dropdown menu. Three local flags control that menu, a download dialog and a delete confirmation,
 * and a preview renders a header inside the theme.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationTypeStringConverter
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.repo.AnnotationsUtil
import quabevio.melvovio.fragments.drawer.views.common.DownloadAssociatedDocumentDialog
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import core.otFoundation.analytics.AnalyticsParam
import java.util.Locale
import androidx.compose.foundation.ExperimentalFoundationApi
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import unnamed.StringFormatHelper

/**
 * The row keeps no annotation state of its own beyond its UI flags. filterByTag is read only to
 * choose the analytics list type, and currentLevel is sent only with the split-window drill-in
 * event.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun AnnotationItem(
    annotation: AnnotationItem,
    containingWindowEnum: ContainingWindowEnum,
    filterByTag: Long?,
    currentLevel: Int,
    goToAnnotationReference: () -> Unit,
    onDownloadAnnotationDoc: () -> Unit,
    editAnnotation: () -> Unit,
    moveAnnotation: () -> Unit,
    deleteAnnotation: () -> Unit,
    inEditMode: Boolean,
    onAnnotationItemEditSelected: () -> Unit
) {
    val hapticFeedback = LocalHapticFeedback.current
    // These flags use remember rather than rememberSaveable, so they survive recomposition but
    // reset when the composable leaves the composition or the activity is recreated.
    var showDropdown by remember { mutableStateOf(false) }
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }
    var showDownloadDialog by remember { mutableStateOf(false) }

    // Navigation happens only when an associated document exists and reports itself available. A
    // null associatedDoc also opens the download dialog, which then gets a null title.
    val onGoToAnnotationReferenceCheck: () -> Unit = {
        val associatedDoc = annotation.associatedDoc
        if (associatedDoc != null && associatedDoc.isAvailable()) {
            goToAnnotationReference()
        } else {
            showDownloadDialog = true
        }
    }

    // This same source is passed to combinedClickable below, so pressedState follows touches on
    // the whole row.
    val interactionSource = remember { MutableInteractionSource() }
    val pressedState = interactionSource.collectIsPressedAsState()

    // When pressed is true the background animates towards otAccentColor, and on release it
    // animates back to otLibraryBackground. The two text colours change in step with it.
    val bgColor by animateColorAsState(
        targetValue = if (pressedState.value) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otLibraryBackground,
        label = "bg_indicator"
    )

    val fgColor by animateColorAsState(
        targetValue = if (pressedState.value) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otMainForeground,
        label = "fgcolor animation"
    )

    val descColor by animateColorAsState(
        targetValue = if (pressedState.value) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otTertiaryForeground,
        label = "fgcolor animation"
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .combinedClickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = {
                    val listType = if (filterByTag != null) "tag" else "annotation"
                    AnalyticsDelegate.logEvent("annotations_list", "tap_annotation",
                        AnalyticsParam("list_type", listType),
                        AnalyticsParam("annotation_type", AnnotationTypeStringConverter.annotationStrings[annotation.otAnnotation.getAnnotationType().toLong()] ?:"unknown")
                    )
                    if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
                        // This second event is sent only when the row sits in the split window,
                        // and it is sent in addition to the tap event.
                        AnalyticsDelegate.logEvent("study_center", "drill_in",
                            AnalyticsParam("tab", "notes"),
                            AnalyticsParam("type", "notes"),
                            AnalyticsParam("level", currentLevel)
                        )
                    }
                    if (inEditMode) {
                        // Edit mode is checked first, so while editing a tap only toggles
                        // selection and never opens the editor or navigates.
                        onAnnotationItemEditSelected()
                    } else {
                        // Type 1 opens the editor instead of navigating to the reference
                        if (annotation.otAnnotation.getAnnotationType() == 1) {
                            editAnnotation()
                        } else {
                            onGoToAnnotationReferenceCheck()
                        }
                    }
                },
                onLongClick = {
                    val listType = if (filterByTag != null) "tag" else "annotation"
                    AnalyticsDelegate.logEvent("annotations_list", "long_press_annotation",
                        AnalyticsParam("list_type", listType),
                        AnalyticsParam("annotation_type", AnnotationTypeStringConverter.annotationStrings[annotation.otAnnotation.getAnnotationType().toLong()] ?:"unknown")
                    )
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)

                    if (inEditMode) {
                        onAnnotationItemEditSelected()
                    } else {
                        showDropdown = true
                    }
                }
            )
            .background(bgColor),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (inEditMode) {
            // editSelected is collected as state, so a change made elsewhere redraws the check
            // icon without the caller passing anything new.
            val isEditSelected = annotation.editSelected.collectAsStateWithLifecycle().value
            Icon(
                imageVector = if (isEditSelected) Icons.Filled.CheckCircleOutline else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                modifier = Modifier
                    .absolutePadding(left = 25.dp)
                    .size(32.dp),
                tint = if (isEditSelected) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otMainForeground
            )
        }
        // imageDrawable is collected as a drawable resource id and passed straight to
        // painterResource in both branches below.
        val resource = annotation.imageDrawable.collectAsStateWithLifecycle().value
        // Type 16 is drawn as an Icon tinted with the annotation's style colour. If the style or
        // its colour is null, Color.Unspecified makes Icon draw the painter untinted.
        if (annotation.otAnnotation.getAnnotationType() == 16) {
            val tint = annotation.otAnnotation.getStyle()
                ?.getColor()?.toColor()
                ?: Color.Unspecified

            Icon(
                modifier = Modifier.absolutePadding(left = 25.dp),
                painter = painterResource(resource),
                contentDescription = null,
                tint = tint,
            )
        } else {
            // Every other type uses Image, which applies no tint and keeps the drawable's own
            // colours.
            Image(
                modifier = Modifier.absolutePadding(left = 25.dp),
                painter = painterResource(resource),
                contentDescription = null
            )
        }
        Spacer(modifier = Modifier.width(20.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title falls back to R.string.unknown when getTitle() returns null or its value
            // is null, and it is cut to one ellipsized line.
            Text(
                text = annotation.otAnnotation.getTitle()?.value ?: stringResource(R.string.unknown),
                color = fgColor,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Without a short description the column holds only the title, which stays at the top
            // because of Arrangement.Top.
            if (annotation.shortDescription.isNotEmpty()) {
                Text(
                    text = annotation.shortDescription,
                    color = descColor,
                    fontSize = 12.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
    // The menu is declared after the Row and stays hidden until a long press outside edit mode
    // sets showDropdown.
    CommonDropdownMenu(
        expanded = showDropdown,
        onDismissRequest = { showDropdown = false },
        modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground)
    ) {
        // At most one go-to item is shown. A book title takes priority, a plain label is used when
        // there is only a first location, and with neither the item is left out.
        val rl = annotation.otAnnotation.getFirstLocation()
        if (annotation.goToBookTitle != null) {
            // The label is built by passing the go_to string, a space and the book title to
            // StringFormatHelper.format. Both go-to variants run the same availability check as a
            // tap.
            CommonDropDownMenuItem(StringFormatHelper.format(stringResource(R.string.go_to), " ", annotation.goToBookTitle)) {
                onGoToAnnotationReferenceCheck()
            }
        } else if (rl != null) {
            CommonDropDownMenuItem(stringResource(R.string.go_to)) {
                onGoToAnnotationReferenceCheck()
            }
        }
        // Type 4096 gets no edit or move entries, so its menu holds at most the go-to item and
        // delete. The edit label comes from AnnotationsUtil for the current type.
        if (annotation.otAnnotation.getAnnotationType() != 4096) {
            CommonDropDownMenuItem(stringResource(AnnotationsUtil.getEditAnnotationTypeStringResource(annotation.otAnnotation.getAnnotationType()))) { editAnnotation() }
            CommonDropDownMenuItem(stringResource(R.string.annotations_move)) { moveAnnotation() }
        }
        // Delete only raises the confirmation flag, and deleteAnnotation runs only from the
        // dialog's confirm button.
        CommonDropDownMenuItem(stringResource(R.string.delete)) { showDeleteConfirmDialog = true }
    }

    //region dialogs
    if (showDownloadDialog) {
        // The download dialog receives the document title, which may be null, together with the
        // caller's download callback, and dismissing it clears the flag.
        DownloadAssociatedDocumentDialog(annotation.associatedDoc?.GetTitle(), onDownloadAnnotationDoc) { showDownloadDialog = false }
    }
    if (showDeleteConfirmDialog) {
        // The confirm button calls deleteAnnotation directly, while the cancel button only clears
        // the flag. Both labels are uppercased with the device's default locale.
        CustomAlertDialog(
            onDismiss = { showDeleteConfirmDialog = false },
            title = { Text(text = stringResource(R.string.delete)) },
            text = { Text(text = stringResource(R.string.annotations_delete_confirm)) },
            onConfirmButton = {
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.ok).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otAccentColor,
                    onButtonClick = deleteAnnotation
                )
            },
            onDismissButton = {
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.cancel).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otDestructiveColor,
                    onButtonClick = {
                        showDeleteConfirmDialog = false
                    }
                )
            }
        )
    }
    //endregion
}

/**
 * This is an IDE preview only. It wraps the header in QuabeVioTheme so that the theme colours and
 * typography resolve without a running app.
 */
@Composable
@Preview
fun AnnotationHeaderItemPreview() {
    QuabeVioTheme {
        // Preview of the header that AnnotationHeaderItem draws for notes.
        AnnotationHeader(AnnotationTypeEnum.NOTES)
    }
}
