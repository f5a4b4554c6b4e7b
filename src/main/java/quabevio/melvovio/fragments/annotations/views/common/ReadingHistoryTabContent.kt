/*
 * Draws one uppercase reading-history tab label whose font size comes from an invisible measuring
 * pass over longestTabString rather than from the label itself. The transparent measuring text
 * reports a size through captureResizedFontSize, which is stored in textSize. That state change
 * recomposes the visible Text at the new size. Tabs given the same longest string can therefore
 * end up at one shared size.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryTabsEnum
import quabevio.melvovio.themes.QuabeVioTheme

import kotlin.jvm.internal.Ref

@Composable
internal fun ReadingHistoryTabContent(
    longestTabString: Ref.ObjectRef<String>,
    tab: ReadingHistoryTabsEnum,
) {
    // Starts at the measuring pass's 13.sp, so the first frame draws at that size until the
    // callback reports one; being remembered state, each assignment triggers recomposition.
    var textSize by remember { mutableStateOf(13.sp) }

    // Read once per composition; changing element later does not recompose, since an ObjectRef is
    // not observed state.
    val hiddenText = longestTabString.element.uppercase()

    // A Box overlays its children, so the measuring text takes width without pushing the visible
    // row down.
    Box(
        contentAlignment = Alignment.TopStart
    ) {

        // 1. Measuring text (INVISIBLE)
        AutoSizeFontSizeToFitWidth(
            text = hiddenText,
            fontSize = 13.sp,
            color = QuabeVioTheme.colors.otTransparent,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            modifier = Modifier.fillMaxWidth(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.sp,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            captureResizedFontSize = { finalSize -> textSize = finalSize }
        )

        // 2. Visible text (SCALED)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With maxLines 1 and Clip, a label wider than the measured string is cut off rather
            // than wrapped.
            Text(
                text = stringResource(id = tab.tabNameResource).uppercase(),
                modifier = Modifier.fillMaxWidth(),
                color = QuabeVioTheme.colors.otAccentColor,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                fontSize = textSize,
                fontWeight = FontWeight.W600,
                letterSpacing = 0.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Clip,
                maxLines = 1,
            )
        }
    }
}
