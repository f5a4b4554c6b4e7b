/*
 * Builds the rows of the notifications list as a function that adds them to a LazyListScope in a
 * fixed order: an empty-state message, the wishlist sale item, the updates section, this session's
 * download rows, then upsell rows. The inputs are captured when the function is created, so each
 * run of the returned lambda uses those same values. Download and upsell rows start with a divider
 * only when a row is above them. An upsell row shows only while its observed set of upsells still
 * holds one missing from its observed seen set.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.viewModels.WishListViewModel

/**
 * Adds nothing by itself; rows appear only when the returned lambda is invoked with a scope.
 */
internal fun notificationsScreenItems(
    singleSaleItem: ProductDetail?,
    libraryItemUpdates: List<ILibraryItem>,
    currentSessionDownloadItems: List<@Composable () -> Unit>,
    upsellItemData: Map<Long, UpsellItemData>,
    wishListViewModel: WishListViewModel,
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController
): (LazyListScope) -> Unit {
    val wishListItem = singleSaleItem
    val updatesItems = libraryItemUpdates
    val downloadItems = currentSessionDownloadItems
    val upsellNotificationItems = upsellItemData
    return { lazyColumnScope ->
        /** Show an empty state if there are no wishlist, update, download or upsell items */
        if ((wishListItem == null) && updatesItems.isEmpty() && downloadItems.isEmpty() && upsellNotificationItems.isEmpty()) {
            lazyColumnScope.item {
                LibrarySimpleFillScreenWithMessageText(stringResource(R.string.library_no_notifications))
            }
        }
        /** Show current wishList item first, if there is one */
        if (wishListItem != null) {
            lazyColumnScope.item {
                WishlistItemContent(wishListItem, wishListViewModel, libraryViewModel)
            }
        }
        /** Show recent updates section, if there are any updates */
        if (updatesItems.isNotEmpty()) {
            lazyColumnScope.item {
                UpdatesItemsContent(wishListItem, updatesItems, libraryViewModel, libraryNavController)
            }
        }
        /** Show all downloaded items */
        lazyColumnScope.itemsIndexed(downloadItems) { index, downloadItem ->
            Column {
                // The first download row gets a divider only if a wishlist or updates row sits
                // above it. For example, index 0 with no wishlist and no updates has none, while
                // index 1 always has one.
                if ((index == 0 && wishListItem != null) || (index == 0 && updatesItems.isNotEmpty()) || index > 0) {
                    OTHorizontalDivider(
                        modifier = Modifier.absolutePadding(16.dp, 8.dp, bottom = 8.dp)
                    )
                }
                downloadItem()
            }
        }
        /** Show upsell items that still have upsells the user has not seen */
        lazyColumnScope.itemsIndexed(
            items = upsellNotificationItems.values.toList(),
            key = { _, upsellItem -> upsellItem.otBookSetId }
        ) { index, upsellItem ->
            /** Only show the item when the set of all upsells holds any that are not in the set of seen visible upsells **/
            val currentVisibleUpsells by upsellItem.allUpsells.collectAsState()
            val visibleUpsellIdentifiers by upsellItem.notificationItemVisibleUpsellsSeen.collectAsState()
            // Set difference: with all upsells {a, b} and seen {a}, {b} is left and the row shows.
            // Once seen is {a, b}, the row renders nothing.
            if ((currentVisibleUpsells - visibleUpsellIdentifiers).isNotEmpty()) {
                Column {
                    // Same rule as for downloads, with download rows also counting as rows above.
                    if ((index == 0 && wishListItem != null) || (index == 0 && updatesItems.isNotEmpty()) || (index > 0) || (index == 0 && downloadItems.isNotEmpty())) {
                        OTHorizontalDivider(
                            modifier = Modifier.absolutePadding(16.dp, 8.dp, bottom = 8.dp)
                        )
                    }
                    // New click and seen handlers are built for this item on each composition of
                    // the row.
                    UpsellItemNotification(
                        upsellItem,
                        UpsellClickHandler(upsellItem, libraryViewModel, libraryNavController),
                        UpsellSeenHandler(libraryViewModel, upsellItem)
                    )
                }
            }
        }
    }
}
