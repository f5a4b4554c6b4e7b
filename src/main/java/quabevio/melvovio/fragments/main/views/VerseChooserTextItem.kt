/*
 * Renders one verse label as a single ellipsized line, centered vertically in the full available
 * height. Its font size cancels the user's font scale, and its color depends on the lock state.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme

class VerseChooserTextItem(
    private val isLocked: Boolean,
    private val verseText: String,
) {
    @Composable
    operator fun invoke() {
        // Divides out the system font scale so the label keeps roughly the same rendered size
        val fontSize = 12.0 / (LocalDensity.current.fontScale / 1.1)

        // Uses the same formula as the font size, so line height always equals it. At fontScale
        // 1.0 both are 13.2 sp, at 1.1 both are 12 sp, and at 1.3 about 10.15 sp. In each case,
        // multiplying by the scale gives 13.2.
        val lineHeight = 12.0 / (LocalDensity.current.fontScale / 1.1)

        // When unlocked, the text uses the label foreground rather than the plain foreground used
        // by the study center button.
        val color =
            if (isLocked) QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked else QuabeVioTheme.colors.otVerseChooserLabelForeground

        Row(
            modifier = Modifier
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With no soft wrap and a one-line limit, a verse wider than the row minus the 10 dp
            // side padding is cut with an ellipsis instead of growing taller.
            Text(
                text = verseText,
                modifier = Modifier
                    .padding(start = 10.dp, end = 10.dp)
                    .wrapContentHeight(align = Alignment.CenterVertically),
                color = color,
                fontSize = fontSize.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                lineHeight = lineHeight.sp,
            )
        }
    }
}
