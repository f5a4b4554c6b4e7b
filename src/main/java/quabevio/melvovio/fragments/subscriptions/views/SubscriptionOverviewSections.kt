/*
 * Renders two kinds of subscription section as Compose UI. The product slider sits between two
 * vertical shadows and holds a horizontally scrolling row of product and tap-action images. Each
 * image is wired to a tap callback. The promotional section stacks an optional heading, body and
 * image in a centered column. Both sections pick a dark or light color field from isDark and use a
 * fixed fallback when the chosen field or its conversion is null.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import quabevio.melvovio.common.CustomVerticalShadow
import quabevio.melvovio.fragments.subscriptions.data.ProductImage
import quabevio.melvovio.fragments.subscriptions.data.ProductSliderSection
import quabevio.melvovio.fragments.subscriptions.data.PromotionalImageSection
import quabevio.melvovio.fragments.subscriptions.data.TapActionImage
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import quabevio.melvovio.themes.colorData.toColor

@Composable
internal fun ProductSliderSection(section: ProductSliderSection, isDark: Boolean, onProductTapped: (Long) -> Unit, onImageTapped: (String) -> Unit) {
    // The fallback does not try the light color, so a dark theme with no backgroundDarkColor gets
    // the fixed color even if backgroundColor is set.
    val backgroundColor = if (isDark) {
        section.backgroundDarkColor?.toColor()
    } else {
        section.backgroundColor?.toColor()
    } ?: Color(0xFFF3F3F3)

    Surface(color = backgroundColor) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val shadowTop = MelvoVioCustomColors.OT_BLACK_1_24
            // The top shadow passes its colors in the reverse order of the bottom call, so the two
            // shadows mirror each other around the row.
            CustomVerticalShadow(shadowTop, backgroundColor)
            val scrollState = rememberScrollState()
            // The effect is keyed on section.products, so a changed product list restarts it. It
            // then runs ProductSliderScrollToStart on the same scrollState that the Row below
            // scrolls with.
            LaunchedEffect(section.products) {
                ProductSliderScrollToStart(scrollState).run()
            }
            // Padding comes after horizontalScroll, so the 24dp insets belong to the scrolled
            // content and move with it.
            Row(modifier = Modifier
                .horizontalScroll(scrollState)
                .padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                section.brandLogoURL?.let { brandLogoUrl ->
                    BrandLogoImage(brandLogoUrl)
                }
                // This spacer is emitted even when there is no brand logo.
                Spacer(modifier = Modifier.width(10.dp))
                // Text color falls back to black when the chosen text color field is null.
                section.products?.forEachIndexed { index, sliderImage ->
                    val textColor = if (isDark) {
                        section.textDarkColor?.toColor()
                    } else {
                        section.textColor?.toColor()
                    } ?: Color.Black
                    // Items of any other type render nothing.
                    when (sliderImage) {
                        is ProductImage -> {
                            ProductImage(sliderImage, textColor, ProductImageTapAction(sliderImage, onProductTapped))
                            // Indexes count every item in the list. With three ProductImage items,
                            // two spacers are added. TapActionImage items never get a trailing
                            // spacer.
                            if (index != section.products.lastIndex) {
                                Spacer(modifier = Modifier.width(10.dp))
                            }
                        }
                        is TapActionImage -> {
                            TapActionImage(sliderImage, ImageTapAction(onImageTapped, sliderImage))
                        }
                        else -> {}
                    }
                }
            }
            val shadowBottom = MelvoVioCustomColors.OT_BLACK_1_24
            CustomVerticalShadow(backgroundColor, shadowBottom)
        }
    }
}

@Composable
internal fun PromotionalImageSection(section: PromotionalImageSection, isDark: Boolean, bottomSpacing: Dp) {
    val backgroundColor = if (isDark) {
        section.backgroundDarkColor?.toColor()
    } else {
        section.backgroundColor?.toColor()
    } ?: Color.White
    section.run {
        // If heading, body and image are all null, nothing is emitted, including the background
        // and bottomSpacing.
        if (heading != null || body != null || image != null) {
            Column(
                modifier = Modifier
                    .background(backgroundColor)
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(bottom = bottomSpacing),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 4dp gap is added only when there is a heading.
                heading?.let {
                    Heading(heading, isDark)
                    Spacer(modifier = Modifier
                        .height(4.dp)
                        .fillMaxWidth())
                }
                body?.let {
                    // Center alignment is used when the body gives no alignment.
                    Body(body, isDark, body.getAlignment() ?: TextAlign.Center)
                }
                image?.let {
                    FeedImage(image, isDark)
                }
            }
        }
    }
}
