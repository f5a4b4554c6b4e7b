/*
 * Callback that toggles whether one volume is chosen. It hands the volume's productId, together
 * with the product itself, to the picker state model's onToggleVolumeChosen handler.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.data.SVProductResult
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel

private class ToggleVolumeAction(
    private val pickerStateModel: LibrarySubscriptionVolumePickerStateModel,
    private val product: SVProductResult
): () -> Unit {

    override fun invoke() {
        pickerStateModel.onToggleVolumeChosen.invoke(
            product.productId,
            product
        )
    }

}
