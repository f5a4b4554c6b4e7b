/*
 * Shows the main page of the split library view, choosing one of three states from two view model
 * flows. A non-empty item list is drawn as a scrollable column, which wins even while loading. An
 * empty list shows a no-results message once loading ends, and a spinner otherwise. Tapping a book
 * set navigates the split nav controller to that set's route. While the scroll position is
 * restored, an overlay covers the list until KeepScrollPosition or a timeout clears the shared
 * flag.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.mainLibrarySplitScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.scrolling.HideUntilScrolled
import quabevio.melvovio.common.scrolling.KeepScrollPosition
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.SplitLibraryItemView
import quabevio.melvovio.fragments.library.views.librarySplitScreens.navigation.SplitLibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Takes the view model as the source of all displayed state and actions; the nav controller is
 * used only for drilling into book sets.
 */
@Composable
fun LibrarySplitMainScreen(
    splitViewModel: LibrarySplitViewModel,
    splitNavController: NavHostController
) {
    // region state variables
    val splitLibraryBackgroundColor = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor

    // Builds the book set route from the product id with withArgs and pushes it onto the split
    // controller's back stack. The same lambda is handed to every item row.
    val onDrillIntoBookSet: (Long) -> Unit = { bookSetProductId ->
        val bookSetRoute = SplitLibraryScreenRoutes.SplitLibraryBookSetScreen.withArgs(bookSetProductId)
        splitNavController.navigate(bookSetRoute)
    }

    // region content composable
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = splitLibraryBackgroundColor,
    ) {
        // The Scaffold has no bars here, but its content padding is still applied to the inner
        // Box.
        val scaffoldPadding = it

        // Both flows are collected with lifecycle awareness, so collection pauses while the
        // screen's lifecycle is below STARTED.
        val libraryItemsToDisplay by splitViewModel.libraryItemsToDisplay.collectAsStateWithLifecycle()
        val isLoadingData by splitViewModel.loadingData.collectAsStateWithLifecycle()

        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(scaffoldPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Branch order matters: any items present means the list is shown even if loadingData
            // is true. The message appears only when the list is empty and loading has finished.
            if (libraryItemsToDisplay.isNotEmpty()) {
                // region library lazy list
                val scrollStateModel by splitViewModel.scrollStateModel.collectAsStateWithLifecycle()
                // The list state is remembered only while this branch is composed, so an empty
                // result followed by new items starts from a fresh state.
                val lazyListState = rememberLazyListState()

                // we want this to reset with the change in view so display whole list on new view but then hides
                // when the lazy list is scrolled
                val displayFullListAfterFilterChange =
                    remember(
                        key1 = scrollStateModel.lastItemIndex, // this line causes the reset we want
                    ) {
                        // Starts true, so the overlay covers the list each time lastItemIndex
                        // changes. It is cleared either by KeepScrollPosition through
                        // setHideUntilScrolled or by the overlay's timeout callback.
                        mutableStateOf(true)
                    }

                KeepScrollPosition(
                    scrollStateModel,
                    lazyListState,
                    setHideUntilScrolled = { displayFullListAfterFilterChange.value = it },
                )

                LazyColumn(state = lazyListState) {
                    // Rows are keyed by productId, so each row's composition follows its product
                    // when the list is reordered or filtered. Product ids must be unique, because
                    // LazyColumn rejects duplicate keys.
                    itemsIndexed(
                        items = libraryItemsToDisplay,
                        key = { _, libraryItem ->
                            libraryItem.productId
                        },
                    ) { index, libraryItemModel ->
                        Column {
                            SplitLibraryItemView(
                                libraryItemModel,
                                { item, engine -> splitViewModel.onOpenLibraryItem(item, engine!!) },
                                onDrillIntoBookSet,
                                { splitViewModel.getLibraryItemDescription(it).orEmpty() },
                            )
                            // Only the final row gets a spacer instead of a divider. With three
                            // items, indices 0 and 1 draw dividers and index 2 gets the 8dp
                            // spacer.
                            if (index != libraryItemsToDisplay.lastIndex) {
                                OTHorizontalDivider(
                                    modifier =
                                        Modifier
                                            .absolutePadding(
                                                left = 16.dp,
                                                top = 8.dp,
                                                right = 24.dp,
                                                bottom = 8.dp,
                                            ),
                                )
                            } else {
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                        }
                    }
                }

                // Declared after the LazyColumn inside the same Box, so it is drawn on top of the
                // list while hide is true.
                HideUntilScrolled(
                    hide = displayFullListAfterFilterChange.value,
                    color = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor,
                    hideTimedOutShowScreen = { displayFullListAfterFilterChange.value = false },
                )
            } else if (!isLoadingData) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The current filter is read only in the empty state to choose the wording.
                    val curFilter by splitViewModel.curFilter.collectAsState()
                    LibrarySimpleFillScreenWithMessageTextAndSubtext(
                        message =
                        if (curFilter.filterType == LibraryFilterType.FilterTypeAllBooks) {
                            // The all-books filter gets a generic no-books message, because there
                            // is no filter to name.
                            stringResource(R.string.library_no_books)
                        } else {
                            // The filter's title is substituted into the resource's format
                            // placeholder, for example a filter titled Mystery fills that slot.
                            stringResource(R.string.library_no_filter_results).format(curFilter.title)
                        },
                        subtext = stringResource(R.string.library_check_cloud_change_filter),
                    )
                }
            } else {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    if (isLoadingData) {
                        // Shown only when the list is empty and data is still loading.
                        LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
                    }
                }
            }
        }
        // endregion
    }
    // endregion content composable
}
