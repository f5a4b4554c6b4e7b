/*
 * Shows the open_study_center string followed by a chevron icon in a row. Both are tinted with the
 * locked colour when isLocked is true, and with the verse chooser foreground otherwise.
 */
package quabevio.melvovio.fragments.mainToolbar.views

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

class VerseChooserStudyCenterContent(
    private val isLocked: Boolean
) {
    @Composable
    operator fun invoke() {
        Row {
            val text = stringResource(R.string.open_study_center)
            Text(
                text = text,
                color = if (isLocked) {
                    QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked
                } else {
                    QuabeVioTheme.colors.otVerseChooserForeground
                }
            )
            // The icon reuses the label's string as its content description, so accessibility
            // services announce the same text.
            Icon(
                painter = painterResource(QuabeVioTheme.icons.otChevronLeft),
                contentDescription = stringResource(R.string.open_study_center),
                tint = if (isLocked) {
                    QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked
                } else {
                    QuabeVioTheme.colors.otVerseChooserForeground
                }
            )
        }
    }
}
