/*
 * Draws one header tab of an annotation overview: the uppercased tab label beside a stacked pair
 * of up and down arrows that show the sort direction. First, an invisible copy of the longest
 * label, read from the shared holder, is measured, and the font size it settles on is reported
 * through its callback. That size is kept in remembered state and applied to the visible label, so
 * the label is sized to fit the longest string rather than its own text. The arrow tints depend on
 * whether this tab is the current one and on sortAscending.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.themes.QuabeVioTheme
import kotlin.jvm.internal.Ref

@Suppress("KotlinClassInternalInJava", "KotlinInternalInJava")
internal class TopBarAnnotationTabsLambda(
    private val longestTabString: Ref.ObjectRef<String>,
    private val tab: AnnotationOverviewTabsEnum,
    private val sortAscending: Boolean,
    private val currentTab: AnnotationOverviewTabsEnum,
) {
    @Composable
    operator fun invoke() {
        // Starts at 13.sp, the same size the sizing text asks for, so the first frame uses it
        // until captureResizedFontSize reports a value. Writing this state then recomposes the
        // label at the new size.
        var maxTextSizeCaptured by remember { mutableStateOf(13.sp) }
        // Box places its children on top of each other, so the transparent full-width sizing text
        // is measured against the same width as the visible Row without taking extra space.
        Box(
            modifier = Modifier,
        ) {
            // Invisible sizing text: measures the longest tab label to pick a shared font size
            AutoSizeFontSizeToFitWidth(
                text = longestTabString.element.uppercase(),
                fontSize = 13.sp,
                color = QuabeVioTheme.colors.otTransparent,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.W600,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                captureResizedFontSize = {
                    maxTextSizeCaptured = it
                },
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                // Only the text comes from this tab; the size comes from the longest label. Clip
                // with maxLines = 1 stops the label from wrapping if it still does not fit.
                Text(text = stringResource(id = tab.tabNameResource).uppercase(),
                    color = QuabeVioTheme.colors.otAccentColor,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    fontSize = maxTextSizeCaptured,
                    fontWeight = FontWeight.W600,
                    letterSpacing = 0.sp,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                    )
                // The offsets of +6dp and -6dp pull the two arrows toward each other so they read
                // as one compact indicator.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Lit only for the current tab when sorting descending. For example, with
                    // currentTab == tab and sortAscending = false, this arrow is On and the down
                    // arrow is Off.
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowUp,
                        contentDescription = null,
                        modifier = Modifier
                            .offset(y = 6.dp),
                        tint =
                            if (!sortAscending && currentTab == tab)
                                QuabeVioTheme.colors.otAnnotationSortIndicatorColorOn
                            else
                                QuabeVioTheme.colors.otAnnotationSortIndicatorColorOff,
                    )

                    // Lit only for the current tab when sorting ascending. On any other tab, both
                    // arrows use the Off color whatever sortAscending is.
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                        modifier = Modifier
                            .offset(y = -6.dp),
                        tint =
                            if (sortAscending && currentTab == tab)
                                QuabeVioTheme.colors.otAnnotationSortIndicatorColorOn
                            else
                                QuabeVioTheme.colors.otAnnotationSortIndicatorColorOff,
                    )
                }
            }
        }
    }
}
