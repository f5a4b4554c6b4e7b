/*
 * Builds Compose controls for text formatting in a notes screen: a dropdown menu row and an icon
 * rounded on its left corners. The row creates one interaction source and hands it to
 * DropdownMenuItem, so pressing the row drives both of its animated colors. The row passes the
 * same onClick to the menu item and to StandaloneFormatIcon. Colors come from QuabeVioTheme.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * This radius is applied only to the top-start and bottom-start corners in
 * LeftRoundedCornerFormatIcon, so the end side stays square.
 */
private val roundedCornerSize = 15.5.dp

@Composable
internal fun FormatIconDropdownMenuItem(
icon: Int,
isFormatOn: Boolean,
onClick: () -> Unit,
label: String
) {

// Remembered so the same source survives recomposition. It is passed to DropdownMenuItem so the
// row's press events reach collectIsPressedAsState.
val interactionSource = remember { MutableInteractionSource() }
val isPressed by interactionSource.collectIsPressedAsState()

val backgroundColor by animateColorAsState(
label = "bg_indicator",
targetValue = run {
// The background depends only on press state, not on whether the format is on.
when (isPressed) {
true -> QuabeVioTheme.colors.otAccentColor
false -> QuabeVioTheme.colors.otTertiaryBackground
}
}
)

// Press state wins: while pressed, the text uses the on-accent foreground. When not pressed, an
// active format shows accent text and an inactive one shows main foreground.
val textColor by animateColorAsState(
label = "fgcolor animation",
targetValue = when (isPressed) {
true -> QuabeVioTheme.colors.otForegroundForAccentBg
false -> if (isFormatOn) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otMainForeground
}
)

DropdownMenuItem(
modifier = Modifier
.background(backgroundColor),
onClick = onClick,
leadingIcon = {
StandaloneFormatIcon(icon, isFormatOn, onClick)
},
interactionSource = interactionSource,
text = {
Text(
modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
text = label,
color = textColor,
maxLines = 1,
fontFamily = QuabeVioTheme.typography.sourceSansPro,
fontSize = 18.sp,
overflow = TextOverflow.Ellipsis
)
}
)
}

@Composable
internal fun LeftRoundedCornerFormatIcon(icon: Int, isFormatOn: Boolean, onClick: () -> Unit, buttonClickEnabled: Boolean = true) {
// The background reflects only isFormatOn. buttonClickEnabled changes just the click handling and
// the icon tint.
val backgroundColor = when (isFormatOn) {
true -> QuabeVioTheme.colors.otAccentColor
else -> QuabeVioTheme.colors.otFormatIconBackgroundColor
}

Surface(
modifier = Modifier.clickable(enabled = buttonClickEnabled, onClick = onClick),
shape = RoundedCornerShape(topStart = roundedCornerSize, bottomStart = roundedCornerSize, topEnd = 0.dp, bottomEnd = 0.dp),
color = backgroundColor
) {
val image = painterResource(icon)

val foregroundColor = when (buttonClickEnabled) {
true -> QuabeVioTheme.colors.otFormatIconColor
else -> QuabeVioTheme.colors.otFormatIconDisabledColor
}

// Each side gets half of each padding value, so the total added width equals
// formatIconBackgroundPaddingWidth, and likewise for height.
Icon(
modifier = Modifier
.padding(
horizontal = formatIconBackgroundPaddingWidth / 2,
vertical = formatIconBackgroundPaddingHeight / 2
)
.size(formatIconSizeWidth, formatIconSizeHeight),
painter = image,
tint = foregroundColor,
contentDescription = null,
)
}
}
