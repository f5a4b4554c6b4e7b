/*
 * Builds the lazy list of the subscription volume picker from its state model: a header item, one
 * item per volume product, and a trailing item only while more volumes load. The lock-in set,
 * chosen map and store navigation callback are handed to every volume item along with the state
 * model.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel

private class VolumeListContent(
    private val pickerStateModel: LibrarySubscriptionVolumePickerStateModel,
    private val volumesLockedIn: Set<Long>,
    private val volumesChosen: SnapshotStateMap<Long, ILibraryProduct>,
    private val navToStore: (productID: Long) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The header takes index 0, so with 3 volumes and loading on, the list holds 5 items.
        lazyColumn.item(
            content = VolumeListHeader(
                pickerStateModel
            )
        )

        val volumeProducts = pickerStateModel.volumeProducts
        with(lazyColumn) {
            // A null key gives position-based keys, so inserting a volume shifts the identity of
            // every later item.
            items(
                count = volumeProducts.size,
                key = null,
                contentType = VolumeContentType(volumeProducts),
                itemContent = VolumeItem(
                    volumeProducts,
                    volumesLockedIn,
                    volumesChosen,
                    pickerStateModel,
                    navToStore
                )
            )

            // Trailing item shown while the next page of volumes is loading
            if (pickerStateModel.loadingMoreItems) {
                item(
                    content = lambda_1
                )
            }
        }
    }
}
