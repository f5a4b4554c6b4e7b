/*
 * Draws a single-line header row for a chooser button, with the title on the left and the current
 * value, if there is one, pushed to the right edge. The instance holds the title, modifier and
 * value, and calling it as a composable lays them out.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import quabevio.melvovio.common.nonScaledSp
import quabevio.melvovio.themes.QuabeVioTheme

internal class ChooserHeaderButtonContent(private val title : String, private val modifier : Modifier, private val curVal : String?) {
    @Composable
    operator fun invoke() {
        // The caller's modifier goes on the Row itself, so size, clicks and background come from
        // outside.
        Row(modifier = modifier, horizontalArrangement = Arrangement.Start,verticalAlignment = Alignment.Top) {
            // The 28dp end padding keeps a gap between the title and the value text.
            Text(
                title,
                modifier = Modifier.padding(PaddingValues(start = 14.dp, top = 10.dp, end = 28.dp, bottom = 10.dp)),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 16.nonScaledSp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Inside a Row, weight(1f) gives this spacer all the width left over, so the value
            // text ends up at the right end.
            Spacer(modifier = Modifier.weight(1f))
            // A null value becomes empty text, so only the title shows, but the value's padding
            // still takes space.
            Text(curVal
                ?: "", modifier = Modifier.padding(PaddingValues(start = 0.dp, top = 10.dp, end = 14.dp, bottom = 10.dp)), color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 16.nonScaledSp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
