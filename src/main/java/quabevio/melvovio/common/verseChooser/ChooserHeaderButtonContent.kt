/*
 * Lays out a one-line header row with a title on the left and an optional current value pushed to
 * the right edge, both in the main foreground colour and source sans font.
 */
package quabevio.melvovio.common.verseChooser

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import quabevio.melvovio.common.nonScaledSp
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * When curVal is null the right text is empty, so only the title shows; each text is cut with an
 * ellipsis after one line.
 */
@Composable
fun ChooserHeaderButtonContent(
    title: String,
    modifier: Modifier,
    curVal: String?
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start
    ) {
        // The font size uses nonScaledSp, so the header text does not grow with the user's font
        // scale setting.
        Text(
            text = title,
            modifier = Modifier
                .padding(start = 14.dp, end = 28.dp, top = 10.dp, bottom = 10.dp),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.nonScaledSp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // The weighted spacer takes the free width and pushes the value to the right edge.
        Spacer(modifier = Modifier.weight(1f))

        // End alignment keeps a short value flush right; it has no start padding because the
        // spacer already separates it, and its 14 dp end padding mirrors the title's start
        // padding.
        Text(
            text = curVal ?: "",
            modifier = Modifier
                .padding(start = 0.dp, end = 14.dp, top = 10.dp, bottom = 10.dp),
            textAlign = TextAlign.End,
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.nonScaledSp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
