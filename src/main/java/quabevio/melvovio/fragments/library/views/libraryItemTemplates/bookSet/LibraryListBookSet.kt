package quabevio.melvovio.fragments.library.views.libraryItemTemplates.bookSet

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.NewBookSetUpsellsAvailableBadgeWithTotalNewText
import quabevio.melvovio.fragments.library.views.common.VolumeText
import quabevio.melvovio.fragments.library.views.common.DragHandle
import quabevio.melvovio.fragments.library.views.common.ItemDescription

import unnamed.addSpacer

/**
 * Row for one book set in the library list. In edit mode taps toggle the favorite and long clicks
 * are ignored; outside it taps drill in and long clicks go to onLongClick.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListBookSet(
    bookSet: BookSet,
    isEditingFavorites: Boolean,
    isBadged: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onDrillIntoBookSet: () -> Unit,
    onLongClick: () -> Unit,
    onCancelDownloadAllVolumes: () -> Unit,
    getResourceDescription: () -> String,
) {
    val haptics = LocalHapticFeedback.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .background(Color.Transparent)
            .combinedClickable(
                onLongClick = {
                    if (!isEditingFavorites) { // In editMode, we disable long click
                        // Haptic feedback fires only when the long click is actually handled, so
                        // edit mode gives no vibration for an ignored press.
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                },
                onClick = {
                    if (isEditingFavorites) {
                        onToggleFavorite()
                        // Returning here keeps a tap in edit mode from also drilling into the book
                        // set; the whole row then acts as the favorite toggle.
                        return@combinedClickable // if editMode is ON, we handle the click for just the marquee option
                    }
                    onDrillIntoBookSet()
                }

            ),
        horizontalArrangement = Arrangement.Start, // arrange as if a list
        verticalAlignment = Alignment.Top
    ) {
        if (isEditingFavorites) {
            EditFavorites(
                isFavorite = bookSet.isFavorite,
                toggleItemAsFavorite = onToggleFavorite,
                modifier = Modifier.align(alignment = Alignment.CenterVertically)
            )
            // Fixed 10 gap after the favorite toggle so the image stays left-aligned instead of
            // drifting.
            addSpacer(
                10f,
                Modifier
            ) // after editMode, do not push image to the center of the screen, provide some space
        }

        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
        ) {
            val imageType = LibraryImageEnum.LIST_ITEM

            // The placeholder shows when no volume is downloaded yet or while any download runs,
            // even if some volumes are already on disk.
            LibraryImage( // bookimageview
                libraryItem = bookSet,
                type = imageType,
                semiTransparent = bookSet.totalVolumesDownloaded.value == 0 || bookSet.currentlyDownloading, // current OT logic is when downloading we show placeholder image of the volume even if the book set is already downloaded
                false,
            )

            // BOTTOM RIGHT VOLUME TEXT
            VolumeText(
                text = (bookSet.totalVolumesOwnedCount.value).toString(),
                fontSize = 12.sp, // this one is unique to the list view
                modifier = Modifier.align(Alignment.BottomCenter),
            )

            // big download overlay
            if (!isEditingFavorites && bookSet.currentlyDownloading) {
                // Overlay and cancel corner appear only while downloading outside edit mode, so a
                // tap in edit mode cannot cancel a download by accident.
                DownloadOverlay(
                    type = imageType,
                    curProgress = bookSet.downloadProgress
                )
                CancelDownloadLibraryCorner(
                    onClick = onCancelDownloadAllVolumes,
                    modifier = Modifier.align(Alignment.TopEnd)
                )
            }

            // The upsell badge and the download overlay share the top-end corner, so the badge
            // only shows when no download is running and edit mode is off; otherwise it would
            // cover the cancel control.
            if (isBadged && !isEditingFavorites && !bookSet.currentlyDownloading) {
                /**
                 * We need to badge the ENTIRE BOOKSET IF there is an
                 * upsell that will get you a resource you don't have yet
                 * that is shown as a volume in the book set
                 *
                 * e.g. Shared within book set is Human Side, Pauline Claims
                 * upsell on individual volume is The Text of My Heart. My
                 * Heart will show as valid upsell, through the book set as a whole, needs badge
                 */
                NewBookSetUpsellsAvailableBadgeWithTotalNewText(
                    newUpsellsAvailable = bookSet.validUpsells.collectAsState().value.size,
                    onBadgeClicked = onDrillIntoBookSet,
                    modifier = Modifier
                        .size(25.dp)
                        .align(Alignment.TopEnd)
                        .offset(x = 7.dp, y = -7.dp)
                )
            }

        }

        Spacer(Modifier.width(16.dp))


        // Weight 1 lets the description take the width left after the image and spacer, which
        // keeps the drag handle pinned to the row's end.
        ItemDescription(
            firstLine = bookSet.title,
            secondLine = getResourceDescription(),
            thirdLine = if(bookSet.isOpen) stringResource(R.string.library_currently_reading) else null,
            modifier = Modifier.weight(1f)
        )

        // The drag handle appears only in edit mode, mirroring the favorite toggle at the start of
        // the row.
        if (isEditingFavorites) {
            DragHandle(
                isFavorite = bookSet.isFavorite,
                onReorderFavorite = onReorderFavorite,
                modifier = Modifier.align(Alignment.CenterVertically),
            )
        }
    }
}
