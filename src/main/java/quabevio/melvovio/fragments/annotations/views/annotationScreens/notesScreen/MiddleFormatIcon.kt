/*
 * Draws one format toolbar button as a rectangular surface holding an icon. The background
 * reflects whether the format is on, while the tint and the click handler both follow
 * buttonClickEnabled.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.themes.QuabeVioTheme

// A format toolbar icon on a rectangular surface, highlighted while its format is on.
@Composable
internal fun MiddleFormatIcon(
    icon: Int,
    isFormatOn: Boolean,
    onClick: () -> Unit,
    buttonClickEnabled: Boolean = true,
) {
    // The background depends only on isFormatOn, so a disabled button whose format is on still
    // shows the accent color.
    val backgroundColor = if (isFormatOn) {
        QuabeVioTheme.colors.otAccentColor
    } else {
        QuabeVioTheme.colors.otFormatIconBackgroundColor
    }

    // With buttonClickEnabled false, taps are ignored, but the button still draws; only the tint
    // shows it is disabled.
    Surface(
        modifier = Modifier.clickable(
            enabled = buttonClickEnabled,
            onClick = onClick,
        ),
        shape = RectangleShape,
        color = backgroundColor
    ) {
        // Half of each padding value goes on both sides, so the surface is the icon size plus the
        // full padding width and height.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier
                .padding(
                    horizontal = formatIconBackgroundPaddingWidth / 2,
                    vertical = formatIconBackgroundPaddingHeight / 2
                )
                .size(
                    width = formatIconSizeWidth,
                    height = formatIconSizeHeight
                ),
            tint = if (buttonClickEnabled) {
                QuabeVioTheme.colors.otFormatIconColor
            } else {
                QuabeVioTheme.colors.otFormatIconDisabledColor
            }
        )
    }
}
