/*
 * Draws disabled placeholder versions of the note editor's formatting toolbar groups, plus one
 * header dropdown item that reacts to presses. The two grayed-out groups build each group from
 * left, middle and right rounded icon pieces. Every piece has formatting off, an empty click
 * handler and clicking disabled. Optional icons appear only once numIconsAllowed reaches fixed
 * thresholds. The dropdown item owns an interaction source whose pressed state drives animated
 * background and text colors.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.annotation.SuppressLint
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import quabevio.melvovio.themes.QuabeVioTheme

@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
internal fun GrayedOutInlineFormats(totalIcons: Int, numIconsAllowed: Float) {
    // The group always starts with a left-rounded piece, so the row keeps its rounded outer edge
    // however many optional icons follow.
    LeftRoundedCornerFormatIcon(
        icon = QuabeVioTheme.icons.otBoldIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    MiddleFormatIcon(
        icon = QuabeVioTheme.icons.otItalicIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    // Each optional icon needs a larger numIconsAllowed: 7 for underline, 10 for strikethrough, 11
    // for superscript. For example, 10.5 shows bold, italic, underline and strikethrough, but not
    // superscript.
    if (numIconsAllowed >= 7f) MiddleFormatIcon(
        icon = QuabeVioTheme.icons.otUnderlineIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    if (numIconsAllowed >= 10f) MiddleFormatIcon(
        icon = QuabeVioTheme.icons.otStrikethroughIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    if (numIconsAllowed >= 11f) MiddleFormatIcon(
        icon = QuabeVioTheme.icons.otSuperscriptIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    // The right-rounded closing slot shows subscript only when every icon fits. Otherwise it shows
    // the more icon, so the group still ends with a rounded piece. With totalIcons 12 and
    // numIconsAllowed 10.5, the more icon is shown.
    if (numIconsAllowed >= totalIcons) RightRoundedCornerFormatIcon(
        icon = QuabeVioTheme.icons.otSubscriptIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    else RightRoundedCornerFormatIcon(
        icon = QuabeVioTheme.icons.otToolbarMoreIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
}

@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun GrayedOutListIcons(totalIcons: Int, numIconsAllowed: Float) {
    LeftRoundedCornerFormatIcon(
        icon = QuabeVioTheme.icons.otUnorderedListIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    MiddleFormatIcon(
        icon = QuabeVioTheme.icons.otOrderedListIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    RightRoundedCornerFormatIcon(
        icon = QuabeVioTheme.icons.otCheckboxListIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    // The indent and outdent pair is only shown at 9 or more. The spacer sets it apart as a second
    // rounded group after the three list icons.
    if (numIconsAllowed >= 9f) {
        Spacer(modifier = Modifier.width(5.dp))
        LeftRoundedCornerFormatIcon(
            icon = QuabeVioTheme.icons.otIndentIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
        RightRoundedCornerFormatIcon(
            icon = QuabeVioTheme.icons.otOutDentIcon, isFormatOn = false, onClick = {}, buttonClickEnabled = false)
    }
}

@Composable
internal fun HeaderDropdownMenuItem(
    isFormatOn: Boolean,
    onClick: () -> Unit,
    label: String,
    fontSize: TextUnit,
    fontWeight: FontWeight
) {
    // The source is remembered so that the same instance survives recomposition. It is also passed
    // to DropdownMenuItem, which lets collectIsPressedAsState observe the presses that the item
    // itself emits.
    val interactionSource = remember { MutableInteractionSource() }
    val isThemeItemPressed by interactionSource.collectIsPressedAsState()
    val pressedAnimatedBgColor by animateColorAsState(
        targetValue = if (isThemeItemPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otTertiaryBackground, label = "bg_indicator"
    )
    // A press takes priority over isFormatOn. An active header shows accent-colored text, but
    // switches to the on-accent foreground while pressed, so the text stays readable against the
    // accent background set above.
    val pressedAnimatedFgColor by animateColorAsState(targetValue = when {
        isThemeItemPressed -> QuabeVioTheme.colors.otForegroundForAccentBg
        isFormatOn -> QuabeVioTheme.colors.otAccentColor
        else -> QuabeVioTheme.colors.otMainForeground
    }, label = "fgcolor animation")
    DropdownMenuItem(
        text = {
            Text(
                text = label, modifier = Modifier
                    .padding(horizontal = 16.dp), color = pressedAnimatedFgColor, fontSize = fontSize, fontWeight = fontWeight, fontFamily = QuabeVioTheme.typography.sourceSansPro, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
            )
        }, onClick = onClick, modifier = Modifier.background(pressedAnimatedBgColor), interactionSource = interactionSource
    )
}
