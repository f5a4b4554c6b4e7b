/*
 * Renders a related-products section: a heading, then a padded column with one clickable row per
 * RelatedProduct, each followed by spacing and a divider. RelatedProductsView reads the `.value`
 * of each product's subtitle, availability and price holders and passes plain values down to the
 * private row composable. The row lays out the cover image, a title and subtitle column, and a
 * price column. The strikeout decision is made once per item from list and our price, so the price
 * composable only chooses whether to draw the struck-out text.
 */
package quabevio.melvovio.store.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.store.data.RelatedProduct
import quabevio.melvovio.store.data.StoreImageEnum
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.store.views.common.StoreImageServerUrl
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * A row of cover image, text column and price column; the whole row is the click target and
 * invokes onClick.
 */
@Composable
private fun RelatedProduct(
    title: String,
    subtitle: String?,
    coverImageUrl: String,
    isAvailable: Boolean,
    price: String?,
    showStrikeoutPrice: Boolean,
    strikeoutPrice: String?,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier.clickable(onClick = onClick)
    ) {
        // The Box exists so the image can use the Row scope's align for vertical centering.
        Box(modifier = Modifier.align(Alignment.CenterVertically)) {
            StoreImageServerUrl(coverImageUrl, StoreImageEnum.LIST)
        }

        Spacer(Modifier.width(8.dp))

        // weight(1f) gives this column all width left after the image, spacer and price, which
        // keeps the price at the right edge. Long titles wrap inside that width.
        Column(
            modifier = Modifier.align(Alignment.CenterVertically).weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            RelatedProductTitle(title)

            // A null subtitle emits nothing, so title-only rows are shorter.
            subtitle?.let {
                RelatedProductSubtitle(subtitle)
            }
        }

        RelatedProductPrice(
            isAvailable,
            price,
            showStrikeoutPrice,
            strikeoutPrice,
            modifier = Modifier.align(Alignment.CenterVertically).padding(horizontal = 4.dp)
        )
    }
}

@Composable
private fun RelatedProductPrice(
    isAvailable: Boolean,
    price: String?,
    showStrikeoutPrice: Boolean,
    strikeoutPrice: String?,
    modifier: Modifier
) {
    // Nothing is drawn unless the item is available, the price is non-null and the price differs
    // from the localized library_item_buy string. If ourPrice equals that label's text, the price
    // column stays empty.
    if (isAvailable && price != null && price != stringResource(R.string.library_item_buy)) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = price,
                color = QuabeVioTheme.colors.otBlackOrWhite,
                fontSize = 15.sp,
                fontWeight = FontWeight.W600,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )

            if (showStrikeoutPrice) {
                // The spacer sits inside let, so no 4dp gap is left when strikeoutPrice is null
                // even if showStrikeoutPrice is true.
                strikeoutPrice?.let {
                    Spacer(Modifier.height(4.dp))

                    Text(
                        text = it,
                        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W600,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        textDecoration = TextDecoration.LineThrough,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

@Composable
private fun RelatedProductSubtitle(subtitle: String) {
    Text(
        text = subtitle,
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 13.sp,
        fontWeight = FontWeight.W400,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
    )
}

@Composable
private fun RelatedProductTitle(title: String) {
    Text(
        text = title,
        color = QuabeVioTheme.colors.otStyledBackground,
        fontSize = 16.sp,
        fontWeight = FontWeight.W600,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}

@Composable
private fun RelatedProductsSectionText() {
    Text(
        text = stringResource(R.string.store_related_products),
        color = QuabeVioTheme.colors.otBlackOrWhite8A,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}

@Composable
fun RelatedProductsView(
    relatedProducts: List<RelatedProduct>,
    onRelatedProductClicked: (RelatedProduct) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        RelatedProductsSectionText()

        Spacer(Modifier.height(12.dp))

        Column(
            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The index check puts a 4dp gap only between items, never above the first. With three
            // products, two leading gaps are added, while every item, the last included, still
            // gets the trailing spacer and divider.
            for ((index, relatedProduct) in relatedProducts.withIndex()) {
                if (index != 0) {
                    Spacer(Modifier.height(4.dp))
                }

                RelatedProduct(
                    relatedProduct.title,
                    relatedProduct.subtitle.value,
                    relatedProduct.coverImageUrl,
                    relatedProduct.isAvailable.value,
                    relatedProduct.ourPrice.value,
                    StoreUtils.showStrikeoutPrice(
                        relatedProduct.listPrice.value,
                        relatedProduct.ourPrice.value
                    ),
                    relatedProduct.listPrice.value,
                    { onRelatedProductClicked(relatedProduct) }
                )

                Spacer(Modifier.height(4.dp))

                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = QuabeVioTheme.colors.otDrawerDivider
                )
            }
        }
    }
}
