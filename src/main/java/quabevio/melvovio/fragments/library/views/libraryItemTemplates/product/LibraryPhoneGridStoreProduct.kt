/*
 * Draws one library product as a fixed-width, clickable card for the phone grid. The cover URL
 * decides whether anything is drawn at all. The product form picks the image layout and whether a
 * book spine is added. The corner and the optional badge are stacked over the cover. The same
 * click callback is attached to the card, the corner and the badge, so each runs it.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.product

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

/** A store product card in the library's phone grid layout. */
@Composable
fun LibraryPhoneGridStoreProduct(
    product: ILibraryProduct,
    onProductClicked: () -> Unit,
    isBadged: Boolean,
    semiTransparentImage: Boolean = false,
    showImageShadow: Boolean = true
) {
    // Nothing is shown without a cover image
    val coverImageUrl = product.coverImageUrl ?: return
    // Only AUDIO gets the audio layout; every other form falls to PHONE_GRID_ITEM. For example, an
    // E_TEXT product gets PHONE_GRID_ITEM plus a spine.
    val lie = if (product.productForm == ProductFormEnum.AUDIO) {
        LibraryImageEnum.PHONE_GRID_AUDIO
    } else {
        LibraryImageEnum.PHONE_GRID_ITEM
    }
    
    // Width is fixed at 94dp so grid cells line up, and the zero padding adds no space.
    Column(
        modifier = Modifier
            .width(94.dp)
            .padding(horizontal = 0.dp, vertical = 0.dp)
            .clickable(onClick = onProductClicked),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This inner column adds no modifier; it only centers the box again.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Cover image with the store corner and the badge overlaid
            Box(contentAlignment = Alignment.TopStart) {
                // It is drawn first so that the corner and the badge, which are later Box
                // children, paint on top of it.
                LibraryImageServerUrl(
                    coverImageUrl, lie, semiTransparentImage, showImageShadow,
                    addBookSpine = product.productForm == ProductFormEnum.E_TEXT
                )

                // Store corner
                StoreLibraryCorner(onProductClicked, Modifier.align(Alignment.TopEnd))

                // New badge
                if (isBadged) {
                    // The badge shares the corner's top-end alignment and is shifted 7dp right and
                    // 7dp up, so it sits past the cover's edge; its own clickable runs the same
                    // callback.
                    Image(
                        painter = painterResource(QuabeVioTheme.icons.otNewBadge),
                        contentDescription = stringResource(R.string.new_label),
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = 7.dp, y = -7.dp)
                            .clickable(onClick = onProductClicked)
                    )
                }
            }
        }
    }
}
