/*
 * Shows the library's pending resource updates as a scrollable list with an "all" action in the
 * top bar, or a full-screen message when there are none. The list comes from the view model's
 * libraryItemUpdates state and is re-read on each recomposition. Each row's actions call back into
 * the view model and log analytics events. The system back gesture and the top bar arrow share one
 * handler, which pops the library nav controller and then tells the view model the screen was
 * dismissed.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.updatesScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadowAndActionButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.fragments.library.views.common.SimpleInformationDisplay
import quabevio.melvovio.fragments.library.views.common.SimpleInformationDisplayWithActionButton
import quabevio.melvovio.fragments.library.views.common.SimpleInformationDisplayWithProgressBar
import quabevio.melvovio.themes.QuabeVioTheme

import core.otFoundation.analytics.AnalyticsParam

/**
 * Picks one of three row layouts for an item from its update and download flags; the caller
 * supplies the update action, the image type and a lazy publisher-or-author description.
 */
@Composable
private fun UpdatesAvailable(item: ILibraryItem,
                     updateResource: () -> Unit,
                     lie: LibraryImageEnum,
                     getPublisherOrAuthorResourceDescription: () -> String?
) {
    // The branches cover all four flag combinations: with no update available the completion
    // message shows whatever currentlyDownloading is, and an update that has not started shows the
    // button.
    when {
        item.hasAvailableUpdate().not() -> {
            // The string resource is a format pattern, and the item title is filled into it.
            SimpleInformationDisplay(headerText = stringResource(R.string.library_update_complete),
                subText = String.format(stringResource(R.string.library_update_has_been_updated), item.title),
                image = { LibraryImage(item, type = lie) },
                padding = PaddingValues(horizontal = 16.dp)
            )
        }
        item.hasAvailableUpdate() && item.currentlyDownloading.not() -> {
            SimpleInformationDisplayWithActionButton(
                headerText = item.title,
                subText = getPublisherOrAuthorResourceDescription() ?: "",
                buttonText = stringResource(R.string.library_update_verb).uppercase(),
                buttonTextColor = QuabeVioTheme.colors.otAccentColor,
                onClick = updateResource,
                image = { LibraryImage(item, type = lie) },
                padding = PaddingValues(horizontal = 16.dp
                )
            )
        }
        // The progress bar reads item.downloadProgress, so the row redraws only when a
        // recomposition supplies a newer item.
        item.hasAvailableUpdate() && item.currentlyDownloading -> {
            SimpleInformationDisplayWithProgressBar(
                headerText = String.format(stringResource(R.string.library_currently_updating), item.title),
                image = { LibraryImage(item, type = lie) },
                progress = item.downloadProgress,
                padding = PaddingValues(horizontal = 16.dp),
                maxProgressBarWidth = 315.dp
            )
        }
    }
}

@Composable
fun UpdatesScreen(libraryViewModel: LibraryViewModel, libraryNavController: NavHostController) {
    // The constant key makes the open event fire once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(true) {
        AnalyticsDelegate.logEvent(eventContext = "library",
            eventName = "open_updates",
            AnalyticsParam("source", "actions menu")
        )
    }
    
    // Popping comes first, so the view model is told of the dismissal after navigation has already
    // left this screen.
    val onBackPressed = {
        libraryNavController.popBackStack()
        libraryViewModel.onUpdatesScreenDismmissed()
    }
    
    // Routes the system back action through the same handler as the top bar arrow, so both paths
    // notify the view model.
    BackHandler(onBack = { onBackPressed() })
    
    // Collecting the state makes the screen recompose whenever the view model emits a new update
    // list.
    val libraryItems = libraryViewModel
            .libraryItemUpdates
            .collectAsState().value as List<ILibraryItem>
    
    Scaffold(
        topBar = {
            BasicTopBarWithShadowAndActionButton(
                header = stringResource(R.string.store_updates),
                onBackPressed = onBackPressed,
                actionButton = {
                    OTTextOnlyButton(buttonText = stringResource(R.string.all),
                        textColor = QuabeVioTheme.colors.otAccentColor,
                        onButtonClick = { libraryViewModel.onUpdateAllLibraryItems(libraryItems) }
                    )
                }
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            if (libraryItems.isNotEmpty()) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp)
                ) {
                    // The index is used only to leave out the divider after the last row.
                    itemsIndexed(libraryItems) { index, item ->
                        Column() {
                            // The image type is worked out once per row and kept across
                            // recompositions of that row.
                            val lie : LibraryImageEnum = remember { LibraryImageEnum.getListType(item) }
    
                            // Tapping update starts the download and logs the product id, with
                            // update_count set to how many items are listed at that moment.
                            UpdatesAvailable(item = item,
                                updateResource = {
                                    libraryViewModel.onUpdateLibraryItem(item)
                                    AnalyticsDelegate.logEvent(eventContext = "library",
                                        eventName = "download_single_resource_update",
                                        AnalyticsParam("product_id", item.productId),
                                        AnalyticsParam("update_count", libraryItems.size)
                                            )
                                },
                                lie,
                                getPublisherOrAuthorResourceDescription = { libraryViewModel.getPublisherOrAuthorLibraryItemDescription(item) }
                            )
        
                            // Divider between entries, aligned with the text after the image
                            if (index != libraryItems.lastIndex) {
                                val color = QuabeVioTheme.colors.otBlackOrWhite1F
                                // The divider is indented past the image plus a fixed 28dp; for
                                // example, an image type 40 wide gives a 68dp start.
                                val startPadding = 28.dp + lie.width.dp
                                OTHorizontalDivider(modifier = Modifier.absolutePadding(left = startPadding,
                                    top = 8.dp,
                                    bottom = 8.dp),
                                    color = color
                                )
                            }
                        }
                    }
                }
            } else {
                // Shown instead of the list whenever the collected list is empty.
                LibrarySimpleFillScreenWithMessageText(stringResource(R.string.library_no_updates_available))
            }
        }
    }
}
