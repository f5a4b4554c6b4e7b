/*
 * Header item for the lazy volume list. Its title depends on whether any filters are chosen in the
 * picker state model.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel

private class VolumeListHeaderItem(
    private val pickerStateModel: LibrarySubscriptionVolumePickerStateModel
): @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {

        ListHeader(
            header = if(pickerStateModel.filterItemsChosen.isEmpty()) {
                stringResource(R.string.subscription_available_volumes)
            } else {
                stringResource(R.string.subscription_filtered_commentary_results)
            }
        )

    }

}
