/*
 * Draws one store product as a tablet grid tile: a fixed-width clickable column holding the cover
 * image, with a store corner marker and an optional "new" badge stacked on it. Every clickable
 * layer calls the same onProductClicked, so tapping the tile, corner or badge does the same thing.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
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
fun LibraryTabletGridStoreProduct(
    product: ILibraryProduct,
    onProductClicked: () -> Unit,
    isBadged: Boolean,
    semiTransparentImage: Boolean = false,
    showImageShadow: Boolean = true
) {
    // A product with no cover URL renders nothing, since the function returns before any layout is
    // emitted.
    val coverImageUrl = product.coverImageUrl ?: return
    // Only AUDIO gets the audio size; every other form, E_TEXT included, falls back to
    // TABLET_GRID_ITEM.
    val imageSize = when (product.productForm) {
        ProductFormEnum.AUDIO -> LibraryImageEnum.TABLET_GRID_AUDIO
        else -> LibraryImageEnum.TABLET_GRID_ITEM
    }

    // The whole 138 dp column is clickable, not just the image.
    val modifier = Modifier
        .width(138.dp)
        .clickable { onProductClicked() }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box {
                // Only E_TEXT products get a book spine; the two Boolean flags fill the third and
                // fourth parameters by position.
                LibraryImageServerUrl(
                    coverImageUrl,
                    libraryImageEnum = imageSize,
                    semiTransparentImage,
                    showImageShadow,
                    addBookSpine = product.productForm == ProductFormEnum.E_TEXT
                )

                // Later Box children draw on top, so the corner overlays the image's top-end
                // corner.
                StoreLibraryCorner(
                    onClick = onProductClicked,
                    modifier = Modifier.align(Alignment.TopEnd)
                )

                // The badge also sits top-end but is shifted 7 dp right and 7 dp up, so it
                // overhangs the corner and draws above the store marker.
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
