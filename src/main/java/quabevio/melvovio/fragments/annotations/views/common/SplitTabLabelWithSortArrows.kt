/*
 * Draws a tab header with the tab's name in upper case on the left and a stacked pair of up and
 * down arrows on the right that show the sort state. An arrow lights only on the tab equal to
 * currentTab, so every other tab shows both arrows in the off color. On the current tab, the up
 * arrow lights when sortAscending is false and the down arrow lights when it is true.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun SplitTabLabelWithSortArrows(
    tab: AnnotationOverviewTabsEnum,
    sortAscending: Boolean,
    currentTab: AnnotationOverviewTabsEnum
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // Weight 1 gives the label all the width the arrow column leaves free, so a long name is
        // cut to one line with an ellipsis rather than squeezing the arrows.
        Text(
            text = stringResource(tab.tabNameResource).uppercase(),
            modifier = Modifier.weight(1.0f),
            color = QuabeVioTheme.colors.otAccentColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.W600,
            letterSpacing = 0.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The 4dp offsets move the arrows toward each other to read as one indicator; offset
        // leaves the measured size of each 18dp icon unchanged.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // With a null contentDescription, the arrow is skipped by accessibility services.
            // Example: on the current tab with sortAscending false, this arrow is on and the down
            // arrow is off.
            Icon(
                imageVector = Icons.Default.KeyboardArrowUp,
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .offset(y = 4.dp),
                tint = if (!sortAscending && currentTab == tab) {
                    QuabeVioTheme.colors.otAnnotationSortIndicatorColorOn
                } else {
                    QuabeVioTheme.colors.otAnnotationSortIndicatorColorOff
                }
            )
            // This mirrors the up arrow and lights only on the current tab with sortAscending
            // true, so at most one arrow is ever lit.
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .offset(y = -4.dp),
                tint = if (sortAscending && currentTab == tab) {
                    QuabeVioTheme.colors.otAnnotationSortIndicatorColorOn
                } else {
                    QuabeVioTheme.colors.otAnnotationSortIndicatorColorOff
                }
            )
        }
    }
}
