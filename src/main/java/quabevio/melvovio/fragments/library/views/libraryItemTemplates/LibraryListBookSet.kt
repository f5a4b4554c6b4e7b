/*
 * Draws one book set as a row in the library list, in either a browse mode or a favorites-editing
 * mode chosen by isEditingFavorites. In browse mode, a tap drills into the set, and a long press
 * gives haptic feedback and then calls onLongClick. While editing, a tap toggles the favorite, and
 * a favorite toggle and a drag handle frame the row. The cover box stacks the owned-volume count
 * with either the download overlay and cancel corner or the upsell badge, based on the download
 * and edit state.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.background
import androidx.compose.foundation.ExperimentalFoundationApi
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

/**
 * Keeps no state of its own: it reads bookSet's fields, and every user action goes back to the
 * caller through the lambdas.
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
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .background(Color(0x00000000))
            .combinedClickable(
                onClick = { if (isEditingFavorites) onToggleFavorite() else onDrillIntoBookSet() },
                onLongClick = {
                    if (!isEditingFavorites) {
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                }
            )
    ) {
        if (isEditingFavorites) {
            EditFavorites(bookSet.isFavorite, toggleItemAsFavorite = onToggleFavorite, modifier = Modifier.align(Alignment.CenterVertically))
            Spacer(modifier = Modifier.width(10.dp))
        }
        Box(contentAlignment = Alignment.TopStart) {
            LibraryImage(
                libraryItem = bookSet,
                type = LibraryImageEnum.LIST_ITEM,
                semiTransparent = bookSet.totalVolumesDownloaded.value == 0 || bookSet.currentlyDownloading,
                false
            )
            VolumeText(bookSet.totalVolumesOwnedCount.value.toString(), 12.sp, Modifier.align(Alignment.BottomCenter))
            // In edit mode the overlay and cancel corner are hidden even while
            // bookSet.currentlyDownloading is true.
            if (!isEditingFavorites && bookSet.currentlyDownloading) {
                DownloadOverlay(LibraryImageEnum.LIST_ITEM, bookSet.downloadProgress)
                CancelDownloadLibraryCorner(onCancelDownloadAllVolumes, Modifier.align(Alignment.TopEnd))
            }
            // The badge appears only when nothing is downloading, so it never shares the TopEnd
            // corner with the cancel control.
            if (isBadged && !isEditingFavorites && !bookSet.currentlyDownloading) {
                // validUpsells is collected only inside this branch, so it is observed only while
                // the badge is composed.
                val validUpsells = bookSet.validUpsells.collectAsState().value
                // The 7dp offset pushes the badge right and up, past the cover's corner. Tapping
                // it drills in, the same as a row tap in browse mode.
                NewBookSetUpsellsAvailableBadgeWithTotalNewText(validUpsells.size, onDrillIntoBookSet, modifier = Modifier.size(25.dp).align(Alignment.TopEnd).offset(x = 7.dp, y = (-7).dp))
            }
        }
        Spacer(modifier = Modifier.width(16.dp))

        // A third line is given only for an open set; otherwise null is passed.
        val bookSetOpenText: String? = if (bookSet.isOpen) {
            stringResource(R.string.library_currently_reading)
        } else {
            null
        }

        // weight(1f) lets the description fill the width that is left, which keeps the drag handle
        // at the row's end. getResourceDescription is called again on each recomposition.
        ItemDescription(bookSet.title, getResourceDescription(), thirdLine = bookSetOpenText, modifier = Modifier.weight(1f))
        if (isEditingFavorites) {
            DragHandle(bookSet.isFavorite, onReorderFavorite, Modifier.align(Alignment.CenterVertically))
        }
    }
}
