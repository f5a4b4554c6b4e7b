/*
 * Builds Compose UI for a subscriptions screen: a themed header surface with an optional heading
 * and body, a standalone heading text, and a tappable product cover with its title for use inside
 * a Row. Each piece chooses its colours from the isDark flag, using a theme-specific colour from
 * the data and a fixed fallback when that colour is null. The product cover renders nothing unless
 * the product form is recognised and a product id is present.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.data.Body
import quabevio.melvovio.fragments.subscriptions.data.HeaderSection
import quabevio.melvovio.fragments.subscriptions.data.Heading
import quabevio.melvovio.fragments.subscriptions.data.ProductImage
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
internal fun HeaderSection(section: HeaderSection, isDark: Boolean, bottomSpacing: Dp) {
    // In dark mode only backgroundDarkColor is read, so a null dark colour falls back to white
    // rather than to backgroundColor.
    val backgroundColor = if (isDark) {
        section.backgroundDarkColor?.toColor()
    } else {
        section.backgroundColor?.toColor()
    } ?: Color.White
    Surface (color = backgroundColor){
        // The padding sits inside the Surface, so the background colour also fills the 24dp sides
        // and the bottomSpacing gap.
        Column(modifier = Modifier.padding(horizontal = 24.dp).padding(bottom = bottomSpacing), Arrangement.Top, Alignment.Start) {
            section.heading?.let { BigHeader(heading = it, isDark = isDark) }
            // The 7dp gap is always added, even when the heading or body is null.
            Spacer(Modifier.height(7.dp))
            // Body text defaults to left alignment when the data gives none, unlike Heading below,
            // which defaults to centre.
            section.body?.let {
                Body(
                    body = it,
                    isDark = isDark,
                    textAlign = it.getAlignment() ?: TextAlign.Left
                )
            }
        }
    }
}

@Composable
internal fun Heading(heading: Heading, isDark: Boolean) {
    // Nothing is drawn when the text is null or blank.
    heading.text?.let {
        if (it.isNotBlank()) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = getAnnotatedStringWithTextDecorations(heading.text, heading.textDecorations),
                color = if (isDark) {
                    heading.textDarkColor
                } else {
                 // As with the background, dark mode does not fall back to textColor; a null dark
                 // colour gives black.
                 heading.textColor
                }?.toColor() ?: Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = heading.getAlignment() ?: TextAlign.Center
            )
        }
    }
}

@Composable
fun RowScope.ProductImage(product: ProductImage, textColor: Color, onProductTapped: () -> Unit) {
    // Requires a RowScope receiver, so this can only be called inside a Row.
    val productForm = ProductFormEnum.getEnumFromProductFormString(product.productForm)
    // Nothing to show without a known product form and an id to build the cover URL from
    if(productForm == ProductFormEnum.UNKNOWN || product.productId == null) {
        return
    }

    // The cover URL is derived from both the product id and the resolved form, so the same id with
    // a different form yields a different image request.
    val imageUrl = StoreUtils.requestBitmapUrlForProductForm(
        product.productId,
        productForm
    )

    Column(modifier = Modifier.width(80.dp).padding(vertical = 10.dp), Arrangement.Top, Alignment.Start) {
        // The generic cover placeholder is shown while the image loads, and the content
        // description is null. Only the image, not the title, responds to taps.
        AsyncImage(model = ImageRequest
            .Builder(LocalContext.current)
            .data(imageUrl)
            .placeholder(R.drawable.generic_missing_book_cover)
            .build(),
            null,
            modifier = Modifier.height(120.dp).clickable { onProductTapped() }
            )
            // The title is optional and is centred in the 80dp column, cut with an ellipsis after
            // three lines.
            product.title?.let {
                Text(
                    text = it,
                    color = textColor,
                    fontSize = 12.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3
                )
            }
    }
}
