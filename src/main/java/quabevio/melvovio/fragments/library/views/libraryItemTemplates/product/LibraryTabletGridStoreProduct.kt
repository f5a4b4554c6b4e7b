/*
 * Draws one library product as a fixed-width tablet grid tile that opens the product when tapped.
 * Without a cover URL nothing is drawn; otherwise the cover, a corner control and an optional
 * "new" badge share one Box, each wired to the same callback.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.product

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
    showImageShadow: Boolean = true,
) {
    // A null cover URL skips the whole tile. Audio products get the audio grid image kind; every
    // other form, E_TEXT included, gets the general item kind.
    product.coverImageUrl?.let { coverImageUrl ->
        val imageLibraryItemEnum =
            if (product.productForm == ProductFormEnum.AUDIO) LibraryImageEnum.TABLET_GRID_AUDIO else LibraryImageEnum.TABLET_GRID_ITEM
        // The 138 dp width sets the tile size in the grid, and the clickable covers the whole
        // tile, not only the cover.
        Column(
            modifier = Modifier
                .width(138.dp)
                .clickable { onProductClicked.invoke() },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Later children draw over earlier ones, so the corner and badge overlay the
                // cover.
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    // A book spine is added only for E_TEXT products.
                    LibraryImageServerUrl(
                        coverImageUrl,
                        imageLibraryItemEnum,
                        semiTransparentImage,
                        showImageShadow,
                        addBookSpine = product.productForm == ProductFormEnum.E_TEXT,
                    )
                    StoreLibraryCorner(onProductClicked, Modifier.align(Alignment.TopEnd))
                    if (isBadged) {
                        // The badge is shifted 7 dp right and 7 dp up, past the cover's top-right
                        // edge. Its own clickable opens the product for taps on the badge.
                        Image(
                            painter = painterResource(QuabeVioTheme.icons.otNewBadge),
                            contentDescription = stringResource(R.string.new_label),
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(x = 7.dp, y = (-7).dp)
                                .clickable(onClick = onProductClicked),
                        )
                    }
                }
            }
        }
    }
}
