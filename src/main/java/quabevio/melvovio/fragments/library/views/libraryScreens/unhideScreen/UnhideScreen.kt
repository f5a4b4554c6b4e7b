/*
 * Lists the hidden library items and lets the user unhide each one, then tells them where to
 * download it again. A refresh is requested from LibraryViewModel once on entry. Its hidden-items
 * flow fills the list, and its loading flag drives the spinner and the empty message. When an item
 * is unhidden, its row turns into a short tutorial message. When that message finishes, the row
 * vanishes and a screen-level counter goes up. Both back paths, the system back and the top bar
 * arrow, pop the library nav stack.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.unhideScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.fragments.library.views.common.ListViewShortTutorialMessage
import quabevio.melvovio.fragments.library.views.common.SimpleLibraryItemListDisplayWithActionButton
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun UnhideScreen(
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController,
) {
    // The key true never changes, so the refresh runs once when the screen enters composition and
    // not again on recomposition.
    LaunchedEffect(key1 = true) {
        libraryViewModel.refreshUnhideScreenData()
    }

    // This is shared by BackHandler and the top bar so both back paths behave the same.
    val onBackPressed: () -> Unit = {
        libraryNavController.popBackStack()
    }

    BackHandler { onBackPressed() }

    val hiddenLibraryItems = libraryViewModel.hiddenLibraryItems.collectAsState().value
    val unhideDataLoading = libraryViewModel.unhideScreenLoading.value
    // This counts rows whose tutorial has finished and is compared with hiddenLibraryItems.size to
    // choose between the list and the empty message. It lives only in this composition, so it
    // starts at 0 again whenever the screen is re-entered. Example: with 3 hidden items, after
    // three tutorials finish the count is 3 and the empty message replaces the list.
    val totalItemsUnhidden = remember { mutableStateOf(0) }
    Scaffold(
        topBar = {
            BasicTopBarWithShadow(
                header = stringResource(id = R.string.hidden_resources),
                onBackPressed = onBackPressed
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(scaffoldPadding)
                .padding(vertical = 16.dp)
                .scrollable(rememberScrollState(), Orientation.Vertical)
        ) {
            // The list stays while at least one row still shows either its Unhide button or its
            // tutorial.
            if(hiddenLibraryItems.isNotEmpty() && totalItemsUnhidden.value != hiddenLibraryItems.size) {
                LazyColumn {
                    // Items have no key, so each row's remembered flags follow its position in the
                    // list, not the item itself.
                    itemsIndexed(hiddenLibraryItems) { index: Int, item: ILibraryItem ->
                        val itemIsUnhidden = remember { mutableStateOf(false) }
                        // A finished row emits nothing, which also drops its divider, so the row
                        // collapses out of the list.
                        if(!itemIsUnhidden.value) {
                            // While this is false the row shows the item with its Unhide button.
                            // Once true, the tutorial message takes its place.
                            val showRedownloadTutorial = remember { mutableStateOf(false) }
                            Column() {
                                if(!showRedownloadTutorial.value) {
                                    // The click asks the view model to unhide the item first, then
                                    // switches this row to the tutorial.
                                    SimpleLibraryItemListDisplayWithActionButton(
                                        headerText = item.title,
                                        subText = libraryViewModel.getPublisherOrAuthorLibraryItemDescription(
                                            item
                                        ) ?: "",
                                        image = {
                                            LibraryImage(
                                                libraryItem = item,
                                                type = LibraryImageEnum.getListType(item),
                                                false,
                                                item is Resource2 || item is Video
                                            )
                                        },
                                        buttonText = stringResource(id = R.string.unhide),
                                        buttonTextColor = QuabeVioTheme.colors.otBlackOrWhite,
                                        onClick = {
                                            libraryViewModel.onUnhideLibraryItem(item)
                                            showRedownloadTutorial.value = true
                                        },
                                        PaddingValues(horizontal = 16.dp)
                                    )
                                } else {
                                    ListViewShortTutorialMessage(
                                        tutorialMessage = String.format(
                                            stringResource(
                                                id = R.string.library_visit_cloud_to_download
                                            ),
                                            item.title
                                        ),
                                        onTutorialFinish = {
                                            itemIsUnhidden.value = true
                                            totalItemsUnhidden.value = totalItemsUnhidden.value + 1
                                        }
                                    )
                                }

                                // The index refers to the full list, so the last item never gets a
                                // divider, even after earlier rows have collapsed.
                                if(index != hiddenLibraryItems.lastIndex) {
                                    OTHorizontalDivider(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 8.dp),
                                        color = QuabeVioTheme.colors.otBlackOrWhite1F
                                    )
                                }
                            }
                        }
                    }
                }
            } else if((hiddenLibraryItems.isEmpty() || totalItemsUnhidden.value == hiddenLibraryItems.size) && !unhideDataLoading) {
                // This is only shown once loading has stopped, so an empty list during the refresh
                // shows just the spinner below.
                LibrarySimpleFillScreenWithMessageText(stringResource(id = R.string.no_resources_hidden))
            }

            // The spinner is drawn under whatever the column already shows, independent of the
            // list or message branches.
            if(unhideDataLoading) {
                LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
            }
        }
    }
}
