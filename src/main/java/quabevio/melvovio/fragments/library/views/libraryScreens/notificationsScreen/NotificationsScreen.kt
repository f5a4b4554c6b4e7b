/*
 * Builds the library's notifications screen from state observed on the library and wishlist view
 * models, and gives it to notificationsScreenItems to fill a LazyColumn. Download-session state
 * becomes a list of composable rows, and upsell entries are kept only while they still hold
 * upsells not yet marked as seen. System back and the top-bar back button run the same handler,
 * which pops the navigation stack and tells both view models the screen was left. The other
 * composables draw single rows (download progress, completion, failure, upsell, updates, wishlist
 * sale) through SimpleInformationDisplay variants.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.LibraryImageServerUrl
import quabevio.melvovio.fragments.library.views.common.SimpleInformationDisplay
import quabevio.melvovio.fragments.library.views.common.SimpleInformationDisplayWithProgressBar
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.viewModels.WishListViewModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Reads every input as observed state, so a change in any collected value recomposes the screen
 * and rebuilds the download rows and the upsell filter.
 */
@Composable
fun NotificationsScreen(
    libraryViewModel: LibraryViewModel,
    wishListViewModel: WishListViewModel,
    libraryNavController: NavHostController
) {

    val singleItemSaleInWishList = wishListViewModel.singleSaleItem.observeAsState().value
    val libraryItemUpdates =
        libraryViewModel.libraryItemUpdates.collectAsState().value
    val currentlyDownloadingItem =
        libraryViewModel.currentlyDownloadingLibraryItem.collectAsState().value
    val currentSessionDownloadIndex =
        libraryViewModel.currentSessionDownloadIndex.value
    val currentSessionDownloadCount =
        libraryViewModel.currentSessionDownloadCount.value
    val lastDownloadedLibraryItem =
        libraryViewModel.lastDownloadedLibraryItem.collectAsState().value
    val failedLibraryItemDownloads =
        libraryViewModel.failedLibraryItemDownloads.collectAsState().value

    // Holds composable lambdas, not data. The list is rebuilt on each recomposition from the five
    // download values read above.
    val downloadItems = getDownloadItems(
        currentlyDownloadingItem,
        currentSessionDownloadIndex,
        currentSessionDownloadCount,
        lastDownloadedLibraryItem,
        failedLibraryItemDownloads
    )

    val upsellItemData = libraryViewModel.upsellItemData.collectAsState().value

    // A linked map keeps the iteration order of the view model's map, so the upsell rows appear in
    // the order the source map gives them.
    val upsellItems = linkedMapOf<Long, UpsellItemData>()
    for (it in upsellItemData) {
        val upsellItemData = it.value
        // Both flows of each entry are collected here, so marking upsells as seen in any entry
        // recomposes the screen and can drop that entry.
        val allUpsells = upsellItemData.allUpsells.collectAsState().value
        val notificationItemVisibleUpsellsSeen =
            upsellItemData.notificationItemVisibleUpsellsSeen.collectAsState().value

        // Keeps an entry only if some upsell is missing from the visible-seen collection. With
        // allUpsells {A, B} and seen {A}, the difference {B} keeps it. With seen {A, B}, the
        // difference is empty and the entry is hidden.
        if ((allUpsells - notificationItemVisibleUpsellsSeen).isNotEmpty()) {
            upsellItems[it.key] = it.value
        }
    }

    // The stack is popped first, and then the wishlist and library view models are told the screen
    // is gone.
    val backButtonOnClick =
        {
            libraryNavController.popBackStack()
            wishListViewModel.wishListPageShown()
            libraryViewModel.onNotificationsScreenDismissed()
        }
    // Sends the system back gesture through the same handler as the top bar, so both view models
    // get their dismissal calls either way.
    BackHandler {
        backButtonOnClick()
    }

    // The Scaffold's inner padding is applied before the extra 16dp vertical padding, so the list
    // starts below the top bar.
    Scaffold(
        topBar = {
            BasicTopBarWithShadow(
                header = stringResource(id = R.string.setting_notifications),
                onBackPressed = backButtonOnClick
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        content = {

            val paddingValues = it

            LazyColumn(
                Modifier
                    .fillMaxWidth()
                    .padding(paddingValues)
                    .padding(vertical = 16.dp),
                content = notificationsScreenItems(
                    singleSaleItem = singleItemSaleInWishList,
                    libraryItemUpdates = libraryItemUpdates,
                    currentSessionDownloadItems = downloadItems,
                    upsellItemData = upsellItems,
                    wishListViewModel,
                    libraryViewModel,
                    libraryNavController
                )
            )
        }
    )
}

/**
 * Returns at most two rows. The first is a completion row or an in-progress row, and the second is
 * a failure summary. Example: count 3, no failures, current item present gives one
 * MultipleDownloadingProducts row. If failures also exist, a FailedDownloadProducts row is
 * appended after it.
 */
private fun getDownloadItems(
    currentDownloadingItem: ILibraryItem?,
    currentSessionDownloadIndex: Int,
    currentSessionDownloadCount: Int,
    lastDownloadedLibraryItem: ILibraryItem?,
    failedLibraryItemDownloads: List<ILibraryItem>

): List<@Composable () -> Unit> {
    val currentSessionDownloadItems = mutableListOf<@Composable () -> Unit>()
    // Two null items also compare equal here. With a count of 0 this flag is then true, but the
    // let below adds nothing because lastDownloadedLibraryItem is null.
    val showSingleDownloadComplete =
        currentDownloadingItem?.productId == lastDownloadedLibraryItem?.productId && currentSessionDownloadCount == 0
    // Uses the items' equality. A null current item is never found, because the list holds only
    // non-null items.
    val showSingleDownloadFailed = failedLibraryItemDownloads.contains(currentDownloadingItem)

    // A finished (or failed) download shows the last completed item; otherwise show the download in progress.
    if (showSingleDownloadComplete || (showSingleDownloadFailed && lastDownloadedLibraryItem != null)) {
        // This guard is needed for the completion branch, where both productIds may be null.
        lastDownloadedLibraryItem?.let {
            currentSessionDownloadItems += { LastDownloadedProduct(lastDownloadedLibraryItem) }
        }
    } else if (!showSingleDownloadFailed && currentSessionDownloadCount > 0) {
        if (currentSessionDownloadCount == 1) {
            currentDownloadingItem?.let {
                currentSessionDownloadItems += { OneDownloadingProduct(currentDownloadingItem) }
            }
        } else if (currentSessionDownloadCount > 1) {
            currentDownloadingItem?.let {
                currentSessionDownloadItems += {
                    MultipleDownloadingProducts(
                        it,
                        currentSessionDownloadIndex,
                        currentSessionDownloadCount
                    )
                }
            }
        }
    }

    // Appended independently of the branches above. A completion row and a failure row can
    // therefore appear together.
    if (failedLibraryItemDownloads.isNotEmpty()) {
        currentSessionDownloadItems += { FailedDownloadProducts(failedLibraryItemDownloads) }
    }

    return currentSessionDownloadItems
}

@Composable
private fun OneDownloadingProduct(item: ILibraryItem) {
    // Treated as a fraction. The header shows 0.456 as 45%, because toInt truncates.
    val downloadProgress = item.downloadProgress
    // The image slot stacks DownloadOverlay after the cover in a top-start Box, so the overlay
    // draws on top of the image.
    SimpleInformationDisplay(
        headerText = stringResource(R.string.library_downloading) + "... ${(downloadProgress * 100).toInt()}%",
        subText = "${stringResource(R.string.library_downloading)} ${item.title}",
        image = {
            val listType = LibraryImageEnum.getListType(item)
            Box(
                contentAlignment = Alignment.TopStart,
                content = {
                    LibraryImage(
                        item,
                        listType,
                        false,
                        (item is Resource2 || item is Video)
                    )
                    DownloadOverlay(listType, downloadProgress)
                }
            )
        },
        padding = PaddingValues(horizontal = 16.dp)
    )
}

@Composable
private fun MultipleDownloadingProducts(
    currentDownload: ILibraryItem,
    currentSessionDownloadIndex: Int,
    currentDownloadCount: Int
) {
    // The header formats the index and the count into the resource string in that order. The
    // progress bar shows only the current item's progress, not the whole session's.
    SimpleInformationDisplayWithProgressBar(
        headerText = stringResource(R.string.formatted_downloads_complete).format(
            currentSessionDownloadIndex,
            currentDownloadCount
        ),
        image = {
            val listType = LibraryImageEnum.getListType(currentDownload)
            LibraryImage(
                currentDownload,
                listType,
                false,
                (currentDownload is Resource2 || currentDownload is Video)
            )
        },
        currentDownload.downloadProgress,
        padding = PaddingValues(horizontal = 16.dp),
        maxProgressBarWidth = 295.dp
    )
}

@Composable
private fun LastDownloadedProduct(item: ILibraryItem) {
    SimpleInformationDisplay(
        headerText = stringResource(R.string.download_complete),
        subText = stringResource(R.string.product_name_downloaded).format(item.title),
        image = {
            val listType = LibraryImageEnum.getListType(item)
            LibraryImage(item, listType, false, (item is Resource2 || item is Video))
        },
        padding = PaddingValues(horizontal = 16.dp)
    )
}

@Composable
private fun FailedDownloadProducts(
    failedDownloadProducts: List<ILibraryItem>
) {
    // last() throws on an empty list. The only caller in this file adds this row only when the
    // failure list is not empty. The most recent failure supplies the title and the image.
    val item = failedDownloadProducts.last()
    val title = item.title

    // One failure with a title names it. Several failures with a title give that title and the
    // total count. An empty title falls back to the single-download message in both cases, so the
    // count is then not shown.
    val message = if (failedDownloadProducts.count() == 1) {
        if (title.isNotEmpty()) {
            stringResource(R.string.library_error_single_download_name).format(title)
        } else {
            stringResource(R.string.library_error_single_download)
        }
    } else {
        if (title.isNotEmpty()) {
            stringResource(R.string.library_error_multiple_downloads).format(
                title,
                failedDownloadProducts.count()
            )
        } else {
            stringResource(R.string.library_error_single_download)
        }
    }

    // The header is the raw title of the last failed item and can be empty.
    SimpleInformationDisplay(
        headerText = title,
        subText = message,
        image = {
            val listType = LibraryImageEnum.getListType(item)
            LibraryImage(
                item,
                listType,
                false,
                (item is Resource2 || item is Video)
            )
        },
        padding = PaddingValues(horizontal = 16.dp)
    )
}

@Composable
internal fun UpsellItemNotification(
    data: UpsellItemData,
    onUpsellItemClicked: (UpsellItemData) -> Unit,
    onUpsellItemDismissed: (UpsellItemData) -> Unit
) {
    // Null when there is no book set, which leaves the row's subtext empty. The count here is read
    // once from the flow's current value, while the badge below uses the collected state.
    val subHeader = data.otBookSet?.let {
        val title = it.product.GetTitle()
        val upsellCount = data.allUpsells.value.size
        if (upsellCount == 1) {
            stringResource(R.string.new_volume_available_singular).format(title)
        } else {
            stringResource(R.string.new_volume_available_plural).format(upsellCount.toString(), title)
        }
    }

    // A swipe in either direction calls the dismiss callback and returns true, so the box settles
    // as dismissed. Any other target value is refused and the row springs back.
    val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = {
        if (it == SwipeToDismissBoxValue.StartToEnd || it == SwipeToDismissBoxValue.EndToStart) {
            onUpsellItemDismissed(data)
            true
        } else {
            false
        }
    })

    val allUpsells = data.allUpsells.collectAsState().value
    val notificationItemBadgeUpsellsSeen =
        data.notificationItemBadgeUpsellsSeen.collectAsState().value
    // The badge uses a separate badge-seen collection. A row can therefore stay listed but
    // unbadged once every upsell has been badge-seen but not all have been visible-seen.
    val newItemsExist = (allUpsells - notificationItemBadgeUpsellsSeen).isNotEmpty()

    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .fillMaxSize()
                    .background(QuabeVioTheme.colors.otLibraryBackground)
            ) {
                // Arrangement.Start keeps the trash icon at the leading edge whichever way the row
                // is swiped.
                Icon(
                    painter = painterResource(id = R.drawable.trash_can_delete_ic),
                    contentDescription = null,
                    tint = QuabeVioTheme.colors.otDestructiveColor,
                    modifier = Modifier.padding(16.dp)
                )
            }
        },
        content = {
            SimpleInformationDisplay(
                headerText = stringResource(R.string.complete_your_collection),
                subText = subHeader ?: "",
                image = upsellItemContent(data),
                badged = newItemsExist,
                padding = PaddingValues(horizontal = 16.dp),
                onClick = { onUpsellItemClicked(data) }
            )
        }
    )
}

/**
 * The header is formatted with the number of items that have updates. The badge and click handling
 * come entirely from the caller.
 */
@Composable
internal fun UpdatesItem(
    updatesItems: List<ILibraryItem>,
    updatesBadged: Boolean,
    updatesItemClicked: () -> Unit
) = SimpleInformationDisplay(
    stringResource(R.string.library_updates_available).format(updatesItems.size),
    stringResource(R.string.library_download_up_to_date_resources),
    image = {
        Icon(
            modifier = Modifier
                .width(72.dp)
                .height(56.dp),
            painter = painterResource(id = R.drawable.updates_ic),
            contentDescription = "Download All Results Icon",
            tint = Color.Unspecified
        )
    },
    badged = updatesBadged,
    padding = PaddingValues(horizontal = 16.dp),
    onClick = updatesItemClicked
)

/**
 * Audio products use the audio list layout, and other products use the standard item layout.
 */
@Composable
internal fun WishlistItem(
    detail: ProductDetail,
    badged: Boolean = false,
    padding: PaddingValues = PaddingValues(),
    onClick: () -> Unit = {}
) {
    val type = if (detail.isAudio()) LibraryImageEnum.LIST_AUDIO else LibraryImageEnum.LIST_ITEM
    // A null title or cover URL becomes an empty string. The last image argument is true only for
    // E_TEXT products.
    SimpleInformationDisplay(
        headerText = stringResource(id = R.string.wishlist_item_on_sale),
        subText = stringResource(id = R.string.wishlist_item_on_sale_limited_time).format(detail.title ?: ""),
        image = {
            LibraryImageServerUrl(
                detail.coverImageUrl.orEmpty(),
                type,
                false,
                false,
                detail.productForm == ProductFormEnum.E_TEXT
            )
        },
        badged = badged,
        padding = padding,
        onClick = onClick
    )
}
