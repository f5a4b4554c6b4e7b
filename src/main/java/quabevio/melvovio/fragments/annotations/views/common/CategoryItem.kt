/*
 * Draws one category entry of an annotations list as a Compose row, with a dropdown menu and a
 * delete-confirmation dialog. One remembered interaction source is shared by the click modifier
 * and the pressed-state reader, so a press drives the four animated colors. A tap logs analytics
 * and then calls navigateToCategory. A long press logs analytics, vibrates and sets the dropdown
 * flag. Choosing Delete in that menu only raises a second flag, which shows ConfirmCategoryDelete;
 * deleteCategory is handed on to that dialog.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.LocalIndication
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationTypeStringConverter
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.repo.AnnotationsUtil
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.analytics.AnalyticsParam
import androidx.compose.foundation.ExperimentalFoundationApi

// A category row with press-animated colors; a long press opens a menu to edit, move or delete the category.
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CategoryItem(
    annotationTypeEnum: AnnotationTypeEnum,
    category: Category2,
    containingWindowEnum: ContainingWindowEnum,
    currentLevel: Int,
    navigateToCategory: () -> Unit,
    editCategory: () -> Unit,
    moveCategory: () -> Unit,
    deleteCategory: () -> Unit,
    inEditMode: Boolean
) {
    //region VARIABLES
    val hapticFeedback = LocalHapticFeedback.current
    // Only the long-press handler sets this to true, and only the menu's onDismissRequest sets it
    // back to false; the edit and move callbacks are passed straight through and do not reset it
    // here.
    val showDropdown = remember { mutableStateOf(false) }
    // The Delete menu item flips this flag, and the dialog's dismiss callback clears it.
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    // It is remembered so the same instance survives recomposition; combinedClickable emits press
    // interactions into it, and the next line reads them back.
    val interactionSource = remember { MutableInteractionSource() }
    // It is true while a press is in progress; each change recomposes and retargets the four color
    // animations below.
    val isPressed by interactionSource.collectIsPressedAsState()
    // While pressed, the row swaps to an accent background, and the icon and both text lines
    // switch to the foreground color for the accent so they stay readable against it. Release animates
    // everything back.
    val bgColor by animateColorAsState(
        targetValue = if (isPressed) {
            QuabeVioTheme.colors.otAccentColor
        } else {
            QuabeVioTheme.colors.otLibraryBackground
        },
        label = "bg_indicator"
    )
    // At rest the icon takes the accent color, the same color the background takes when pressed,
    // so the icon and background effectively swap on press.
    val iconColor by animateColorAsState(
        targetValue = if (isPressed) {
            QuabeVioTheme.colors.otForegroundForAccentBg
        } else {
            QuabeVioTheme.colors.otAccentColor
        },
        label = "icon_indicator"
    )
    // It is used for the category name, the first text line.
    val fgColor : Color by animateColorAsState(
        targetValue = if (isPressed) {
            QuabeVioTheme.colors.otForegroundForAccentBg
        } else {
            QuabeVioTheme.colors.otMainForeground
        },
        label = "fgcolor animation"
    )
    // It is used for the second, smaller line with the counts; at rest it uses the tertiary
    // foreground rather than the main one.
    val fgColor2 : Color by animateColorAsState(
        targetValue = if (isPressed) {
            QuabeVioTheme.colors.otForegroundForAccentBg
        } else {
            QuabeVioTheme.colors.otTertiaryForeground
        },
        label = "fgcolor animation"
    )
    //endregion

    //region FUNCTIONS
    val indication = LocalIndication.current
    // The annotation type's core enum int is widened to Long and used as the key into the
    // converter's string map; any type missing from the map is logged as "unknown". Logging,
    // haptic feedback and opening the menu happen in that order on each long press.
    val onLongClick = {
        // ----- analytics
        val ateString = if(AnnotationTypeStringConverter.annotationStrings.containsKey(annotationTypeEnum.coreEnumInt.toLong()))
        {
            val a = AnnotationTypeStringConverter.annotationStrings[annotationTypeEnum.coreEnumInt.toLong()]
            a
        }
        else
        {
            "unknown"
        }
        AnalyticsDelegate.logEvent(
            "annotations_list",
            "long_press_annotation_category",
            AnalyticsParam("annotation_type", ateString)
        )
        // ---- end analytics

        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
        showDropdown.value = true
    }
    // It uses the same type-name lookup as the long press. The tap event is always logged before
    // navigation, so the event is recorded even if navigateToCategory changes screens.
    val click = {
        // ----- analytics
        val ateString = if(AnnotationTypeStringConverter.annotationStrings.containsKey(annotationTypeEnum.coreEnumInt.toLong()))
        {
            val a = AnnotationTypeStringConverter.annotationStrings[annotationTypeEnum.coreEnumInt.toLong()]
            a
        }
        else
        {
            "unknown"
        }
        AnalyticsDelegate.logEvent(
            "annotations_list",
            "tap_category",
            AnalyticsParam("annotation_type", ateString)
        )
        if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
            // This second event is sent only when the row sits in the split window, with
            // currentLevel recording how deep the drill-in goes.
            AnalyticsDelegate.logEvent(
                "study_center",
                "drill_in",
                AnalyticsParam("tab", "notes"),
                AnalyticsParam("type", "notes_category"),
                AnalyticsParam("level", currentLevel)
            )

        }
        // ----- end analytics
        navigateToCategory()
    }
    // In edit mode, combinedClickable is disabled, so neither the tap handler nor the long-press
    // handler can run.
    val canClick = !inEditMode
    //endregion

    //region UI
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .combinedClickable(
                enabled = canClick,
                interactionSource = interactionSource,
                indication = indication,
                onClick = click,
                onLongClick = onLongClick
            )
            .background(bgColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ----- ICON
        Icon(
            modifier = Modifier.absolutePadding(left = 16.dp),
            painter = painterResource(QuabeVioTheme.icons.otAnnotationCategoryIcon),
            contentDescription = category.otCategory.getStringAtColumnNamed("name").value,
            tint = iconColor
        )
        // The icon already has 16dp of left padding, and this gap separates it from the text
        // column.
        Spacer(
            Modifier
                .width(20.dp)
        )
        // ----- NAME + SUBCATEGORY COUNT + ANNOTATION COUNT
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ---- NAME
            Text(
                text = category.otCategory.getStringAtColumnNamed("name").value!!,
                color = fgColor,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // ---- SUBCATEGORY COUNT
            val subCat = if(category.subCategoryCount == 1) stringResource(R.string.annotations_XdX_subcategory, category.subCategoryCount) + ", " else  if(category.subCategoryCount > 1) stringResource(R.string.annotations_XdX_subcategories, category.subCategoryCount) + ", " else ""
            // ---- ANNOTATION COUNT
            val annotation2 = stringResource(AnnotationsUtil.getSecondLineAnnotationTypeStringResource(annotationTypeEnum, category))
            // The second line joins the subcategory fragment, the annotation count, a space and
            // the type label. For example, with 2 subcategories and 5 annotations it is the plural
            // subcategory string, then ", ", then "5 ", then the label. With 1 subcategory the
            // singular resource is used instead. With 0, or any count below 1, the prefix is empty
            // and the line starts with the count.
            Text(
                text = subCat + category.annotationCount + " " + annotation2,
                color = fgColor2,
                fontSize = 12.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
    // The menu is placed after the Row and is visible only while showDropdown is true.
    CommonDropdownMenu(
        expanded = showDropdown.value,
        onDismissRequest = {
            showDropdown.value = false
        },
        modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground)
    ) {
        // The caller's callback is called directly, with no confirmation step.
        CommonDropDownMenuItem(itemName = stringResource(R.string.edit_category), onClick = editCategory)
        // This also calls the caller's callback directly.
        CommonDropDownMenuItem(itemName = stringResource(R.string.annotations_move), onClick = moveCategory)
        // Delete does not call deleteCategory itself; it only toggles the confirmation flag, so
        // the deletion is left to the dialog.
        CommonDropDownMenuItem(itemName = stringResource(R.string.delete), onClick = {
            showDeleteConfirmDialog.value = !showDeleteConfirmDialog.value
        })
    }
    // The dialog is composed only while the flag is set, so clearing the flag removes it.
    if (showDeleteConfirmDialog.value) {
        // The dialog receives the category, a dismiss lambda that clears the flag, and the
        // caller's deleteCategory callback.
        ConfirmCategoryDelete(category, { showDeleteConfirmDialog.value = false }, deleteCategory)
    }
    //endregion
}
