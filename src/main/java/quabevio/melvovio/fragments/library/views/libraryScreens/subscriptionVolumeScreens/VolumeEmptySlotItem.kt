package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumesStateModel
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription.LibrarySubscriptionVolumeEmptySlot
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Composable content for the empty-slot rows at the bottom of the locked-volumes list.
 * [invoke] renders a single empty slot field, followed by a divider unless `index - 1` equals the open slot count.
 */
internal class VolumeEmptySlotItem(
    private val subVolumesStateModel: LibrarySubscriptionVolumesStateModel,
    private val navController: NavHostController,
) {
    /**
     * Rendered once per empty slot, while index is this row's position in the slot range.
     * isFirstItem receives isGrid, so every slot row is styled as a first item in grid mode.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        ////////////////////////////////
        // ROW EMPTY SLOT ITEM
        ////////////////////////////////
        LibrarySubscriptionVolumeEmptySlot(
            libraryViewModeEnum = subVolumesStateModel.libraryViewMode,
            isGrid = subVolumesStateModel.isGrid,
            onClick = {
                // NAVIGATE TO SUBSCRIPTION VOLUME PICKER SCREEN (billing id -1 when there is no subscription)
                navController.navigate(
                    route = LibraryScreenRoutes.SubscriptionVolumePickerScreen.withArgs(
                        productId = subVolumesStateModel.librarySub?.getInt64AtColumnNamed("billing_id") ?: -1L
                    )
                )
            }
        )
        // No divider when index - 1 equals openSlots. For example, with openSlots = 2 the divider
        // is skipped only at index 3. openSlots is a Long narrowed with toInt(), so counts beyond
        // Int range wrap before the comparison.
        if (index - 1 != subVolumesStateModel.openSlots.toInt())
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                color = QuabeVioTheme.colors.otDrawerDivider
            )
    }
}
