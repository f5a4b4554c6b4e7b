/*
 * Shows a storage screen listing library items with their sizes, letting the user offload one item
 * or all expired ones. LibraryOffloadResourcesScreen reads offload data and a loading flag from
 * LibraryViewModel, then passes the data and callbacks down to OffloadLibraryItems, which renders
 * one OffloadLibraryItem row per resource. Each offload action calls the view model and then asks
 * it to refresh, so the list and sizes are re-read. Row expansion state lives in
 * OffloadLibraryItems, and rows only report taps, cancels and offloads upward through lambdas.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.offloadResourcesScreen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.LibraryOffloadStorageData
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.StorageUtils
import java.util.Locale
import unnamed.OtString

/**
 * Screen entry point: it picks between the resource list, an empty message and a loading spinner,
 * and wires the back button, offload actions and navigation to the manage audio screen.
 */
@Composable
fun LibraryOffloadResourcesScreen(libraryViewModel: LibraryViewModel, libraryNavController: NavHostController) {
    // Refresh data when screen becomes visible
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition, such as on
        // returning to it, not on every recomposition.
        libraryViewModel.refreshOffloadResourcesData()
    }

    // Starts as null until the view model's flow first emits, so the first frame falls through to
    // the empty or loading branch below.
    val libraryOffloadStorageData = libraryViewModel.offloadStorageData.collectAsState(null)
    val loading = libraryViewModel.offloadStorageDataLoading.value

    // Shared by the system back handler and the top bar arrow, so both pop the same back stack
    // entry.
    val onBackPressed = { libraryNavController.popBackStack() }
    val libraryOffloadData = libraryOffloadStorageData.value
    val resources = libraryOffloadData?.resources
    // Intercepts system back while this screen is composed, routing it through the same pop as the
    // top bar.
    BackHandler(
        onBack = { onBackPressed() }
    )
    Scaffold(
        topBar = {
            BasicTopBarWithShadow(
                header = stringResource(R.string.storage),
                onBackPressed = { onBackPressed() }
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        content = { scaffoldPadding ->
            Box(
                modifier = Modifier
                    .padding(scaffoldPadding)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The list shows only when data exists and has at least one resource; for example,
                // non-null data with an empty resources list and loading false shows the empty
                // message instead.
                if (libraryOffloadData != null && resources?.isNotEmpty() == true) {
                    OffloadLibraryItems(
                        libraryOffloadData,
                        { libraryItem ->
                            libraryViewModel.onOffloadLibraryItem(libraryItem)
                            // Refresh is requested right after the offload call so the removed
                            // item and changed sizes are re-read from the view model.
                            libraryViewModel.refreshOffloadResourcesData()
                        },
                        {
                            libraryViewModel.offloadAllExpiredResources()
                            // Same order as a single offload: act first, then reload so the
                            // expired total and list update.
                            libraryViewModel.refreshOffloadResourcesData()
                        },
                        { resource ->
                            libraryNavController.navigate(
                                LibraryScreenRoutes.ManageAudioDataScreen.withArgs(resource.productId, ManageAudioLayoutVariantEnum.OFFLOAD_DATA)
                            )
                        }
                    )
                } else if (!loading) {
                    LibrarySimpleFillScreenWithMessageText(stringResource(id = R.string.library_no_books_or_audio))
                }

                // Drawn after the list in the same Box, so during a refresh with data present the
                // spinner overlays the existing rows rather than replacing them.
                if (loading) {
                    LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
                }
            }
        },
    )
}

/**
 * Full-width button whose label is the subscription_offload_btn string with the formatted expired
 * total filled in through OtString.formatNamed.
 */
@Composable
private fun OffloadExpiredResourcesButton(
    expiredSize: Long,
    onClick: () -> Unit
) {
    val formattedSize = StorageUtils.formatSize(expiredSize)
    OTButton(
        buttonText = OtString.formatNamed(stringResource(R.string.subscription_offload_btn), formattedSize).value,
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        contentPadding = PaddingValues(vertical = 10.dp)
    )
}

/**
 * Renders the optional offload-all button above a lazy list of rows and owns which row is
 * expanded; it decides per tap whether to expand a row or hand the item to onManageAudioDownload.
 */
@Composable
private fun OffloadLibraryItems(
    libraryOffloadData: LibraryOffloadStorageData,
    onOffload: (ILibraryItem) -> Unit,
    onOffloadAllExpiredResources: () -> Unit,
    onManageAudioDownload: (ILibraryItem) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, end = 10.dp, top = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Show "Offload all expired resources" button if there are any expired resources
        if (libraryOffloadData.expiredResourcesSize > 0) {
            // Shown only when expiredResourcesSize is above zero, so a total of 0 hides both this
            // button and its spacer.
            OffloadExpiredResourcesButton(
                expiredSize = libraryOffloadData.expiredResourcesSize,
                onClick = onOffloadAllExpiredResources
            )
            Spacer(modifier = Modifier.height(6.dp))
        }

        // Holds the index of the one expanded row, or -1 when none is open, so at most one offload
        // confirmation shows at a time. It is keyed by position, not productId, so it is cleared
        // when a row is offloaded, before the list changes.
        val expandedDescriptionIndex = remember { mutableStateOf(-1) }
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            val resources = libraryOffloadData.resources
            // Each row's size comes from resourceSizeMap by productId and falls back to 0L when
            // the id is missing, so an unmapped item displays the formatted zero size.
            itemsIndexed(resources) { index, libraryItem ->
                val resourceSize = libraryOffloadData.resourceSizeMap[libraryItem.productId] ?: 0L
                // Expansion is compared by position, so only the row at the stored index shows its
                // confirmation section.
                val isResourceExpanded = expandedDescriptionIndex.value == index

                // Tapping an item whose documentType equals 2 and whose getIsVersified returns
                // true navigates away instead of expanding; any other item toggles its
                // confirmation section.
                OffloadLibraryItem(
                    libraryItem = libraryItem,
                    resourceSize = resourceSize,
                    isResourceExpanded = isResourceExpanded,
                    onExpandResource = {
                        if (libraryItem.otDocument.documentType == 2 &&
                            libraryItem.getIsVersified()
                        ) {
                            // Open the manage audio download screen instead of expanding
                            onManageAudioDownload(libraryItem)
                        } else {
                            // Toggle the resource description view
                            if (expandedDescriptionIndex.value == index) {
                                // Tapping the already open row closes it; for example, with index
                                // 3 open, tapping row 3 sets the value back to -1.
                                expandedDescriptionIndex.value = -1
                            } else {
                                // Tapping a different row moves expansion there, closing the
                                // previous one; with row 2 open, tapping row 5 sets the value to
                                // 5.
                                expandedDescriptionIndex.value = index
                            }
                        }
                    },
                    onCancel = {
                        expandedDescriptionIndex.value = -1
                    },
                    onOffload = {
                        expandedDescriptionIndex.value = -1
                        onOffload(libraryItem)
                    }
                )

                // Adds a gap between rows but not after the last one; a three-item list gets
                // spacers after indexes 0 and 1 only.
                if (index != libraryOffloadData.resources.lastIndex) {
                    Spacer(modifier = Modifier.height(4.dp))
                }
            }
        }
    }
}

/**
 * One resource row: thumbnail, title and formatted size, with a confirmation section that appears
 * when isResourceExpanded is true. It holds no expansion state of its own and only forwards taps,
 * cancel and offload to the caller.
 */
@Composable
internal fun OffloadLibraryItem(
    libraryItem: ILibraryItem,
    resourceSize: Long,
    isResourceExpanded: Boolean,
    onExpandResource: () -> Unit,
    onCancel: () -> Unit,
    onOffload: () -> Unit
) {
    val formattedSize = StorageUtils.formatSize(resourceSize)
    // Remembered so the same interaction source survives recomposition; paired with indication =
    // null below, so tapping the row shows no ripple.
    val interactionSource = remember {
        MutableInteractionSource()
    }
    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        color = QuabeVioTheme.colors.otTertiaryBackground
    ) {
        Column(modifier = Modifier.padding(vertical = 2.dp, horizontal = 0.dp)) {
            // The whole row, thumbnail and text, is the tap target that calls onExpandResource;
            // the confirmation buttons sit outside it.
            Row(
                modifier = Modifier
                    .absolutePadding(left = 8.dp, top = 3.dp, right = 0.dp, bottom = 3.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = { onExpandResource() }
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    contentAlignment = Alignment.TopStart
                ) {
                    LibraryImage(
                        libraryItem = libraryItem,
                        type = LibraryImageEnum.getListType(libraryItem),
                        semiTransparent = false
                    )
                }

                Spacer(Modifier.width(16.dp))
                // weight(1f) gives the text column the width left after the image and spacer, so a
                // long title wraps to two lines and then ellipsizes instead of pushing the row
                // wider.
                Column(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(1f)
                ) {
                    Text(
                        text = libraryItem.title,
                        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                        fontSize = 14.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = formattedSize,
                        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                        fontSize = 12.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }

            // Expanded offload confirmation section
            AnimatedVisibility(
                visible = isResourceExpanded
            ) {
                // Composed only while visible, using AnimatedVisibility's default enter and exit
                // animations when isResourceExpanded changes.
                Column {
                    Spacer(modifier = Modifier.height(4.dp))
                    OTHorizontalDivider()
                    Spacer(modifier = Modifier.height(12.dp))

                    // Fills the explanation string with the same formatted size shown in the row,
                    // so the number in the confirmation matches the one above it.
                    val explanationText = OtString.formatNamed(
                        stringResource(R.string.offload_book_explanation),
                        formattedSize
                    ).value

                    Text(
                        text = explanationText,
                        modifier = Modifier.padding(horizontal = 8.dp),
                        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                        fontSize = 14.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both button labels are uppercased using the device's default locale, so
                        // casing follows locale rules.
                        OTTextOnlyButton(
                            buttonText = stringResource(R.string.settings_cancel).uppercase(Locale.getDefault()),
                            textColor = QuabeVioTheme.colors.otCancelColor,
                            onButtonClick = onCancel
                        )

                        Spacer(Modifier.width(17.dp))

                        // Calls onOffload, which the caller uses to clear the expanded index
                        // before passing the item on.
                        OTTextOnlyButton(
                            buttonText = stringResource(R.string.offload).uppercase(Locale.getDefault()),
                            textColor = QuabeVioTheme.colors.otAccentColor,
                            onButtonClick = onOffload
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}
