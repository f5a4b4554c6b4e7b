/*
 * Renders a titled group of cross references as a wrapping row of small cards; tapping a card
 * reports its item and the card's center in window coordinates. CrossReferenceGroupItem wraps the
 * outer callback once per reference. CrossRefItem stores its position on each layout pass and
 * hands the last stored value to the click. DefaultItem shows a single item as a two-line row
 * whose click carries no position.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme
import core.otRelatedContent.entity.ICrossReferencesGroup
import core.otRelatedContent.items.IRCItem

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun CrossReferenceGroupItem(
    item: ICrossReferencesGroup,
    onClick: (item: IRCItem, pos: Offset) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = item.GetTitle()!!,
                color = QuabeVioTheme.colors.composeBottomBarColors.iconUnselectedColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            // References that are not IRCItem are skipped, and a null reference list leaves the
            // row empty.
            FlowRow(
                content = {
                    item.GetReferences()?.filterIsInstance<IRCItem>()?.forEach {
                        // The lambda captures the current item, so each card reports its own item
                        // together with the tap position.
                        val onClickO: (Offset) -> Unit = { pos ->
                            onClick(it, pos)
                        }

                        CrossRefItem(text = it.GetTitle(), onClick = onClickO)
                    }
                }
            )
        }
    }
}

@Composable
private fun CrossRefItem(
    text: String,
    onClick: (pos: Offset) -> Unit
) {
    // The offset survives recomposition and starts as Unspecified, so a tap before the first
    // placement passes Offset.Unspecified.
    val posInWindow = remember { mutableStateOf(Offset.Unspecified) }
    val shape = RoundedCornerShape(2.dp)
    val color = QuabeVioTheme.colors.otResourceGuideCrossReferenceColor
    // Padding comes before clickable and onGloballyPositioned, so the tap area and the measured
    // bounds exclude the padding.
    Card(
        elevation = 2.dp,
        shape = shape,
        backgroundColor = color,
        modifier = Modifier
            .padding(start = 0.dp, top = 10.dp, end = 8.dp, bottom = 2.dp)
            .clickable { onClick(posInWindow.value) }
            .onGloballyPositioned { coordinates ->
                if (coordinates.isAttached) {
                    val rect = coordinates.boundsInWindow()
                    // Bounds of left 100, top 40, right 180 and bottom 72 give a center of (140,
                    // 56).
                    posInWindow.value = rect.center // center in window coordinates
                }
            }

    ) {
        Text(
            text = text,
            color = Color.White,
            modifier = Modifier.padding(7.dp),
            maxLines = 1
        )
    }
}


@Composable
internal fun DefaultItem(item: IRCItem, onClick: (() -> Unit)) {
    RGItemTwoLinesWithIcon(
        title = item.GetTitle(),
        subtitle = item.GetSubtitle(),
        onClick = onClick
    )
}
