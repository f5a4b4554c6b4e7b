/*
 * Composable row content, used inside a FlowRow, that draws one library cover image for each
 * chosen volume. It reads only the map's values, in the map's own iteration order, and ignores the
 * keys. Every image is sized to the subscription volume slot.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.getGenericMissingResource
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.StoreUtils

/**
 * FlowRowScope belongs to the experimental layout API, so this opt-in is needed for the class to
 * compile against it.
 */
@OptIn(ExperimentalLayoutApi::class)
internal class LockInVolumeImagesRow(
    private val volumesChosen: Map<Long, ILibraryProduct>
): @Composable (FlowRowScope) -> Unit {

    @Composable
    override fun invoke(
        scope: FlowRowScope
    ) {

        // add actual volume images
        for(libraryProduct in volumesChosen.values) {

            // Entries with a productId of zero or below are skipped. A map whose values have
            // productIds 12, 0 and -1 draws only one image.
            if (libraryProduct == null || libraryProduct.productId <= 0) continue

            // A null productForm falls back to E_TEXT for the URL, the placeholder and the
            // document type alike, so all three stay consistent. The slot's width and height are
            // whole numbers, converted here to Dp.
            LibraryImage(
                productId = libraryProduct.productId,
                imageData = StoreUtils.requestBitmapUrlForProductForm(
                    libraryProduct.productId,
                    (libraryProduct.productForm ?: ProductFormEnum.E_TEXT)
                ),
                placeholder = getGenericMissingResource(
                    (libraryProduct.productForm ?: ProductFormEnum.E_TEXT)
                ),
                documentType = ProductFormEnum.getDocumentTypeForEnum(
                    (libraryProduct.productForm ?: ProductFormEnum.E_TEXT)
                ),
                width = Dp(LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT.width.toFloat()),
                height = Dp(LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT.height.toFloat())
            )

        }
    }

}
