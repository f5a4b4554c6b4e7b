/*
 * Draws a single-line, ellipsized verse label, centred vertically in a full-height row. Its colour
 * switches to the locked variant when isLocked is true. The text size is set to cancel the user's
 * font scale, so the label keeps a near-fixed size.
 */
package quabevio.melvovio.fragments.mainToolbar.views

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

class VerseChooserLabel(
    private val isLocked: Boolean,
    private val verseText: String
) {
    @Composable
    operator fun invoke() {
        // Dividing by fontScale/1.1 undoes system scaling. At fontScale 1.1 this gives 12sp, and
        // at 2.2 it gives 6sp, so the rendered size is always 12 × 1.1.
        val fontSize = (12.0 / (LocalDensity.current.fontScale / 1.1)).sp
        // Line height uses the same formula, so a single line stays exactly as tall as the font.
        val lineHeight = (12.0 / (LocalDensity.current.fontScale / 1.1)).sp
        val labelTextColor =
            if (isLocked) QuabeVioTheme.colors.otVerseChooserLabelForegroundLocked else QuabeVioTheme.colors.otVerseChooserLabelForeground
        Row(modifier = Modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
            // With softWrap off and maxLines 1, text wider than the row is cut with an ellipsis
            // rather than making the label taller.
            Text(
                modifier = Modifier
                    .padding(start = 10.dp, end = 10.dp)
                    .wrapContentHeight(Alignment.CenterVertically),
                text = verseText,
                color = labelTextColor,
                fontSize = fontSize,
                lineHeight = lineHeight,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}
