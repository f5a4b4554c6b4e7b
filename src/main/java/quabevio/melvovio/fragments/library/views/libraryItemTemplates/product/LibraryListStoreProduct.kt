/*
 * Draws one store product as a library list row, with the cover on the left and the title and
 * subtitle on the right. The cover is overlaid with a store corner and, optionally, a new badge.
 * The product's form chooses the cover's image layout and whether a book spine is drawn. The row,
 * corner and badge all call the same onProductClicked callback. A product without a cover URL
 * draws nothing.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.product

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
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.fragments.library.views.common.LibraryImageServerUrl
import quabevio.melvovio.fragments.library.views.common.StoreLibraryCorner
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun LibraryListStoreProduct(
    product: ILibraryProduct,
    onProductClicked: () -> Unit,
    isBadged: Boolean,
    semiTransparentImage: Boolean = false,
    showImageShadow: Boolean = true
) {

    // The Elvis return leaves before anything is emitted, so a product with a null coverImageUrl
    // takes up no space in the list.
    val cover = product.coverImageUrl ?: return // need a cover
    // For example, AUDIO gets LIST_AUDIO, and every other form, E_TEXT included, gets LIST_ITEM.
    val listItemEnum = if (product.productForm == ProductFormEnum.AUDIO) {
        LibraryImageEnum.LIST_AUDIO
    } else {
        LibraryImageEnum.LIST_ITEM
    }

    Row(

        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .clickable(onClick = onProductClicked),

        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        // Box draws its children in declaration order, so the corner and then the badge are drawn
        // on top of the cover.
        Box(contentAlignment = Alignment.TopStart) {

            LibraryImageServerUrl(
                cover,
                libraryImageEnum = listItemEnum,
                semiTransparent = semiTransparentImage,
                showShadow = showImageShadow,
                addBookSpine = product.productForm == ProductFormEnum.E_TEXT
            )

            StoreLibraryCorner(
                onProductClicked,
                Modifier.align(Alignment.TopEnd)
            )

            if (isBadged) {
                // The badge sits 7dp right of and 7dp above the top-end corner, and its own
                // clickable makes taps on the part that sticks out still open the product.
                Image(
                    painter = painterResource(id = QuabeVioTheme.icons.otNewBadge),
                    contentDescription = stringResource(R.string.new_label),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 7.dp, y = -7.dp)
                        .clickable(onClick = onProductClicked)
                )
            }
        }

        Spacer(Modifier.width(16.dp))

        // weight(1f) gives the description all the width left after the cover and the 16dp spacer.
        ItemDescription(
            product.title,
            product.subtitle,
            null,
            modifier = Modifier.weight(1f),
        )
    }
}
