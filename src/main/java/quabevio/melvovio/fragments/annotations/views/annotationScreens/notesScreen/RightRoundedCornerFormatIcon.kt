/*
 * Draws two toggle-style format icon buttons that share one sizing and colouring scheme and differ
 * only in corner shape. Each picks its background from isFormatOn and its icon tint from
 * buttonClickEnabled, so an active format can still be drawn as disabled. Clicks go straight to
 * the caller's onClick and are ignored while buttonClickEnabled is false.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Shared corner radius: the right-rounded variant applies it to its two end corners only, the
 * standalone variant to all four.
 */
private val roundedCornerSize = 8.dp
@Composable
internal fun RightRoundedCornerFormatIcon(
    @DrawableRes icon: Int,
    isFormatOn: Boolean,
    onClick: () -> Unit,
    buttonClickEnabled: Boolean = true,
) {
    // The accent colour marks an active format; otherwise the neutral format-icon background is
    // shown.
    val backgroundColor = when (isFormatOn) {
        true -> QuabeVioTheme.colors.otAccentColor
        false -> QuabeVioTheme.colors.otFormatIconBackgroundColor
    }
    // Start corners are 0dp, so only the end side is rounded; these corners follow layout
    // direction, so in a right-to-left layout the rounding moves to the left.
    Surface(
        modifier = Modifier
            .clickable(enabled = buttonClickEnabled, onClick = onClick),
        shape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = roundedCornerSize,
            bottomEnd = roundedCornerSize,
            bottomStart = 0.dp),
        color = backgroundColor,
        border = null
    ) {
        // The tint depends only on buttonClickEnabled, never on isFormatOn.
        val tint = if (buttonClickEnabled)
            QuabeVioTheme.colors.otFormatIconColor else QuabeVioTheme.colors.otFormatIconDisabledColor
        // Putting half of each padding constant on both sides grows the background by the full
        // constant on each axis around the fixed-size icon.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier
                .padding(
                    horizontal = formatIconBackgroundPaddingWidth / 2,
                    vertical = formatIconBackgroundPaddingHeight / 2,
                )
                .size(width = formatIconSizeWidth, height = formatIconSizeHeight),
            tint = tint
        )
    }
}

/**
 * Behaves like RightRoundedCornerFormatIcon except that all four corners are rounded.
 */
@Composable
internal fun StandaloneFormatIcon(
    @DrawableRes icon: Int,
    isFormatOn: Boolean,
    onClick: () -> Unit,
    buttonClickEnabled: Boolean = true,
) {
    val backgroundColor = when (isFormatOn) {
        true -> QuabeVioTheme.colors.otAccentColor
        false -> QuabeVioTheme.colors.otFormatIconBackgroundColor
    }
    Surface(
        modifier = Modifier
            .clickable(enabled = buttonClickEnabled, onClick = onClick),
        shape = RoundedCornerShape(roundedCornerSize),
        color = backgroundColor,
        border = null
    ) {
        val tint = if (buttonClickEnabled)
            QuabeVioTheme.colors.otFormatIconColor else QuabeVioTheme.colors.otFormatIconDisabledColor
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier
                .padding(
                    horizontal = formatIconBackgroundPaddingWidth / 2,
                    vertical = formatIconBackgroundPaddingHeight / 2,
                )
                .size(width = formatIconSizeWidth, height = formatIconSizeHeight),
            tint = tint
        )
    }
}
