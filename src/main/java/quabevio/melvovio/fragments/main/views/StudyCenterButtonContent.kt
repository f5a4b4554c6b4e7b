/*
 * Draws the study center button's label followed by a left-chevron icon in one row, with both
 * tinted by one of two theme colors chosen from isLocked. The instance is built with the lock flag
 * and then called as a composable function through invoke.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

class StudyCenterButtonContent(
    private val isLocked: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The lock flag alone picks the color: locked switches to the locked label color,
        // otherwise the plain verse chooser foreground is used.
        val textColor =
            if (isLocked) QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked else QuabeVioTheme.colors.otVerseChooserForeground

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.open_study_center),
                color = textColor
            )

            // Uses the same rule as the text color, so the label and the chevron always share one
            // tint.
            val iconColor =
                if (isLocked) QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked else QuabeVioTheme.colors.otVerseChooserForeground

            Icon(
                painter = painterResource(QuabeVioTheme.icons.otChevronLeft),
                contentDescription = stringResource(R.string.open_study_center),
                tint = iconColor
            )
        }
    }
}
