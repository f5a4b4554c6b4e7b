package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription.LibrarySubscriptionVolumeEmptySlot
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.SubscriptionRecord

/**
 * List row for an unfilled subscription slot at the bottom of the locked-volumes list; clicking it
 * opens the volume picker. Empty slots follow the locked volumes, so every slot row is set apart
 * from the row above by a divider.
 */
@Composable
fun SubscriptionVolumeListItemEmpty(
    containerColor: Color,
    librarySub: SubscriptionRecord,
    index: Int,
    navController: NavHostController
) {
    Column(modifier = Modifier.background(containerColor)) {
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            color = QuabeVioTheme.colors.otDrawerDivider
        )
        ////////////////////////////////
        // ROW EMPTY SLOT ITEM
        ////////////////////////////////
        LibrarySubscriptionVolumeEmptySlot(
            libraryViewModeEnum = LibraryViewModeEnum.getFromId(LibraryPreferences.LIBRARY_VIEW_MODE.getInt(LocalContext.current)),
            isGrid = false,
            onClick = OpenVolumePicker(navController, librarySub)
        )
    }
}
