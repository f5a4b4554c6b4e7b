package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumesStateModel
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription.LibrarySubscriptionVolumeEmptySlot

/**
 * Grid cell for an unfilled subscription slot; clicking it opens the volume picker.
 */
internal class EmptySlotItem(
    private val model: LibrarySubscriptionVolumesStateModel,
    private val navController: NavHostController
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The slot ignores scope and index; view mode and grid flag come from the model on each
        // recomposition. A new navigator is built on every recomposition.
        LibrarySubscriptionVolumeEmptySlot(
            libraryViewModeEnum = model.libraryViewMode,
            isGrid = model.isGrid,
            onClick = SubscriptionVolumePickerNavigator(
                navController,
                model
            )
        )
    }
}
