/*
 * Shows one wishlist product as a list row with 16 dp horizontal padding. The row is badged while
 * the wishlist badge count is above zero. A tap opens the product's store page tagged with a
 * library-notifications wishlist source, then tells the wishlist view model that this sale item
 * was shown.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.unit.dp

import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.viewModels.WishListViewModel

@Composable
fun LazyItemScope.WishlistItemContent(
    wishListItem: ProductDetail,
    wishListViewModel: WishListViewModel,
    libraryViewModel: LibraryViewModel
) {
    // observeAsState(0) treats a LiveData with no value yet as zero, so the row starts unbadged; a
    // count of 3 gives true.
    val hasNotifications = wishListViewModel.wishListBadgeCount.observeAsState(0).value > 0
    WishlistItem(
        detail = wishListItem,
        badged = hasNotifications,
        padding = PaddingValues(horizontal = 16.dp),
        onClick = {
            libraryViewModel.openStoreProductPage(wishListItem.productId, "library_notifications_wishlist")
            wishListViewModel.onSaleItemShown(wishListItem.productId)
        }
    )
}
