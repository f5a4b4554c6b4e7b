/*
 * Draws the Updates entry of a lazy list as a top-aligned column. When a product detail is
 * present, the column starts with an inset divider; otherwise the Updates row sits at the very
 * top. The row's badge flag is collected from the library view model's updatesBadged flow, so the
 * row recomposes when that value changes. A tap navigates to the Updates screen.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.store.data.ProductDetail

@Composable
fun LazyItemScope.UpdatesItemsContent(
    detail: ProductDetail?,
    updatesItems: List<ILibraryItem>,
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the presence of detail matters here; none of its fields are read.
        if (detail != null) {
            // absolutePadding ignores layout direction, so the divider stays inset from the left
            // edge in both LTR and RTL layouts.
            OTHorizontalDivider(
                modifier = Modifier.absolutePadding(left = 16.dp, top = 8.dp, bottom = 8.dp),
            )
        }

        // Updates Item
        UpdatesItem(
            updatesItems = updatesItems,
            updatesBadged = libraryViewModel.updatesBadged.collectAsState().value,
        ) {
            // Navigates to the Updates route with no extra navigation options.
            libraryNavController.navigate(LibraryScreenRoutes.UpdatesScreen.route)
        }
    }
}
