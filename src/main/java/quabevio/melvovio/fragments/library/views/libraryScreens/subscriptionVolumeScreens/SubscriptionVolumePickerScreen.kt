/*
 * Renders a paged list of subscription volumes where the user chooses volumes, then confirms and
 * locks the chosen ones into the subscription. Products, locked-in volumes, the chosen map,
 * filters, sort and search all come from the state model. The chosen map is a SnapshotStateMap
 * that rows change in place. The top bar, slot overview and confirmation dialog read that same
 * map. Control runs from Save to the confirmation dialog to onLockInChosenVolumes, and the state
 * model's chosenVolumesLockedInSuccess result then either pops the screen or shows an error. More
 * products are requested whenever the list is scrolled to its last item.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadowAndActionButton
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTOutlinedButton
import quabevio.melvovio.common.OTSearchLine
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.fragments.library.data.SVFilterItem
import quabevio.melvovio.fragments.library.data.SVSortItem
import quabevio.melvovio.fragments.library.models.ILibraryImage
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.SubscriptionVolume
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.getGenericMissingResource
import quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens.common.SlotOverview
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.product.models.ProductPageTypeEnum
import quabevio.melvovio.store.product.views.navigation.StoreScreenRoutes
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.themes.QuabeVioTheme

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

import unnamed.SubscriptionRecord

/**
 * Entry composable: wires back navigation, store navigation and the state model into a Scaffold.
 * The top bar holds the save action, slot overview, optional renew button and the
 * filter/sort/search row, and the body holds the product list. The state model's fields are read
 * directly, so each observed change recomposes only the parts that read it.
 */
@Composable
fun SubscriptionVolumePickerScreen(
    pickerStateModel: LibrarySubscriptionVolumePickerStateModel,
    navController: NavHostController
) {
    // Shared by the system back gesture, the top bar's back action, the lock-in success effect and
    // the error dialog's OK button, so all four leave the screen the same way by popping one
    // back-stack entry.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }
    BackHandler(onBack = onBackPressed)

    // Builds the store product route for a product id with the volume-subscription page type and
    // the "library" argument. Row taps use it, and the top bar is also handed it.
    val navToStore: (Long) -> Unit = { productId: Long ->
        val route = StoreScreenRoutes.StoreProductPage.withArgs(
            productId,
            ProductPageTypeEnum.VOLUME_SUBSCRIPTION,
            "library"
        )
        navController.navigate(route)
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Column(verticalArrangement = Arrangement.Top) {
                VolumePickerTopBar(
                    librarySub = pickerStateModel.librarySub,
                    volumesLockedIn = pickerStateModel.volumesLockedIn,
                    volumesChosen = pickerStateModel.volumesChosen,
                    onLockInChosenVolumes = pickerStateModel.onLockInChosenVolumes,
                    navToStorePage = navToStore,
                    onBackPressed = onBackPressed,
                )
                // The renew entry shows only when there is at least one earlier month's choice;
                // with an empty list the filter row follows straight after the slot overview.
                if (pickerStateModel.lastMonthsChosen.isNotEmpty()) {
                    RenewPreviousButton(
                        onNavToRenewScreen = {
                            navController.navigate(LibraryScreenRoutes.SubscriptionVolumeRenewPreviousScreen.route)
                        }
                    )
                }
                // Filter moves to its own screen, while sort and search report back through the
                // state model's callbacks without leaving this screen.
                FilterSortSearch(pickerStateModel, navController)
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { paddingValues ->
        if (pickerStateModel.volumeProducts == null) {
            // A null product list means nothing has been delivered yet, so a full-size spinner
            // replaces the list. An empty but non-null list instead shows an empty LazyColumn.
            LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
        } else {
            val volumesListState = rememberLazyListState()
            val volumesLockedIn: List<SubscriptionVolume> =
                pickerStateModel.volumesLockedIn
            // Locked-in volumes are reduced to a set of ids so each row checks membership by id
            // instead of scanning the list. The set is rebuilt whenever this branch recomposes.
            val volumesLockedInIds: Set<Long> = volumesLockedIn.map { it.productId }.toSet()
            // This is the state model's own map instance, not a copy. A toggle in any row is
            // therefore seen by the top bar, slot overview and confirmation dialog without a
            // separate callback to the model.
            val volumesChosen: SnapshotStateMap<Long, ILibraryProduct> =
                pickerStateModel.volumesChosen

            Box {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(paddingValues),
                    state = volumesListState
                ) {
                    // orEmpty gives the lazy item scope a non-null list without relying on the
                    // null check made outside it.
                    val products = pickerStateModel.volumeProducts.orEmpty()
                    // The divider is dropped only for the last index. For example, with 5 products
                    // rows 0 to 3 draw one and row 4 does not. Rows that render nothing still
                    // count toward the index.
                    itemsIndexed(products) { index, product ->
                        VolumeProduct(
                            product = product,
                            volumesLockedInIds = volumesLockedInIds,
                            volumesChosen = volumesChosen,
                            onProductClicked = {
                                navToStore.invoke(product.productId)
                            },
                            onToggleVolumeChosen = {
                                if (volumesChosen.containsKey(product.productId)) {
                                    // Toggling is keyed by productId, so the map holds at most one
                                    // entry per id and a second toggle of the same id removes it
                                    // again.
                                    volumesChosen.remove(product.productId)
                                } else {
                                    volumesChosen[product.productId] = product
                                }
                            },
                            showDivider = index != products.size - 1
                        )
                    }
                }
                // While a further page loads, the spinner is drawn in the Box over the list
                // already shown, instead of replacing it as in the null case above.
                if (pickerStateModel.loading) {
                    LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
                }
            }

            // Requests the next page once the last list item becomes visible
            val shouldLoadMore by remember {
                // Reading layoutInfo inside derivedStateOf recomputes on every scroll, but
                // recomposition happens only when the boolean flips. With 20 items, a last visible
                // index of 19 gives true and 18 gives false. An empty list has no visible items,
                // so lastVisibleIndex is null and the result is false.
                derivedStateOf {
                    val layoutInfo = volumesListState.layoutInfo
                    val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index
                    lastVisibleIndex != null && lastVisibleIndex >= layoutInfo.totalItemsCount - 1
                }
            }
            if (shouldLoadMore) {
                // Called directly during composition rather than from an effect, so it runs again
                // on each recomposition of this scope while shouldLoadMore stays true.
                pickerStateModel.onRequestMoreProducts.invoke()
            }
        }

        // Keyed on the result, so the effect restarts whenever the state model changes it. Only
        // true leaves the screen; null and false do nothing here.
        LaunchedEffect(pickerStateModel.chosenVolumesLockedInSuccess) {
            if (pickerStateModel.chosenVolumesLockedInSuccess == true) {
                onBackPressed.invoke()
            }
        }
        // A false result shows a modal error whose OK button pops back to the previous screen
        // instead of returning to the picker.
        if (pickerStateModel.chosenVolumesLockedInSuccess == false) {
            CustomAlertDialog(
                {},
                stringResource(id = R.string.error),
                stringResource(id = R.string.something_went_wrong),
                null
            ) {
                OTButton(
                    stringResource(id = android.R.string.ok),
                    onBackPressed,
                    Modifier.weight(1f),
                    QuabeVioTheme.colors.otBlackOrWhite,
                    QuabeVioTheme.colors.otAccentColor
                )
            }
        }
    }
}

/**
 * Top bar with the Save action and, below it, the slot overview. The overview receives the
 * subscription record, the locked-in list, the live chosen map and the store navigation callback.
 */
@Composable
private fun VolumePickerTopBar(
    librarySub: SubscriptionRecord?,
    volumesLockedIn: List<SubscriptionVolume>,
    volumesChosen: SnapshotStateMap<Long, ILibraryProduct>,
    onLockInChosenVolumes: () -> Unit,
    navToStorePage: (Long) -> Unit,
    onBackPressed: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top
    ) {
        BasicTopBarWithShadowAndActionButton(
            stringResource(R.string.subscription_choose_volumes),
            onBackPressed
        ) {
            // Kept local to the top bar, so the dialog's visibility is not part of the state model
            // and resets if this part leaves composition.
            val showLockIn = remember { mutableStateOf(false) }
            OTTextOnlyButton(
                buttonText = stringResource(R.string.menu_save),
                textColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
                onButtonClick = {
                    if (volumesChosen.isNotEmpty()) {
                        // With nothing chosen the tap is ignored, so the confirmation dialog never
                        // opens on an empty selection.
                        showLockIn.value = true
                    }
                },
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal
            )
            if (showLockIn.value) {
                LockInVolumesConfirmationDialog(
                    onDismiss = { showLockIn.value = false },
                    onLockInChosenVolumes = onLockInChosenVolumes,
                    volumesChosen = volumesChosen,
                    expirationDate = librarySub?.let {
                        // The slot expiration is turned into epoch seconds and placed in the
                        // device's default time zone. With no subscription record the date is
                        // null, and the dialog message uses an empty string in its place.
                        Instant.ofEpochSecond(it.selectionSlotExpiration.toUnixSeconds().toLong())
                            .atZone(ZoneId.systemDefault())
                    }
                )
            }
        }
        SlotOverview(
            librarySub,
            volumesLockedIn,
            volumesChosen,
            navToStorePage
        )
    }
}

/**
 * Confirmation dialog that shows one cover per chosen volume, a message that depends on the count
 * and includes the formatted expiration, and Add and Cancel buttons.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LockInVolumesConfirmationDialog(
    onDismiss: () -> Unit,
    onLockInChosenVolumes: () -> Unit,
    volumesChosen: Map<Long, ILibraryProduct>,
    expirationDate: ZonedDateTime?
) {
    // Computed once when the dialog enters composition. A missing date or any formatting exception
    // yields null, which the message later replaces with an empty string.
    val futureDate = remember {
        if (expirationDate != null) {
            try {
                // Full month name, two-digit day and year, then an unpadded 12-hour time with the
                // AM/PM marker and no space, so 14:05 renders as 2:05PM. Month and marker text
                // follow the default locale.
                val formatter = DateTimeFormatter.ofPattern("MMMM dd, yyyy, h:mma")
                    .withLocale(Locale.getDefault())
                formatter.format(expirationDate)
            } catch (_: Exception) {
                null
            }
        } else {
            null
        }
    }

    // Closes the dialog before starting the lock-in, so it is gone whatever the outcome. The
    // outcome is handled by the effect and error dialog in the main screen.
    fun lockInAndDismiss() {
        onDismiss.invoke()
        onLockInChosenVolumes.invoke()
    }

    CustomAlertDialog(
        onDismiss,
        {
            Text(
                text = stringResource(R.string.subscription_confirm_add_volumes_header),
                color = QuabeVioTheme.colors.otMainForeground,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        },
        {
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                horizontalArrangement = Arrangement.Center,
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // One cover per entry in the live chosen map. A product with no form falls back to
                // E_TEXT for the image URL, the placeholder and the document type alike.
                volumesChosen.values.forEach { product ->
                    val productForm = product.productForm ?: ProductFormEnum.E_TEXT
                    val image: ILibraryImage = LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT
                    LibraryImage(
                        product.productId,
                        StoreUtils.requestBitmapUrlForProductForm(product.productId, productForm),
                        getGenericMissingResource(productForm),
                        ProductFormEnum.getDocumentTypeForEnum(productForm),
                        image.width.dp,
                        image.height.dp
                    )
                }
            }

            // Uses the plural text only for more than one volume. Save opens the dialog only with
            // at least one chosen, so at that moment the singular text covers exactly one.
            val textResId = if (volumesChosen.size > 1) {
                R.string.subscription_confirm_add_volumes_body
            } else {
                R.string.subscription_confirm_add_volumes_body_singular
            }

            // The resource receives the count first and the date second. With three volumes
            // chosen, the plural string gets 3 and the formatted expiration, or an empty string if
            // there is none.
            Text(
                text = String.format(
                    stringResource(id = textResId),
                    volumesChosen.size,
                    futureDate ?: ""
                ),
                modifier = Modifier
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        },
        {
            // Add runs lockInAndDismiss. Equal weights with Cancel split the button row in half,
            // and the inner paddings keep a gap between them.
            OTButton(
                buttonText = stringResource(R.string.subscription_add),
                onClick = { lockInAndDismiss() },
                modifier = Modifier
                    .weight(1f)
                    .absolutePadding(left = 8.dp),
                textColor = QuabeVioTheme.colors.otBlackOrWhite,
                buttonBgColor = QuabeVioTheme.colors.otAccentColor,
                fontSize = 18.sp
            )
        }
    ) {
        // Cancel only closes the dialog and leaves the chosen map as it was, so reopening shows
        // the same selection.
        OTOutlinedButton(
            buttonText = stringResource(id = R.string.cancel),
            onClick = onDismiss,
            modifier = Modifier
                .weight(1f)
                .absolutePadding(right = 8.dp),
            textColor = QuabeVioTheme.colors.otMainForeground,
            buttonBorderColor = QuabeVioTheme.colors.otTertiaryBackground,
            fontSize = 18.sp
        )
    }
}

/**
 * One product row. A tap opens the product's store page; a long press gives haptic feedback and
 * opens a menu to view details or add or remove the volume.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun VolumeProduct(
    product: ILibraryProduct,
    volumesLockedInIds: Set<Long>,
    volumesChosen: Map<Long, ILibraryProduct>,
    onProductClicked: () -> Unit,
    onToggleVolumeChosen: () -> Unit,
    showDivider: Boolean
) {
    // A product whose id is -1 renders nothing at all, not even its divider, though it still takes
    // up an index in the list.
    if (product.productId == -1L) {
        return
    }
    Column {
        // Menu visibility is local to this row, so opening one row's menu does not affect any
        // other row.
        val showDropdownMenu = remember { mutableStateOf(false) }
        val hapticFeedback = LocalHapticFeedback.current
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 7.dp)
                .combinedClickable(
                    onClick = onProductClicked,
                    onLongClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        showDropdownMenu.value = true
                    }
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val productForm = product.productForm ?: ProductFormEnum.E_TEXT
            Box(contentAlignment = Alignment.TopStart) {
                val image: ILibraryImage = LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT
                LibraryImage(
                    product.productId,
                    StoreUtils.requestBitmapUrlForProductForm(product.productId, productForm),
                    getGenericMissingResource(productForm),
                    ProductFormEnum.getDocumentTypeForEnum(productForm),
                    image.width.dp,
                    image.height.dp
                )
                // Locked-in takes precedence: a product that is both locked in and chosen shows
                // only the lock overlay, never the check.
                if (volumesLockedInIds.contains(product.productId)) {
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center),
                        tint = QuabeVioTheme.colors.otBlack
                    )
                } else if (volumesChosen.containsKey(product.productId)) {
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center),
                        tint = QuabeVioTheme.colors.otAccentColor
                    )
                }
            }
            Spacer(modifier = Modifier.width(7.dp))
            Column(modifier = Modifier.weight(1f)) {
                // A missing title or author list shows as empty text. Authors are joined with
                // commas, and both texts are capped at two lines with an ellipsis.
                Text(
                    text = product.title ?: "",
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 16.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Text(
                    text = product.authors?.joinToString(", ") ?: "",
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    fontSize = 14.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            Spacer(modifier = Modifier.width(7.dp))
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = QuabeVioTheme.colors.otMainForeground
            )
        }

        if (showDivider) {
            // The divider is inset 63.dp from the left, so it does not span the full row width.
            HorizontalDivider(
                modifier = Modifier.absolutePadding(left = 63.dp),
                color = QuabeVioTheme.colors.otDrawerDivider
            )
        }

        // The menu is composed only while open, so each time it opens its items are built from the
        // current locked-in and chosen state.
        if (showDropdownMenu.value) {
            CommonDropdownMenu(
                showDropdownMenu.value,
                { showDropdownMenu.value = false }
            ) {
                CommonDropDownMenuItem(
                    stringResource(id = R.string.view_details),
                    Icons.Outlined.Info,
                    {
                        showDropdownMenu.value = false
                        onProductClicked.invoke()
                    }
                )
                // Locked-in volumes get only the details item. Without the add/remove item, a
                // locked volume cannot be toggled from this menu.
                if (!volumesLockedInIds.contains(product.productId)) {
                    val isChosen = volumesChosen.containsKey(product.productId)
                    // Label and icon follow the current choice, Remove when chosen and Add
                    // otherwise; either way the same toggle callback flips the entry.
                    val text = if (isChosen) {
                        stringResource(id = R.string.subscription_remove)
                    } else {
                        stringResource(id = R.string.subscription_add)
                    }
                    val icon = if (isChosen) {
                        Icons.Filled.RemoveCircleOutline
                    } else {
                        Icons.Filled.Add
                    }
                    CommonDropDownMenuItem(
                        text,
                        icon,
                        {
                            // Closes the menu first, then flips this product in the shared chosen
                            // map.
                            showDropdownMenu.value = false
                            onToggleVolumeChosen.invoke()
                        }
                    )
                }
            }
        }
    }
}

/**
 * Section header: a full-width divider with small tertiary text under it, indented 16.dp like the
 * product rows.
 */
@Composable
internal fun ListHeader(header: String) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            color = QuabeVioTheme.colors.otDrawerDivider
        )
        Text(
            text = header,
            modifier = Modifier
                .padding(bottom = 5.dp)
                .padding(horizontal = 16.dp),
            color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}

/**
 * Centered 24.dp progress indicator laid out as a full-width row with a small bottom gap.
 */
@Composable
fun VolumesLoadingSpinnerItem() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 3.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = QuabeVioTheme.colors.otAccentColor
        )
    }
}

/**
 * Full-width bordered bar that opens the renew-previous screen. Padding is applied before
 * clickable, so the 8.dp and 7.dp margin around the bar does not respond to taps.
 */
@Composable
private fun RenewPreviousButton(onNavToRenewScreen: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 7.dp)
            .clickable(onClick = onNavToRenewScreen)
            .border(1.dp, QuabeVioTheme.colors.otOutlinedButtonBorderColor)
    ) {
        Text(
            text = stringResource(id = R.string.subscription_previous_volumes),
            modifier = Modifier
                .align(Alignment.Center)
                .padding(vertical = 7.dp),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.align(Alignment.CenterEnd),
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
    }
}

/**
 * Row of filter, sort and search controls with a collapsible search line below it. Only the
 * expanded flag lives here; filters, sort and search text come from the state model.
 */
@Composable
private fun FilterSortSearch(
    pickerStateModel: LibrarySubscriptionVolumePickerStateModel,
    navController: NavHostController
) {
    val searchExpanded = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.padding(vertical = 7.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Filter(
                filterItemsChosen = pickerStateModel.filterItemsChosen,
                onFilterButtonClicked = {
                    navController.navigate(LibraryScreenRoutes.SubscriptionVolumeFilterScreen.route)
                }
            )
            Sort(
                pickerStateModel.sortItemChosen,
                pickerStateModel.sortOptions,
                pickerStateModel.onSortItemChosen
            )
            // Search only toggles the local flag. Collapsing hides the line but does not call
            // onSearchTextChanged, so any text typed stays in the state model.
            Search(searchExpanded.value) {
                searchExpanded.value = !searchExpanded.value
            }
        }
        AnimatedVisibility(visible = searchExpanded.value) {
            // searchText is collected as Compose state, so each new value redraws the line, and
            // edits go back through onSearchTextChanged.
            OTSearchLine(
                pickerStateModel.searchText.collectAsState().value,
                pickerStateModel.onSearchTextChanged,
                QuabeVioTheme.colors.otLibraryBackground
            )
        }
    }
}

@Composable
private fun Filter(
    filterItemsChosen: List<SVFilterItem>,
    onFilterButtonClicked: () -> Unit,
) {
    // With no filters the control is plain text that opens the filter screen. With one or more it
    // becomes a bordered chip with an icon and the count; for example, two filters format the
    // count string with 2.
    if (filterItemsChosen.isEmpty()) {
        Text(
            text = stringResource(id = R.string.library_add_filter),
            modifier = Modifier.clickable(
                onClick = onFilterButtonClicked
            ),
            color = QuabeVioTheme.colors.otBlackOrWhiteCC,
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    } else {
        Row(
            modifier = Modifier
                .border(1.dp, QuabeVioTheme.colors.otAccentColor, RoundedCornerShape(2.dp))
                .clickable(onClick = onFilterButtonClicked)
                .padding(horizontal = 4.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.FilterList,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = QuabeVioTheme.colors.otAccentColor
            )
            Text(
                text = String.format(
                    stringResource(id = R.string.subscription_filters_count),
                    filterItemsChosen.size
                ),
                color = QuabeVioTheme.colors.otAccentColor,
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Sort control whose label adds the chosen sort's display text after the sort-by label. Its menu
 * exists only when options are provided.
 */
@Composable
private fun Sort(
    sortItemChosen: SVSortItem?,
    sortOptions: List<SVSortItem>?,
    onSortItemChosen: ((SVSortItem) -> Unit)?
) {
    val showSortMenu = remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier.clickable(onClick = { showSortMenu.value = true }),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val text: String = sortItemChosen?.let { chosen ->
                stringResource(id = R.string.sort_by) + ": " + chosen.display
            } ?: stringResource(id = R.string.sort_by)
            Text(
                text = text,
                color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Icon(
                imageVector = Icons.Filled.SwapVert,
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp),
                tint = QuabeVioTheme.colors.otBlackOrWhiteCC
            )
        }
        // With null options a tap still sets the flag, but no menu is composed, so nothing
        // appears.
        if (sortOptions != null) {
            CommonDropdownMenu(
                showSortMenu.value,
                { showSortMenu.value = false }
            ) {
                sortOptions.forEach { dropDownItem ->
                    val title = dropDownItem.display
                    // Options missing either a display title or an id are skipped entirely.
                    if (title != null && dropDownItem.id != null) {
                        // The current option shows a check, and clicking it only closes the menu
                        // without calling onSortItemChosen.
                        if (dropDownItem.current == true) {
                            CommonDropDownMenuItem(
                                title,
                                Icons.Filled.Check,
                                { showSortMenu.value = false },
                                false
                            )
                        } else {
                            CommonDropDownMenuItem(
                                title,
                                {
                                    // A null callback makes choosing an option just close the
                                    // menu.
                                    onSortItemChosen?.invoke(dropDownItem)
                                    showSortMenu.value = false
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Toggle for the search line. The arrow points up while the line is expanded and down while it is
 * collapsed.
 */
@Composable
private fun Search(
    searchExpanded: Boolean,
    onSearchToggled: () -> Unit
) {
    Row(
        modifier = Modifier.clickable(onClick = onSearchToggled),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = QuabeVioTheme.icons.otSearch),
            contentDescription = stringResource(id = R.string.search),
            modifier = Modifier.size(20.dp),
            tint = QuabeVioTheme.colors.otBlackOrWhiteCC
        )
        Text(
            text = stringResource(id = R.string.search),
            modifier = Modifier.padding(horizontal = 3.dp),
            color = QuabeVioTheme.colors.otBlackOrWhiteCC,
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
        )
        Icon(
            imageVector = if (searchExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = QuabeVioTheme.colors.otBlackOrWhiteCC
        )
    }
}
