/*
 * Renders one library resource as a list row with a thumbnail, download controls, a three-line
 * description and, while favorites are being edited, a favorite toggle and a drag handle. The
 * isEditingFavorites flag switches the row between two modes. In that mode a tap toggles the
 * favorite instead of opening the item, long presses are ignored, and the download corners are
 * hidden. The resource's download fields decide whether the thumbnail is faded, shows progress
 * with a cancel corner, or offers a download corner. Every user action is passed to the caller
 * through the callbacks.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource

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
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource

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

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListResource(
    resource: Resource2,
    inBookSetView: Boolean,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: ()-> Unit,
    onLibraryItemClicked: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit,
    getResourceDescription: () -> String
) {
    // The haptic handle is read here, during composition, because a composition local cannot be
    // read inside the non-composable click lambdas below.
    val hapticFeedback = LocalHapticFeedback.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .background(Color.Transparent).combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        // In edit mode the whole row acts as the favorite toggle and calls the
                        // same callback as the EditFavorites control.
                        onToggleFavorite()
                    } else {
                        onLibraryItemClicked()
                    }
                },
                onLongClick = {
                    // Only trigger long-click if we're not **in** edit mode
                    if (!isEditingFavorites) {
                        // The haptic pulse fires before the caller's handler runs. In edit mode a
                        // long press does nothing at all.
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The favorite toggle appears only in edit mode, to the left of the thumbnail, with a 10dp
        // gap after it.
        if (isEditingFavorites) {
            EditFavorites(
                isFavorite = resource.isFavorite,
                toggleItemAsFavorite = onToggleFavorite,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
            Spacer(Modifier.width(10.dp))
        }

        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // A resource that is not downloaded is drawn semi-transparent and without a shadow. A
            // downloaded one is drawn opaque with a shadow.
            LibraryImage(
                libraryItem = resource,
                type = LibraryImageEnum.LIST_ITEM,
                semiTransparent = !resource.downloaded,
                showShadow = resource.downloaded
            )

            // Download controls appear only for resources that are not downloaded, and never in
            // edit mode, even when the item is not downloaded.
            if (!resource.downloaded && !isEditingFavorites) {
                // currentlyDownloading chooses between two sets of controls: the progress overlay
                // with a cancel corner, or a plain download corner. Either corner is pinned to the
                // top-end of the thumbnail box.
                if (resource.currentlyDownloading) {
                    DownloadOverlay(
                        type = LibraryImageEnum.LIST_ITEM,
                        curProgress = resource.downloadProgress
                    )
                    CancelDownloadLibraryCorner(
                        { onCancelDownloadLibraryItem() },
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                } else {
                    DownloadLibraryCorner({ onDownloadLibraryItem() }, modifier = Modifier.align(Alignment.TopEnd))
                }
            }
        }

        Spacer(Modifier.width(16.dp))
        // The "currently reading" text takes priority over the expired text. For example, an open,
        // expired resource shows currently reading outside a book set but shows expired inside
        // one. If neither case applies, the third line is null.
        val resourceAttribution = if (!inBookSetView && resource.isOpen) {
            stringResource(R.string.library_currently_reading)
        } else if (ExpirationStateEnum2.isExpired(resource.expirationState)) {
            stringResource(R.string.subscription_expired)
        } else {
            null
        }

        // weight(1f) gives the description all of the leftover width, which keeps the drag handle
        // at the row's end.
        ItemDescription(
            firstLine = resource.title,
            secondLine = getResourceDescription(),
            thirdLine = resourceAttribution,
            modifier = Modifier.weight(1f)
        )

        // The drag handle is shown only in edit mode, centred vertically at the right edge. It
        // also receives the favorite state.
        if (isEditingFavorites) {
            DragHandle(
                isFavorite = resource.isFavorite,
                onReorderFavorite = onReorderFavorite,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }

    }
}
