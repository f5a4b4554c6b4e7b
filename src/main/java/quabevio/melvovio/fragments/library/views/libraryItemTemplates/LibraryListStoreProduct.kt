/*
 * Draws one full-width library list row for a store product. A cover image sits on the left, with
 * a corner control and an optional "new" badge stacked over it. After a spacer comes a title and
 * subtitle description that fills the remaining width. The row, the corner and the badge all call
 * the same onProductClicked callback.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.common.LibraryImageServerUrl
import quabevio.melvovio.fragments.library.views.common.StoreLibraryCorner
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun LibraryListStoreProduct(
    product: ILibraryProduct,
    onProductClicked: () -> Unit,
    isBadged: Boolean,
    semiTransparentImage: Boolean = false,
    showImageShadow: Boolean = true,
) {
    // Without a cover URL the composable emits nothing at all, so the row, its click target and
    // the description are all skipped for that product.
    val coverImageUrl = product.coverImageUrl ?: return
    // Audio products get the LIST_AUDIO image variant, and every other form, including E_TEXT,
    // uses LIST_ITEM.
    val libraryImage = if (product.productForm == ProductFormEnum.AUDIO) {
        LibraryImageEnum.LIST_AUDIO
    } else {
        LibraryImageEnum.LIST_ITEM
    }

    val rowModifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp)
        .clickable(onClick = onProductClicked)

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box {
            LibraryImageServerUrl(
                url = coverImageUrl,
                libraryImageEnum = libraryImage,
                semiTransparent = semiTransparentImage,
                showShadow = showImageShadow,
                addBookSpine = product.productForm == ProductFormEnum.E_TEXT
            )

            // Later Box children draw on top, so the corner sits over the cover and the badge over
            // the corner; both are aligned to the top-end.
            StoreLibraryCorner(
                modifier = Modifier.Companion.align(Alignment.Companion.TopEnd),
                onClick = onProductClicked
            )

            if (isBadged) {
                Image(
                    painter = painterResource(QuabeVioTheme.icons.otNewBadge),
                    contentDescription = stringResource(R.string.new_label),
                    modifier = Modifier.Companion
                        .align(Alignment.Companion.TopEnd)
                        .offset(x = 7.dp, y = (-7).dp)
                        .clickable(onClick = onProductClicked)
                )
            }
        }

        Spacer(modifier = Modifier.Companion.width(16.dp))

        ItemDescription(
            firstLine = product.title,
            secondLine = product.subtitle,
            thirdLine = null,
            modifier = Modifier.Companion.weight(1f)
        )
    }
}
