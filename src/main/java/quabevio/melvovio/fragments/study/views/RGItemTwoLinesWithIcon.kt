/*
 * Draws a clickable list row with an optional icon and a title and subtitle on the left, and an
 * optional round count badge on the right. The outer Row pushes the weighted left group and the
 * badge to opposite ends. Tapping anywhere inside the row's padding calls onClick.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
internal fun RGItemTwoLinesWithIcon(
    thumbIcon: (@Composable () -> Unit)? = null,
    title: String? = null,
    subtitle: String? = null,
    showHits:Boolean = false,
    hitCount:Int = 0,
    hitColor:Color = QuabeVioTheme.colors.otAccentColor,
    onClick:() -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(6.dp)
            .clickable { onClick.invoke() },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives this group whatever width the badge leaves free, so long text wraps and
        // then ellipsizes instead of pushing the badge out of the row.
        Row(modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {

            // Both columns share this modifier, so each is centred vertically and indented 6dp.
            // With an icon present, the text starts 6dp to the right of it.
            val modifier1 = Modifier
                .align(Alignment.CenterVertically)
                .padding(start = 6.dp)

            // When thumbIcon is null, no icon column is emitted and the text column starts at the
            // row's left edge.
            thumbIcon?.let { icon ->
                Column(
                    modifier = modifier1,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    icon()
                }
            }

            Column(
                modifier = modifier1,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null or blank title or subtitle produces no Text at all. If both are missing,
                // the text column is empty and takes up no height.
                if(!title.isNullOrBlank()) {
                    Text(title, color = QuabeVioTheme.colors.composeBottomBarColors.iconUnselectedColor, fontSize = 16.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
                }

                if(!subtitle.isNullOrBlank()) {
                    Text(subtitle, color = QuabeVioTheme.colors.otTertiaryForeground, fontSize = 16.sp, overflow = TextOverflow.Ellipsis, softWrap = true, maxLines = 2)
                }
            }

        }

        // The badge depends only on showHits, not on the count. For example, hitCount 0 still
        // shows "0" in a 28dp circle.
        if(showHits) {
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(hitColor)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = hitCount.toString(),
                    color = Color.White,
                    maxLines = 1
                )
            }
        }


    }
}
