/*
 * Draws one library tab's label in upper case at a font size measured from a different string. An
 * invisible, full-width copy of the longest tab label reports a font size through a callback into
 * remembered state, and the visible label reads that state. Labels built with the same longest
 * string can therefore share one size.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

/**
 * Upper-case label of a library top bar tab. Its font size is taken from an invisible
 * text that sizes the longest tab label to the available width.
 */
internal class LibraryTopBarTabLabel(
    private val longestTabString: String,
    private val tab: LibraryMainScreenRoutes
) {

    @Composable
    fun Content() {
        // Starts at 13.sp, the measuring text's starting size, so the label draws at 13.sp until
        // the callback reports. Writing this state recomposes the label at the new size, for
        // example 11.sp.
        val resizedText = remember { mutableStateOf(13.sp) }
        val style = QuabeVioTheme.typography
        val fontWeight = FontWeight.W600
        val transparent = MelvoVioCustomColors.OT_TRANSPARENT

        // The measuring text uses the same case, weight, family and letter spacing as the visible
        // label, so the size it reports applies to it.
        Box {
            // Transparent text, only used to find the font size that fits the longest label
            AutoSizeFontSizeToFitWidth(
                    text = longestTabString.uppercase(),
                    fontSize = 13.sp,
                    color = transparent,
                    fontFamily = style.sourceSansPro,
                    modifier = Modifier.fillMaxWidth(),
                    fontWeight = fontWeight,
                    letterSpacing = 0.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                    captureResizedFontSize = remember {
                        { fontSize: TextUnit ->
                            resizedText.value = fontSize
                        }
                    }
            )

            // Centred over the Box, which is as wide as the full-width measuring text. With one
            // line and Clip, text that still does not fit is cut rather than wrapped.
            Text(
                    text = stringResource(id = tab.screenName).uppercase(),
                    modifier = Modifier.align(Alignment.Center),
                    fontWeight = FontWeight.W600,
                    fontFamily = style.sourceSansPro,
                    color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                    letterSpacing = 0.sp,
                    fontSize = resizedText.value,
                    overflow = TextOverflow.Clip,
                    maxLines = 1
            )
        }
    }
}
