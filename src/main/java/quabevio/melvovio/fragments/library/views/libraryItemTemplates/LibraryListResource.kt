/*
 * Renders one library resource as a Compose list row, with an image and download controls on the
 * left, a three-line description in the middle and favorite-editing controls at the edges. The
 * isEditingFavorites flag switches the row between two modes. In edit mode, a tap toggles the
 * favorite, a long press does nothing and the download controls are hidden. Otherwise, a tap opens
 * the item, and a long press gives haptic feedback before calling onLongClick. Every action goes
 * out through the callbacks, and the row keeps no state of its own.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.DragHandle
import quabevio.melvovio.fragments.library.views.common.ItemDescription

/**
 * The opt-in covers combinedClickable, which handles both tap and long press on the whole row
 * below.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListResource(
    resource: Resource2,
    inBookSetView: Boolean,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit,
    getResourceDescription: () -> String
) {
    // Read during composition so that the long-press lambda can use it later, outside composition.
    val hapticFeedback = LocalHapticFeedback.current
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp)
        .background(Color.Transparent)
        .combinedClickable(
            onClick = {
                if (isEditingFavorites) {
                    // In edit mode the whole row acts as the favorite toggle, through the same
                    // callback that the EditFavorites control gets.
                    onToggleFavorite()
                } else {
                    onLibraryItemClicked()
                }
            },
            onLongClick = {
                if (!isEditingFavorites) {
                    // The vibration comes before the callback, and in edit mode a long press
                    // produces neither.
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onLongClick()
                }
            }
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The toggle and its 10dp spacer are in the same branch, so normal rows start flush with
        // the image.
        if (isEditingFavorites) {
            EditFavorites(
                isFavorite = resource.isFavorite,
                toggleItemAsFavorite = onToggleFavorite,
                modifier = Modifier.align(Alignment.CenterVertically),
            )
            Spacer(Modifier.width(10.dp))
        }
        Box {

            // The image is drawn first in the Box, so the overlay and the corner buttons that
            // follow stack on top of it; items that are not downloaded look faded and have no
            // shadow.
            LibraryImage(
                libraryItem = resource,
                type = LibraryImageEnum.LIST_ITEM,
                semiTransparent = !resource.downloaded,
                showShadow = resource.downloaded
            )
            // Download controls appear only for items that are not downloaded, and only outside
            // edit mode. While a download is in progress, the row shows a progress overlay and a
            // cancel corner; otherwise it shows a download corner, and both corners are pinned
            // top-left.
            if (resource.downloaded.not() && !isEditingFavorites) {
                if (resource.currentlyDownloading) {
                    DownloadOverlay(LibraryImageEnum.LIST_ITEM, resource.downloadProgress)
                    // add clickable cancel download button
                    CancelDownloadLibraryCorner(
                        onClick = { onCancelDownloadLibraryItem() },
                        modifier = Modifier.align(Alignment.TopStart)
                    )
                } else {
                    DownloadLibraryCorner(
                        onClick = { onDownloadLibraryItem() },
                        modifier = Modifier.align(Alignment.TopStart)
                    )
                }

            }
        }
        Spacer(Modifier.width(16.dp))
        // The third line favors "currently reading" over "expired", but only outside book set
        // view. For example, an open, expired item outside book set view shows only "currently
        // reading", and if neither case applies the line is null.
        ItemDescription(
            firstLine = resource.title,
            secondLine = getResourceDescription(),
            thirdLine = if (inBookSetView.not() && resource.isOpen)
                stringResource(R.string.library_currently_reading)
            else if (ExpirationStateEnum2.isExpired(resource.expirationState)) stringResource(R.string.subscription_expired)
            else null,
            modifier = Modifier.weight(1f),
        )
        // Because the description has weight(1f), it takes up the free width, which pushes the
        // drag handle to the far right edge.
        if (isEditingFavorites) {
            DragHandle(
                isFavorite = resource.isFavorite,
                onReorderFavorite = onReorderFavorite,
                modifier = Modifier.align(Alignment.CenterVertically),
                )
        }
    }

}
