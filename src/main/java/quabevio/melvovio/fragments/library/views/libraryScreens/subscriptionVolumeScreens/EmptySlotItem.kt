/*
 * Draws an unfilled subscription slot as a grid cell and opens the volume picker when it is
 * clicked. The composable sizes the slot from the view mode stored in LibraryPreferences. It hands
 * the slot an OpenVolumePicker that holds the nav controller and the subscription record. That
 * object builds the picker route from the record's billing_id column.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription.LibrarySubscriptionVolumeEmptySlot
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import unnamed.SubscriptionRecord

/**
 * Grid cell for an unfilled subscription slot, at the size of the stored library view mode;
 * clicking it opens the volume picker for the subscription.
 */
@Composable
fun SubscriptionVolumeGridItemEmpty(
    containerColor: Color,
    librarySub: SubscriptionRecord,
    index: Int,
    navController: NavHostController
) {
    Box(modifier = Modifier.background(containerColor)) {
        // The view mode is read from preferences through the current Context on each composition,
        // not from the library view model as SubscriptionVolumeItemView does.
        LibrarySubscriptionVolumeEmptySlot(
            libraryViewModeEnum = LibraryViewModeEnum.getFromId(LibraryPreferences.LIBRARY_VIEW_MODE.getInt(LocalContext.current)),
            isGrid = true,
            onClick = OpenVolumePicker(navController, librarySub)
        )
    }
}

/**
 * Opens the volume picker for the subscription's billing id.
 */
internal class OpenVolumePicker(
    private val navController: NavHostController,
    private val librarySub: SubscriptionRecord
) : () -> Unit {
    override fun invoke() {
        // billing_id is read when the slot is clicked, not when the cell is composed.
        navController.navigate(
            route = LibraryScreenRoutes.SubscriptionVolumePickerScreen.withArgs(
                productId = librarySub.getInt64AtColumnNamed("billing_id")
            )
        )
    }
}
