/*
 * Compose building blocks for the annotation editing screens: tappable info rows, a
 * verse-reference row, highlighter swatches and list rows, a single-line text field, a tag strip
 * and several confirmation dialogs. Most rows use the same press-feedback pattern. A remembered
 * MutableInteractionSource is handed to the click modifier and also collected as pressed state,
 * and that state drives animated background and foreground colors toward the accent palette while
 * a finger is down. The composables keep only transient UI state, such as menu and dialog flags
 * and the rename draft. Every edit, delete or navigation is reported upward through callback
 * parameters, and field text is controlled by the caller. Highlighter rows open a dropdown on long
 * press, and its delete entry raises ConfirmDeleteDialog before deleteHighlighter is called.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import quabevio.melvovio.themes.QuabeVioTheme

import core.otBook.location.otVerseLocation

import java.util.Locale

import unnamed.UserTagsTable
import unnamed.Highlighter
import unnamed.HighlightColor

/**
 * Shows a label on the left and a value on the right in a fixed 54dp row. With clickEnabled false
 * (the default) the click modifier is disabled, so no press is emitted, isPressed stays false and
 * the row keeps its resting colors; onClick then never runs.
 */
@Composable
fun BasicInfoSection(label: String, value: String,
                     clickEnabled: Boolean = false, onClick: () -> Unit = {}) {
  // Remembered so the same source survives recomposition; a fresh instance on each pass would lose
  // the pressed state that the color animations read.
  val interactionSource = remember {
    MutableInteractionSource()
  }
  val isPressed by interactionSource.collectIsPressedAsState()

  // Each color animates between two theme values: a press flips the target to the accent pair, and
  // release animates back to the resting pair.
  val bgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otLibraryBackground,
    label = "bgcolor animation"
  )

  val fgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otBlackOrWhiteB3,
    label = "fgcolor animation"
  )

  Row(
    modifier = Modifier.fillMaxWidth()
      .height(54.dp)
      .clickable(interactionSource = interactionSource, indication = LocalIndication.current, enabled = clickEnabled,
                 onClick = onClick)
      .background(bgColor)
      .padding(horizontal = 16.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.SpaceBetween,
  ) {
    // Label and value both use fgColor, so they invert together while pressed.
    Text(text = label, color = fgColor, fontFamily = QuabeVioTheme.typography.sourceSansPro, fontSize = 14.sp)
    Text(text = value, color = fgColor, fontFamily = QuabeVioTheme.typography.sourceSansPro, fontSize = 14.sp)
  }
}

/**
 * Header row of an annotation. When verseLocation is non-null and its book is in 1..199, the left
 * side shows the verse-reference label and the right side shows the location's display string.
 * Otherwise the left side shows the note title when annotationType is 1, the highlight title for
 * any other value, and there is no right text. Unlike the other rows, this one is always clickable
 * and rests on a transparent background.
 */
@Composable
fun BasicVerseReferenceSection(verseLocation: otVerseLocation?, annotationType: Int, onVerseReferenceClicked: () -> Unit) {
  val interactionSource = remember {
    MutableInteractionSource()
  }
  val isPressed by interactionSource.collectIsPressedAsState()

  val bgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otTransparent,
    label = "bgcolor animation"
  )

  val fgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otBlackOrWhiteB3,
    label = "fgcolor animation"
  )

  // Example: annotationType 2 with a null location gives the highlight string on the left and
  // nothing on the right.
  val titleRes = if (annotationType == 1) R.string.note else R.string.highlight
  // The same range test is repeated for rightText, so both sides always agree on which case
  // applies.
  val leftText = if (verseLocation != null && verseLocation.book > 0 && verseLocation.book < 200) {
    stringResource(R.string.annotations_verse_reference)
  } else {
    stringResource(titleRes)
  }
  val rightText = if (verseLocation != null && verseLocation.book > 0 && verseLocation.book < 200) {
    verseLocation.toDisplayString(true).value
  } else {
    null
  }
  Row(
    modifier = Modifier.fillMaxWidth()
      .clickable(interactionSource = interactionSource, indication = LocalIndication.current,
                 onClick = onVerseReferenceClicked)
      .background(bgColor)
      .padding(horizontal = 16.dp, vertical = 10.dp),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Text(text = leftText, color = fgColor, fontFamily = QuabeVioTheme.typography.sourceSansPro, fontSize = 14.sp)
    // Omitted rather than rendered empty, so SpaceBetween leaves leftText alone at the start.
    if (rightText != null) {
      Text(text = rightText, color = fgColor, fontFamily = QuabeVioTheme.typography.sourceSansPro, fontSize = 14.sp)
    }
  }
}

/**
 * Same as BasicInfoSection, but the right slot is any composable instead of text. The icon lambda
 * does not receive fgColor, so it does not change with press state.
 */
@Composable
fun BasicInfoSectionWithIcon(label: String, icon: @Composable () -> Unit,
                             clickEnabled: Boolean = false, onClick: () -> Unit = {}) {
  val interactionSource = remember {
    MutableInteractionSource()
  }
  val isPressed by interactionSource.collectIsPressedAsState()

  val bgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otLibraryBackground,
    label = "bg_indicator"
  )

  val fgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otBlackOrWhiteB3,
    label = "fgcolor animation"
  )

  Row(
    modifier = Modifier.fillMaxWidth()
      .height(54.dp)
      .clickable(interactionSource = interactionSource, indication = LocalIndication.current, enabled = clickEnabled,
                 onClick = onClick)
      .background(bgColor)
      .padding(horizontal = 16.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.SpaceBetween
  ) {
    Text(text = label, color = fgColor, fontFamily = QuabeVioTheme.typography.sourceSansPro, fontSize = 14.sp)
    icon()
  }
}

/**
 * Category row that is always clickable. The literal true is passed positionally as clickEnabled,
 * and a tap calls onChangeCategory.
 */
@Composable
fun CategorySection(category: String, onChangeCategory: () -> Unit) {
  BasicInfoSection(
    label = stringResource(R.string.annotations_category),
    value = category, true, onClick = onChangeCategory
  )
}

@Composable
fun EditLabel(label: String,
              onChangeLabel: (String) -> Unit,
              onCancel: () -> Unit,
              onDoneEditing: () -> Unit = {}) {
  // The draft is seeded from label only once. Because remember has no key, a new label argument
  // does not reset the draft while the dialog stays composed.
  val (newLabel, setNewLabel) = remember {
    mutableStateOf(label)
  }
  // Only the OK button hands the draft to onChangeLabel, and Cancel and dismissal both call
  // onCancel. The keyboard Done action calls onDoneEditing without passing any text.
  CustomAlertDialog(
    onDismiss = onCancel,
    text = {
      AnnotationEditTextField(text = newLabel,
                              onTextChange = setNewLabel,
                              placeholder = stringResource(R.string.annotations_tap_to_edit_title),
                              modifier = Modifier.align(Alignment.CenterHorizontally)
                                .padding(TOP_PADDING_CUSTOM_DIALOG).padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                              onDoneEditing = onDoneEditing)
    },
    onConfirmButton = {
      OTTextOnlyButton(buttonText = stringResource(R.string.ok).uppercase(Locale.getDefault()),
                       textColor = QuabeVioTheme.colors.otAccentColor,
                       onButtonClick = { onChangeLabel(newLabel) })
    },
    onDismissButton = {
      OTTextOnlyButton(buttonText = stringResource(R.string.cancel),
                       textColor = QuabeVioTheme.colors.otDestructiveColor,
                       onButtonClick = onCancel)
    }
  )
}

/**
 * Converts the stored channels with Color(Int, Int, Int), which expects each channel in 0..255 and
 * uses full opacity. A null color falls back to the grayed-out theme color, then the Color
 * overload draws it.
 */
@Composable
fun HighlighterIcon(highlighterColor: HighlightColor?) {
  val color = if (highlighterColor != null) {
    Color(highlighterColor.red.toInt(), highlighterColor.green.toInt(), highlighterColor.blue.toInt())
  } else {
    QuabeVioTheme.colors.otGrayedOutColor
  }

  HighlighterIcon(color)
}

/**
 * A 45dp square with 5dp rounded corners, filled with the given color or with the grayed-out color
 * when null.
 */
@Composable
fun HighlighterIcon(highlighterColor: Color?) {
  Box(
    modifier = Modifier.size(45.dp)
      .clip(RoundedCornerShape(5.dp))
      .background(highlighterColor ?: QuabeVioTheme.colors.otGrayedOutColor)
  )
}

/**
 * Shows the old and new colors side by side in one 45dp swatch. Two 22.5dp halves (22.5 + 22.5 =
 * 45) are aligned to start and end, and the outer clip rounds only the swatch's outer corners,
 * leaving a straight seam in the middle.
 */
@Composable
fun HighlighterIconColorComparison(initialColor: Color, newColor: Color) {
  Box(
    modifier = Modifier
      .size(45.dp)
      .clip(RoundedCornerShape(5.dp))
  ) {
    Box(
      modifier = Modifier
        .width(22.5.dp)
        .height(45.dp)
        .background(initialColor)
        .align(Alignment.CenterStart)
    )
    Box(
      modifier = Modifier
        .width(22.5.dp)
        .height(45.dp)
        .background(newColor)
        .align(Alignment.CenterEnd)
    )
  }
}

/**
 * Row that calls createHighlighter on tap. Text and icon animate separately: the text goes from
 * the main foreground to the on-accent color, and the icon from accent to on-accent, so the plus
 * stays visible against the accent background while pressed.
 */
@Composable
fun AddHighlighterItem(createHighlighter: () -> Unit) {
  val interactionSource = remember {
    MutableInteractionSource()
  }
  val isPressed by interactionSource.collectIsPressedAsState()

  val bgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otLibraryBackground,
    label = "bg_indicator"
  )

  val textColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otMainForeground,
    label = "fgcolor animation"
  )

  val iconColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otAccentColor,
    label = "fgcolor animation"
  )

  Row(
    modifier = Modifier.fillMaxWidth()
      .clickable(interactionSource = interactionSource, indication = LocalIndication.current,
                 onClick = createHighlighter)
      .background(bgColor)
      .padding(vertical = 10.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    // size(60dp) comes before absolutePadding, so the 16dp left inset is taken from inside the
    // 60dp box. That leaves a 44dp-wide glyph area while the row itself starts flush at its edge.
    Icon(imageVector = Icons.Filled.Add, contentDescription = null,
         modifier = Modifier.size(60.dp).absolutePadding(left = 16.dp),
         tint = iconColor)
    Spacer(modifier = Modifier.width(15.dp))
    // Kept to a single ellipsized line so that long text does not wrap and change the row height.
    Text(text = stringResource(R.string.annotations_add_highlighter),
         color = textColor,
         fontFamily = QuabeVioTheme.typography.sourceSansPro,
         fontSize = 20.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
  }
}

/**
 * List row for one highlighter. A tap calls onHighlighterItemClicked, and a long press plays
 * haptic feedback and opens a dropdown with edit and delete. Edit calls editHighlighter at once,
 * while delete only raises a confirmation dialog whose OK calls deleteHighlighter.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HighlighterItem(highlighter: Highlighter, onHighlighterItemClicked: () -> Unit, editHighlighter: () -> Unit, deleteHighlighter: () -> Unit) {
  val haptic = LocalHapticFeedback.current
  // Both flags are local to this row, so each list entry tracks its own menu and dialog, and both
  // reset if the row leaves composition.
  val showDropdownMenu = remember {
    mutableStateOf(false)
  }
  val showConfirmDeleteDialog = remember {
    mutableStateOf(false)
  }

  val interactionSource = remember {
    MutableInteractionSource()
  }
  val isPressed by interactionSource.collectIsPressedAsState()

  val bgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otLibraryBackground,
    label = "bg_indicator"
  )

  val fgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otMainForeground,
    label = "fgcolor animation"
  )

  Row(
    modifier = Modifier.fillMaxWidth()
      .background(bgColor)
      .combinedClickable(
        interactionSource = interactionSource,
        indication = LocalIndication.current,
        onClick = onHighlighterItemClicked,
        onLongClick = {
          haptic.performHapticFeedback(HapticFeedbackType.LongPress)
          showDropdownMenu.value = true
        }
      )
      .padding(vertical = 10.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Spacer(modifier = Modifier.width(16.dp))
    HighlighterIcon(highlighter.color)
    Spacer(modifier = Modifier.width(16.dp))
    // The name is read from the "name" column; a missing value falls back to the localized unknown
    // string.
    Text(text = highlighter.getStringAtColumnNamed("name")?.value ?: stringResource(R.string.unknown),
         color = fgColor,
         fontFamily = QuabeVioTheme.typography.sourceSansPro,
         fontSize = 20.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)

    // Only onDismissRequest clears the menu flag; the delete entry just sets the confirm flag and
    // leaves showDropdownMenu as it is.
    CommonDropdownMenu(expanded = showDropdownMenu.value, onDismissRequest = { showDropdownMenu.value = false }) {
      CommonDropDownMenuItem(stringResource(R.string.edit_highlighter), editHighlighter)
      CommonDropDownMenuItem(stringResource(R.string.delete_highlighter)) {
        showConfirmDeleteDialog.value = true
      }
    }
  }

  // Composed after the Row, driven only by the flag. onDismiss clears the flag, while onConfirm
  // calls deleteHighlighter and leaves the flag set.
  if (showConfirmDeleteDialog.value) {
    ConfirmDeleteDialog(title = stringResource(R.string.confirm_delete),
                        text = stringResource(R.string.annotations_delete_highlighter),
                        onDismiss = { showConfirmDeleteDialog.value = false  }, onConfirm = deleteHighlighter)
  }
}

/**
 * Same row as HighlighterItem, plus a trailing check mark when isSelected. The check has its own
 * animated tint that switches from accent to on-accent during a press.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HighlighterItemWithCheckmark(highlighter: Highlighter, onHighlighterItemClicked: () -> Unit,
                                 editHighlighter: () -> Unit, deleteHighlighter: () -> Unit, isSelected: Boolean) {
  val haptic = LocalHapticFeedback.current
  val showDropdownMenu = remember {
    mutableStateOf(false)
  }
  val showConfirmDeleteDialog = remember {
    mutableStateOf(false)
  }

  val interactionSource = remember {
    MutableInteractionSource()
  }
  val isPressed by interactionSource.collectIsPressedAsState()

  val bgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otLibraryBackground,
    label = "bg_indicator"
  )

  val fgColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otMainForeground,
    label = "fgcolor animation"
  )

  val checkColor by animateColorAsState(
    targetValue = if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otAccentColor,
    label = "fgcolor animation"
  )

  Row(
    modifier = Modifier.fillMaxWidth()
      .background(bgColor)
      .combinedClickable(
        interactionSource = interactionSource,
        indication = LocalIndication.current,
        onClick = onHighlighterItemClicked,
        onLongClick = {
          haptic.performHapticFeedback(HapticFeedbackType.LongPress)
          showDropdownMenu.value = true
        }
      )
      .padding(vertical = 10.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Spacer(modifier = Modifier.width(16.dp))
    HighlighterIcon(highlighter.color)
    Spacer(modifier = Modifier.width(16.dp))
    Text(text = highlighter.getStringAtColumnNamed("name")?.value ?: stringResource(R.string.unknown),
         color = fgColor,
         fontFamily = QuabeVioTheme.typography.sourceSansPro,
         fontSize = 20.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)

    // weight(1f) takes all leftover width, pushing the check to the right edge. The spacer is
    // present even when the row is unselected, so the name does not shift when selection changes.
    Spacer(modifier = Modifier.weight(1f))

    if (isSelected) {
      Icon(imageVector = Icons.Default.Check, contentDescription = null,
           tint = checkColor,
           modifier = Modifier.absolutePadding(right = 16.dp))
    }

    CommonDropdownMenu(expanded = showDropdownMenu.value, onDismissRequest = { showDropdownMenu.value = false }) {
      CommonDropDownMenuItem(stringResource(R.string.edit_highlighter), editHighlighter)
      CommonDropDownMenuItem(stringResource(R.string.delete_highlighter)) {
        showConfirmDeleteDialog.value = true
      }
    }
  }

  if (showConfirmDeleteDialog.value) {
    ConfirmDeleteDialog(title = stringResource(R.string.confirm_delete),
                        text = stringResource(R.string.annotations_delete_highlighter),
                        onDismiss = { showConfirmDeleteDialog.value = false  }, onConfirm = deleteHighlighter)
  }
}

/**
 * Controlled single-line field: it shows the caller's text and reports each edit through
 * onTextChange. The caller must store the new value and pass it back, or typing appears to do
 * nothing.
 */
@Composable
fun AnnotationEditTextField(text: String,
                            onTextChange: (String) -> Unit,
                            placeholder: String,
                            modifier: Modifier = Modifier,
                            onDoneEditing: () -> Unit = {},
                            onStartEditing: () -> Unit = {}) {
  val focusManager = LocalFocusManager.current
  val keyboardController = LocalSoftwareKeyboardController.current

  // Pressing Done clears focus first, which removes the cursor from the field, then calls
  // onDoneEditing. singleLine keeps the input to one line.
  TextField(value = text,
            onValueChange = onTextChange,
            modifier = modifier.background(QuabeVioTheme.colors.otMainBackground)
              .clickable {
                // keyboardController may be null. The safe call then skips showing a keyboard, but
                // onStartEditing still runs.
                keyboardController?.show()
                onStartEditing()
              },
            textStyle = TextStyle(fontSize = 16.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro),
            placeholder = {
              Text(text = placeholder, color = QuabeVioTheme.colors.otBlackOrWhite61, fontSize = 16.sp,
                   fontFamily = QuabeVioTheme.typography.sourceSansPro,
                   overflow = TextOverflow.Ellipsis, maxLines = 1)
            },
            trailingIcon = {
              when (text.isEmpty()) {
                // The clear icon appears only for non-empty text. Tapping it sends an empty string
                // through onTextChange, and once the caller passes that back, the recomposed field
                // hides the icon.
                false -> {
                  Icon(imageVector = Icons.Default.Close, contentDescription = null,
                       modifier = Modifier.padding(16.dp).clickable {
                         onTextChange("")
                       },
                       tint = QuabeVioTheme.colors.otBlackOrWhite8A)
                }
                else -> {}
              }
            },
            keyboardActions = KeyboardActions(onDone = {
              focusManager.clearFocus()
              onDoneEditing()
            }),
            singleLine = true,
            maxLines = 1,
            colors = TextFieldDefaults.textFieldColors(
              textColor = QuabeVioTheme.colors.otBlackOrWhite,
              backgroundColor = QuabeVioTheme.colors.otWhiteOrBlack,
              cursorColor = QuabeVioTheme.colors.otAccentColor,
              focusedIndicatorColor = QuabeVioTheme.colors.otAccentColor,
              unfocusedIndicatorColor = QuabeVioTheme.colors.otAccentColor
            ))
}

/**
 * Tag strip with a fixed Edit tags button followed by one button per tag in a FlowRow, which wraps
 * buttons onto further lines within the width left beside the edit button. An empty tags iterable
 * leaves just the heading and the edit button.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RelatedTagsSection(tags: Iterable<UserTagsTable>,
                       editTags: () -> Unit,
                       showTagOverview: (UserTagsTable) -> Unit) {
  Column(modifier = Modifier.padding(horizontal = 16.dp),
         verticalArrangement = Arrangement.Top,
         horizontalAlignment = Alignment.Start) {
    Text(text = stringResource(R.string.annotations_related_tags),
         color = QuabeVioTheme.colors.otBlackOrWhiteB3,
         fontFamily = QuabeVioTheme.typography.sourceSansPro, fontSize = 14.sp)

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
      TagButton(stringResource(R.string.annotations_edit_tags).uppercase(Locale.getDefault()), editTags,
                QuabeVioTheme.colors.otTertiaryBackground, QuabeVioTheme.colors.otAccentColor)

      FlowRow {
        tags.forEach {
          // A tag without a name gets a button with empty text rather than being skipped.
          val buttonText = it.getStringAtColumnNamed("name")?.value ?: ""
          // The lambda captures this iteration's tag, so each button passes its own row to
          // showTagOverview.
          TagButton(buttonText, { showTagOverview(it) },
                    QuabeVioTheme.colors.otAccentColor, QuabeVioTheme.colors.otWhiteOrBlack)
        }
      }
    }
  }
}

/**
 * Small button with 3dp corners, tight 5dp by 2dp content padding and a 5dp outer margin; its text
 * is a single ellipsized line.
 */
@Composable
private fun TagButton(buttonText: String, onButtonClick: () -> Unit,
                      buttonColor: Color, textColor: Color) {
  val colors = ButtonDefaults.buttonColors(
    backgroundColor = buttonColor
  )

  val shape = RoundedCornerShape(3.dp)

  Button(onClick = onButtonClick,
         modifier = Modifier.padding(5.dp),
         shape = shape,
         colors = colors, contentPadding = PaddingValues(5.dp, 2.dp)) {
    Text(buttonText, modifier = Modifier.align(Alignment.CenterVertically),
         color = textColor,
         fontWeight = FontWeight.SemiBold,
         fontSize = 14.sp, textAlign = TextAlign.Center,
         fontFamily = QuabeVioTheme.typography.sourceSansPro, letterSpacing = 0.sp,
         overflow = TextOverflow.Ellipsis, maxLines = 1)
  }
}

/**
 * Generic OK/Cancel dialog: OK calls onConfirm, while Cancel and the dialog's dismiss both call
 * onDismiss.
 */
@Composable
fun ConfirmDeleteDialog(title: String,
                        text: String,
                        onDismiss: () -> Unit,
                        onConfirm: () -> Unit) {
  CustomAlertDialog(
    onDismiss = onDismiss,
    title = title,
    text = text,
    onConfirmButton = {
      OTTextOnlyButton(buttonText = stringResource(R.string.ok).uppercase(Locale.getDefault()),
                       textColor = QuabeVioTheme.colors.otAccentColor, onButtonClick = onConfirm)
    }, onDismissButton = {
      OTTextOnlyButton(buttonText = stringResource(R.string.cancel),
                       textColor = QuabeVioTheme.colors.otDestructiveColor, onButtonClick = onDismiss)
    }
  )
}

/**
 * Picks the message by annotation count. A count of 1 gives the singular text, and 2 or more gives
 * the plural text with the count filled in (a count of 5 yields the n-annotations string with 5).
 * A count of 0 or any negative value falls to the no-annotations text.
 */
@Composable
fun ConfirmCategoryDelete(category: Category2, onDismiss: () -> Unit, onConfirm: () -> Unit) {
  val message = when (category.annotationCount) {
    1 -> stringResource(R.string.annotations_delete_cat_1_ann)
    in 2..Int.MAX_VALUE -> stringResource(R.string.annotations_delete_cat_n_anns, category.annotationCount)
    else -> stringResource(R.string.annotations_delete_cat_no_ann)
  }
  CustomAlertDialog(
    onDismiss = onDismiss,
    title = stringResource(R.string.confirm_delete),
    text = message,
    onConfirmButton = {
      OTTextOnlyButton(buttonText = stringResource(R.string.ok).uppercase(Locale.getDefault()),
                       textColor = QuabeVioTheme.colors.otAccentColor, onButtonClick = onConfirm)
    }, onDismissButton = {
      OTTextOnlyButton(buttonText = stringResource(R.string.cancel),
                       textColor = QuabeVioTheme.colors.otDestructiveColor, onButtonClick = onDismiss)
    }
  )
}

/**
 * Single-button notice: OK and dismissal both call onDismiss, and there is no cancel button.
 */
@Composable
fun OverMaxCharsForNoteWarning(onDismiss: () -> Unit) {
  val title = stringResource(R.string.note_length_warning_title)
  // The body template receives the literal 48000 as its format argument; String.format without a
  // locale formats it with the default locale.
  val text = String.format(stringResource(R.string.note_length_warning_body), 48000)
  CustomAlertDialog(
    onDismiss = onDismiss,
    title = title,
    text = text,
    onConfirmButton = {
      OTTextOnlyButton(buttonText = stringResource(R.string.ok).uppercase(Locale.getDefault()),
                       textColor = QuabeVioTheme.colors.otAccentColor, onButtonClick = onDismiss)
    }
  )
}
