/*
 * Draws one store product as a tappable, 94dp-wide phone grid tile: the cover image, a corner
 * marker at its top right and, when `isBadged` is true, a "new" badge over that corner. A missing
 * cover URL makes the composable return before emitting anything. The product form picks the image
 * size and sets the e-text flag for the image. The tile, the corner and the badge all call the
 * same `onProductClicked` callback.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun LibraryPhoneGridStoreProduct(
    product: ILibraryProduct,
    onProductClicked: () -> Unit,
    isBadged: Boolean,
    semiTransparentImage: Boolean = false,
    showImageShadow: Boolean = true
) {
    // Nothing is shown for products without a cover image
    val url = product.coverImageUrl ?: return

    // `AUDIO` gets the audio grid size; every other form, including `E_TEXT`, gets the standard
    // item size.
    val imageSize = when {
        product.productForm == ProductFormEnum.AUDIO -> LibraryImageEnum.PHONE_GRID_AUDIO
        else -> LibraryImageEnum.PHONE_GRID_ITEM
    }

    // The `clickable` here covers the whole 94dp tile, so a tap anywhere on it, not only on the
    // image, opens the product.
    Column(
        modifier = Modifier
            .width(94.dp)
            .padding()
            .clickable { onProductClicked() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(modifier = Modifier) {
                // Box for image and possible badge/corner
                val isEText = product.productForm == ProductFormEnum.E_TEXT
                // Box children are drawn in order, so the image sits underneath and the corner and
                // badge that follow are drawn on top of it.
                LibraryImageServerUrl(url, imageSize, semiTransparentImage, showImageShadow, isEText)
                StoreLibraryCorner(
                    onClick = onProductClicked,
                    modifier = Modifier.align(Alignment.TopEnd)
                )

                // The badge shares the corner's `TopEnd` alignment but is drawn later, so it
                // covers the corner. It is shifted 7dp right and 7dp up so it hangs over the image
                // edge.
                if (isBadged) {
                    Image(
                        painter = painterResource(QuabeVioTheme.icons.otNewBadge),
                        contentDescription = stringResource(R.string.new_label),
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = 7.dp, y = (-7).dp)
                            .clickable(onClick = onProductClicked)
                    )
                }
            }
        }
    }
}
