/*
 * Compose building blocks for a subscription screen. The first is an optional centered prompt
 * above a centered, horizontally scrolling row of subscription items. The second is a tappable
 * image loaded from a URL, with a local placeholder. The third is a full-width text section whose
 * background follows the dark or light flag. None of these functions holds state: the caller owns
 * the current selection and gets each choice back through onSelected.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.TapActionImage
import quabevio.melvovio.fragments.subscriptions.data.TextSection
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * The ColumnScope receiver means this must be called inside a Column, so the label and the row
 * stack vertically as that column's children.
 */
@Composable
internal fun ColumnScope.SubscriptionSelection(
    subscriptions: List<Subscription>,
    onSelected: (Subscription) -> Unit,
    selectedSubscription: Subscription,
    labelColor: Color,
    chooseText: String?,
    buttonTextColor: Color,
    selectedTextColor: Color,
    buttonBgColor: Color,
    buttonSelectedBgColor: Color,
    buttonBorderColor: Color
) {
    // A null chooseText emits no label, and the row then sits first in the column.
    chooseText?.let {
        Text(
            text = it,
            color = labelColor,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center
        )
    }
    // Arrangement.Center centers a row that is narrower than the padded width, while a wider row
    // scrolls.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        // Each item is passed the same callback, the current selectedSubscription and all five
        // colors unchanged.
        items(subscriptions) { subscription ->
            SubscriptionItem(
                subscription,
                onSelected,
                selectedSubscription,
                buttonTextColor,
                selectedTextColor,
                buttonBgColor,
                buttonSelectedBgColor,
                buttonBorderColor
            )
        }
    }
}

@Composable
fun TapActionImage(actionImage: TapActionImage, onImageTapped: () -> Unit) {
    // The column is fixed at 80dp wide, while the image below is 120dp tall.
    Column(
        modifier = Modifier
            .width(80.dp)
            .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the image is clickable, not the column's vertical padding. A null
        // contentDescription makes accessibility services skip it.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(actionImage.imageUrl)
                .placeholder(R.drawable.generic_missing_book_cover)// Placeholder while loading
                .build(),
            contentDescription = null,
            modifier = Modifier
                .height(120.dp)
                .clickable(onClick = onImageTapped)
        )
    }
}

@Composable
internal fun TextSection(section: TextSection, isDark: Boolean, bottomSpacing: Dp) {

    // If the color for the chosen mode is null, the background falls back to white, whether isDark
    // is true or false.
    val color = if (isDark) {
        section.backgroundDarkColor?.toColor()
    } else {
        section.backgroundColor?.toColor()
    }

    // The background comes before both paddings, so the side margins and the bottomSpacing gap are
    // painted in the section color too.
    Box(
        modifier = Modifier
            .background(color ?: Color.White)
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = bottomSpacing),
        contentAlignment = Alignment.TopStart

    ) {
        // A null body leaves the box empty, but it still draws its background and bottom spacing.
        // A null alignment renders as Left.
        section.body?.let { body ->
            Body(
                body, isDark,
                body.getAlignment() ?: TextAlign.Left
            )
        }
    }
}
