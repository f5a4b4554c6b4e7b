/*
 * Draws a subscription's selection slots as a screen-width grid: locked-in volumes, then chosen
 * volumes, then empty placeholders. SlotOverview reads the slot total from the subscription
 * record, works out how many slots fit per row and how many remain open, and hands each slot to a
 * private composable. Tapping a locked-in or chosen slot calls navToStorePage with that volume's
 * product id.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.SubscriptionVolume
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.getGenericMissingResource
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.themes.QuabeVioTheme
import kotlin.math.floor
import unnamed.SubscriptionRecord

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SlotOverview(
    librarySub: SubscriptionRecord?,
    volumesLockedIn: List<SubscriptionVolume>,
    volumesChosen: Map<Long, ILibraryProduct>,
    navToStorePage: (Long) -> Unit
) {
    // With no subscription record, nothing is drawn.
    if (librarySub == null) return
    val horizPadding = 3.dp
    val totalSlots = librarySub.getInt64AtColumnNamed("selection_slot_count")

    // Dividing Dp by Dp gives a plain Float count; with a 360dp screen and a 100dp-wide slot this
    // is 360 / 103 ≈ 3.49.
    val slotsPerRow = LocalConfiguration.current.screenWidthDp.dp / (LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT.width.dp + horizPadding)
    val unselectedSlots = totalSlots - volumesLockedIn.size - volumesChosen.size

    // Rounds down so a partial slot never goes on a row, e.g. 3.49 becomes 3 per row.
    val itemsInEachRow = floor(slotsPerRow).toInt()
    val verticalPadding = 5.dp

    FlowRow(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalArrangement = Arrangement.spacedBy(verticalPadding),
        maxItemsInEachRow = itemsInEachRow
    ) {
        // Only show locked-in graphic when less than 3 rows
        if (totalSlots < slotsPerRow * 3) {
            // With the 3.49 example the limit is 10.47, so 10 total slots show locked-in volumes
            // and 11 hide them.
            volumesLockedIn.forEach { lockedIn ->
                LockedInLot(lockedIn, { navToStorePage(lockedIn.productId) }, horizPadding)
            }
        }
        // The map key is the product id, used both for the cover request and for navigation. The
        // value may be null.
        volumesChosen.forEach { selected ->
            ChosenSlot(selected.key, selected.value, { navToStorePage(selected.key) }, horizPadding)
        }
        for (i in 0..<unselectedSlots) {
            UnselectedSlot(horizPadding)
        }
    }
}

/**
 * Padding comes before size, so the divider-coloured background fills only the slot area and not
 * the horizontal gap.
 */
@Composable
private fun UnselectedSlot(horizPadding: Dp) {
    val slotImage = LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT

    Box(
        modifier = Modifier
            .padding(horizontal = horizPadding, vertical = 0.dp)
            .size(slotImage.width.dp, slotImage.height.dp)
            .background(QuabeVioTheme.colors.otDrawerDivider),
        contentAlignment = Alignment.TopStart
    ) {
        // nothing, just a visual placeholder
    }
}

@Composable
private fun ChosenSlot(productId: Long, product: ILibraryProduct?, onClick: () -> Unit, horizPadding: Dp) {
    val slotImage = LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT
    // Clickable is applied before padding, so the horizontal gap around the cover also responds to
    // taps.
    Box(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = horizPadding, vertical = 0.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // A missing product falls back to the E_TEXT form for the image request, the placeholder
        // and the document type.
        val productForm = product?.productForm ?: ProductFormEnum.E_TEXT
        val unselectedReq = StoreUtils.requestBitmapUrlForProductForm(productId, productForm)
        val unselectedResource =
            getGenericMissingResource(productForm)
        LibraryImage(productId, unselectedReq, unselectedResource, ProductFormEnum.getDocumentTypeForEnum(productForm), slotImage.width.dp, slotImage.height.dp)
        // A centred accent-coloured check mark drawn over the cover marks the slot as chosen.
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .align(Alignment.Center),
            tint = QuabeVioTheme.colors.otAccentColor
        )
    }
}

@Composable
private fun LockedInLot(volume: SubscriptionVolume, onClick: () -> Unit, horizPadding: Dp) {
    val slotImage = LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT
    // Unlike ChosenSlot, this outer Box gets a fixed size before its padding is applied.
    Box(
        modifier = Modifier
            .size(slotImage.width.dp, slotImage.height.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = horizPadding, vertical = 0.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Uses the volume's stored cover path rather than a store request. When the volume has no
        // doc, document type 1 is used for both the placeholder and the type.
        LibraryImage(volume.productId, volume.coverImagePath, getGenericMissingResource(volume.doc?.documentType ?: 1), volume.doc?.documentType ?: 1, slotImage.width.dp, slotImage.height.dp)
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .align(Alignment.Center),
            tint = QuabeVioTheme.colors.otBlack
        )
    }
}
