package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.accentColor

/**
 * Halved on each side by the icons, so 11.dp total height becomes 5.5.dp above and 5.5.dp below
 * the glyph.
 */
val formatIconBackgroundPaddingHeight = 11.dp
/**
 * Halved on each side by the icons, so 18.dp total width becomes 9.dp left and 9.dp right of the
 * glyph.
 */
val formatIconBackgroundPaddingWidth = 18.dp

/**
 * At 0.dp the glyph draws nothing and each button is only its padding, 18.dp by 11.dp.
 */
val formatIconSizeWidth = 0.dp
val formatIconSizeHeight = 0.dp
/**
 * At 0.dp the outer corners stay square, so the left and right buttons match the square inner
 * edges.
 */
private val roundedCornerSize = 0.dp

@Composable
private fun LeftRoundedCornerFormatIcon(
    icon: ImageVector,
    isFormatOn: Boolean,
    onClick: () -> Unit,
    buttonClickEnabled: Boolean = true
) {
    val backgroundColor = when {
        isFormatOn -> QuabeVioTheme.accentColor
        else -> QuabeVioTheme.colors.otFormatIconBackgroundColor
    }
    // Only the leading corners round, so this button sits as the left end of a joined pair with
    // its right partner.
    val shape = RoundedCornerShape(
        topStart = roundedCornerSize,
        topEnd = 0.dp,
        bottomEnd = 0.dp,
        bottomStart = roundedCornerSize
    )
    Surface(
        modifier = Modifier.clickable(
            enabled = buttonClickEnabled,
            onClick = onClick
        ),
        shape = shape,
        color = backgroundColor
    ) {
        // The tint follows buttonClickEnabled only; a disabled button that is on still shows the
        // accent background.
        val tint = if (buttonClickEnabled) QuabeVioTheme.colors.otFormatIconColor else
            QuabeVioTheme.colors.otFormatIconDisabledColor
        androidx.compose.material3.Icon(
            imageVector = icon, contentDescription = null, modifier = Modifier.padding(
                horizontal = formatIconBackgroundPaddingWidth / 2,
                vertical = formatIconBackgroundPaddingHeight / 2
            ).size(width = formatIconSizeWidth, height = formatIconSizeHeight), tint = tint
        )
    }
}

@Composable
private fun RightRoundedCornerFormatIcon(icon: ImageVector, isFormatOn : Boolean, onClick: () -> Unit, buttonClickEnabled: Boolean = true) {
    val backgroundColor = when {
        isFormatOn -> QuabeVioTheme.accentColor
        else -> QuabeVioTheme.colors.otFormatIconBackgroundColor
    }
    // Mirror of the left button: only trailing corners round so the two meet flush in the middle.
    val shape = RoundedCornerShape(
        topStart = 0.dp,
        topEnd = roundedCornerSize,
        bottomEnd = roundedCornerSize,
        bottomStart = 0.dp
    )
    Surface(
        modifier = Modifier.clickable(
            enabled = buttonClickEnabled,
            onClick = onClick
        ),
        shape = shape,
        color = backgroundColor
    ) {
        val tint = if (buttonClickEnabled) QuabeVioTheme.colors.otFormatIconColor else
            QuabeVioTheme.colors.otFormatIconDisabledColor
        androidx.compose.material3.Icon(
            imageVector = icon, contentDescription = null,
            modifier = Modifier.padding(horizontal = formatIconBackgroundPaddingWidth / 2,
                vertical = formatIconBackgroundPaddingHeight / 2
            ).size(width = formatIconSizeWidth, height = formatIconSizeHeight), tint = tint
        )
    }
}
