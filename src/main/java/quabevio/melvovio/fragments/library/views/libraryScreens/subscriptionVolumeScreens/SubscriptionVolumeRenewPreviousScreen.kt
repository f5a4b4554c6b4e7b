/*
 * Shows the volumes picked in the previous month of a volume subscription and lets the user pick
 * them again for the current month's slots. The top bar holds a slot overview, and below it a lazy
 * list with a sticky clear and select-all header and one switch row per volume. All selection
 * state lives in pickerStateModel. These composables only read lastMonthsChosen, volumesLockedIn
 * and volumesChosen, and change the selection only through onToggleVolumeChosen. A toggle that
 * returns false, or a select-all that does not fit, opens an alert dialog driven by local
 * remembered state. Entries whose productId is -1L draw nothing and ignore clicks.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadow
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.OTSwitch
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.fragments.library.views.common.getGenericMissingResource
import quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens.common.SlotOverview
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.product.models.ProductPageTypeEnum
import quabevio.melvovio.store.product.views.navigation.StoreScreenRoutes
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.themes.QuabeVioTheme

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SubscriptionVolumeRenewPreviousScreen(pickerStateModel: LibrarySubscriptionVolumePickerStateModel, navController: NavHostController) {
    // Shared by the system back handler and the top bar's back arrow, so both pop the same
    // navigation entry.
    val onBackPressed: () -> Unit = { navController.popBackStack() }

    // Sends system back presses through the same pop as the top bar, instead of leaving the
    // default back behaviour in place.
    BackHandler(onBack = onBackPressed)

    // Builds a store product-page route of type VOLUME_SUBSCRIPTION with "library" as the last
    // argument. It is used both by the slot overview and by tapping a row.
    val navToStore = { volumeId: Long ->
        val args = StoreScreenRoutes.StoreProductPage.withArgs(volumeId, ProductPageTypeEnum.VOLUME_SUBSCRIPTION, "library")
        navController.navigate(args)
    }

    Scaffold(
        topBar = {
            Column (
                Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // Takes its title from the last-month-volumes string resource.
                BasicTopBarWithShadow(stringResource(id = R.string.subscription_last_month_volumes), onBackPressed)
                // The overview gets the subscription, the locked-in volumes, the chosen volumes
                // and the store navigation callback, so it shows the same selection state as the
                // list below.
                SlotOverview(pickerStateModel.librarySub, pickerStateModel.volumesLockedIn, pickerStateModel.volumesChosen, navToStore)
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        content = { contentPadding ->
            Box(modifier = Modifier.padding(contentPadding), contentAlignment = Alignment.TopStart) {
                // The empty message is drawn inside the Box, and the LazyColumn below is still
                // composed, so the sticky header stays on screen even with nothing to list.
                if (pickerStateModel.lastMonthsChosen.isEmpty()) {
                    LibrarySimpleFillScreenWithMessageText(stringResource(id = R.string.annotations_empty))
                }

                // Turns the locked-in products into a set of ids so each row can check lock status
                // by id. The set is rebuilt on every recomposition of this content.
                val lockedInVolumeIds = pickerStateModel.volumesLockedIn.map {
                    it.productId
                }.toSet()

                // Holds the product whose toggle was refused. A non-null value shows the dialog
                // below, and dismissing it or pressing OK sets it back to null.
                val cannotAddVolume = remember {
                    mutableStateOf<ILibraryProduct?>(null)
                }


                // The sticky header keeps the clear and select-all buttons visible while the rows
                // scroll.
                LazyColumn(Modifier.padding(horizontal = 16.dp)) {
                    stickyHeader {
                        ClearOrAddAllHeader(pickerStateModel)
                    }

                    // Every row gets showDivider true except the one at lastIndex, so no divider
                    // is drawn after the final row.
                    itemsIndexed(pickerStateModel.lastMonthsChosen) { index, subscriptionVolume ->
                        LastMonthChosen(
                            subscriptionVolume,
                            volumesLockedIn = lockedInVolumeIds,
                            volumesChosen = pickerStateModel.volumesChosen,
                            onProductClicked = {
                                if (subscriptionVolume.productId != -1L) {
                                    // A -1L id is never sent to the store page. The row for it is
                                    // also not drawn by LastMonthChosen.
                                    navToStore(subscriptionVolume.productId)
                                }
                            },
                            onToggleVolumeChosen = {
                                if (subscriptionVolume.productId != -1L) {
                                    // The model returns false when it refuses the toggle. Only
                                    // then is the product kept so the user is told why the switch
                                    // did not change.
                                    val success = pickerStateModel.onToggleVolumeChosen(subscriptionVolume.productId, subscriptionVolume)
                                    if (!success){
                                        cannotAddVolume.value = subscriptionVolume
                                    }
                                }
                            },
                            showDivider = pickerStateModel.lastMonthsChosen.lastIndex != index
                        )
                    }

                }

                // Inside apply, this is the refused product, so this.title fills the body's format
                // argument. A null title is passed as an empty string.
                cannotAddVolume.value?.apply {
                    CustomAlertDialog(
                        onDismiss = { cannotAddVolume.value = null },
                        title = stringResource(id = R.string.subscription_cannot_add_volume_title),
                        text = stringResource(id =  R.string.subscription_cannot_add_volume_body).format(this.title ?: ""),
                        onConfirmButton = {
                            OTTextOnlyButton(
                                buttonText = stringResource(R.string.ok).uppercase(),
                                textColor = QuabeVioTheme.colors.otMainForeground,
                                onButtonClick = { cannotAddVolume.value = null }
                            )
                        }
                    )
                }
            }
        }
    )
}

/**
 * Header row with two buttons that change the selection of the whole last-month list at once, plus
 * the dialog shown when select-all does not fit.
 */
@Composable
fun ClearOrAddAllHeader(pickerStateModel: LibrarySubscriptionVolumePickerStateModel) {
    // Remembered flag that opens the all-selections-full dialog. It is set only by onAddAll and
    // cleared by the dialog.
    val openSlotOverflowMessage = remember {
        mutableStateOf(false)
    }

    // Clears only the chosen ids that also appear in lastMonthsChosen, by toggling each matching
    // product once through the model. Volumes chosen from elsewhere, and locked-in volumes, are
    // left alone.
    val onClearAll = {
        pickerStateModel.volumesChosen.keys.forEach{
            pickerStateModel.lastMonthsChosen.firstOrNull{product ->
                product.productId == it
            }?.let {
                pickerStateModel.onToggleVolumeChosen(it.productId, it)
            }
        }
    }

    // The labeled lambda gives a place to return from. It either selects every last-month volume
    // or selects none and shows the overflow dialog.
    val onAddAll : () -> Unit = onAddAll@{
        // Free slots are selection_slot_count minus locked-in minus chosen. With no librarySub
        // this is null, and the else branch below shows the overflow dialog.
        val maxSlots =  pickerStateModel.librarySub?.run {
            this.getInt64AtColumnNamed("selection_slot_count") - pickerStateModel.volumesLockedIn.size - pickerStateModel.volumesChosen.size
        }



        // A locked-in or chosen volume that is also in the last-month list already takes a slot,
        // so each one adds a slot back. For example, with 5 slots, 1 locked and 2 chosen there are
        // 2 free. If the locked one and one chosen one are in the list, 2 + 2 gives 4.
        val newSlots = maxSlots?.let{ slots ->
            var slotsRemaining = slots
            pickerStateModel.volumesLockedIn.forEach { volume ->
                if (pickerStateModel.lastMonthsChosen.any { lastMonth -> lastMonth.productId == volume.productId }) {
                    // We have a slot
                    slotsRemaining++
                }
            }

            pickerStateModel.volumesChosen.forEach { (id, _) ->
                if (pickerStateModel.lastMonthsChosen.any { lastMonth -> lastMonth.productId == id }) {
                    // We add a slot back
                    slotsRemaining++
                }
            }

            slotsRemaining
        }



        // Goes ahead only when the whole last-month list fits in the adjusted count. Continuing
        // the example, a list of 4 fits, and a list of 5 opens the dialog.
        if (newSlots != null && pickerStateModel.lastMonthsChosen.size <= newSlots) {
            // Volumes already in volumesChosen are skipped so toggling does not unselect them.
            pickerStateModel.lastMonthsChosen.forEach {volume ->
                if (!pickerStateModel.volumesChosen.containsKey(volume.productId)) {
                    pickerStateModel.onToggleVolumeChosen(volume.productId, volume)
                }
            }
        } else {
            // Nothing is toggled in this branch, so select-all adds either all of the list or none
            // of it.
            openSlotOverflowMessage.value = true
        }
    }

    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        OTTextOnlyButton(
            buttonText = stringResource(id = R.string.search_clear),
            textColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            onButtonClick = onClearAll,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontWeight = FontWeight.Normal
        )

        // Both buttons share the same style; only the label and callback differ.
        OTTextOnlyButton(
            buttonText = stringResource(id = R.string.select_all),
            textColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            onButtonClick = onAddAll,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontWeight = FontWeight.Normal
        )
    }

    // The dialog has a title and no body text. Both OK and dismiss close it.
    if (openSlotOverflowMessage.value) {
        CustomAlertDialog(
            onDismiss = { openSlotOverflowMessage.value = false },
            title = stringResource(id = R.string.subscription_all_selections_full),
            text = null,
            onConfirmButton = {
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.ok).uppercase(),
                    textColor = QuabeVioTheme.colors.otMainForeground,
                    onButtonClick = { openSlotOverflowMessage.value = false }
                )
            }
        )
    }
}

/**
 * One list row showing a cover, title, authors and a selection switch, with an optional indented
 * divider below.
 */
@Composable
private fun LastMonthChosen(
    product: ILibraryProduct,
    onProductClicked: () -> Unit,
    onToggleVolumeChosen: () -> Unit,
    volumesLockedIn : Set<Long>,
    volumesChosen : Map<Long, ILibraryProduct>,
    showDivider: Boolean
) {
    // Returning before the Column means a -1L entry takes no space and draws no divider.
    if (product.productId == -1L) {
        return
    }
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 7.dp)
                .clickable(onClick = onProductClicked),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A missing product form falls back to E_TEXT. That fallback is used for the image
            // URL, the placeholder and the document type alike.
            val productForm = product.productForm ?: ProductFormEnum.E_TEXT
            // Display Icon
            Box(contentAlignment = Alignment.TopStart ){
                LibraryImage(
                    productId = product.productId,
                    imageData = StoreUtils.requestBitmapUrlForProductForm(
                        product.productId,
                        productForm
                    ),
                    placeholder = getGenericMissingResource(productForm),
                    documentType = ProductFormEnum.getDocumentTypeForEnum(productForm),
                    width = LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT.width.dp,
                    height = LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT.height.dp
                )

                // The lock check comes first, so a volume that is both locked in and chosen shows
                // the lock rather than the check mark.
                if (volumesLockedIn.contains(product.productId)) {
                    Icon(
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center),
                        imageVector = Icons.Default.Lock,
                        contentDescription = null,
                        tint = QuabeVioTheme.colors.otBlack
                    )
                } else if (volumesChosen.containsKey(product.productId)) {
                    Icon(
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center),
                        imageVector = Icons.Default.CheckCircle,
                        contentDescription = null,
                        tint = QuabeVioTheme.colors.otAccentColor
                    )
                }
            }

            Spacer(modifier = Modifier.width(7.dp))

            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null title or author list shows as empty text. Each text is cut with an
                // ellipsis after two lines.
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

            // The switch shows as on for both chosen and locked-in volumes. It is disabled for
            // locked-in ones, so the row can only toggle volumes that are not locked in.
            OTSwitch(
                checked = volumesChosen.containsKey(product.productId) || volumesLockedIn.contains(product.productId),
                onCheckedChanged =  {
                    onToggleVolumeChosen()
                },
                enabled = !volumesLockedIn.contains(product.productId)
            )
        }
        // The 63dp left inset lines the divider up past the cover image rather than the row's
        // edge.
        if (showDivider) {
            HorizontalDivider(Modifier
                .absolutePadding(left = 63.dp), color = QuabeVioTheme.colors.otDrawerDivider)
        }
    }
}
