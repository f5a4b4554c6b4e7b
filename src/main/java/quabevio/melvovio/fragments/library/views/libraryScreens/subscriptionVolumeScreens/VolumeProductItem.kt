/*
 * Draws one row of the volume list by taking the product at the given index and rendering it
 * through VolumeProduct inside a top-aligned, start-aligned column. A click on the product goes
 * through OpenVolumeStoreAction to the store, and a toggle goes through ToggleVolumeAction to the
 * picker state model. The locked-in ids and the shared chosen-volume map are passed on unchanged.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment

import quabevio.melvovio.fragments.library.data.SVProductResult
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel

private class VolumeProductItem(
    private val items: List<SVProductResult>,
    private val volumesLockedIn: Set<Long>,
    private val volumesChosen: SnapshotStateMap<Long, ILibraryProduct>,
    private val pickerStateModel: LibrarySubscriptionVolumePickerStateModel,
    private val navToStore: (entryId: Long) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, before anything is drawn.
        val volumeProduct = items[index]

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The divider is hidden only at the last index of pickerStateModel.volumeProducts.
            // With five products, index 4 gets none and indices 0 to 3 each get one.
            VolumeProduct(
                product = volumeProduct,
                volumesLockedInIds = volumesLockedIn,
                volumesChosen = volumesChosen,
                onProductClicked = OpenVolumeStoreAction(
                    product = volumeProduct,
                    navToStore = navToStore
                ),
                onToggleVolumeChosen = ToggleVolumeAction(
                    pickerStateModel = pickerStateModel,
                    product = volumeProduct
                ),
                showDivider = (index != pickerStateModel.volumeProducts.lastIndex)
            )

        }
    }

}
