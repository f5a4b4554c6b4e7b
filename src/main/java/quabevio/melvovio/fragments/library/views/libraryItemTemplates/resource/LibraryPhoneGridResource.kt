/*
 * Draws one library resource as a fixed-width cell in the phone grid: a cover image with a corner
 * control stacked on it, then one line of subtext. Whether favorites are being edited decides what
 * a tap or long press does and which corner control sits over the image. The subtext is chosen in
 * priority order: an expiry notice outside book set view, the volume name inside it, otherwise a
 * currently-reading label when the resource is open.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.GridSubText
import quabevio.melvovio.fragments.library.views.common.LibraryImage

import core.otBook.library.otLibrary

/**
 * Cell width, applied in dp to the outer column, so every grid cell has the same width whatever
 * its image.
 */
private const val maxWidth = 94f

/**
 * Keeps no state of its own; every action is reported through the callbacks, so what is shown
 * changes only when the caller passes new values.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryPhoneGridResource(
    resource: Resource2,
    inBookSetView: Boolean,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit
) {
    // The same image type goes to both the cover and the download overlay so the overlay matches
    // the cover's size.
    val libraryImage = LibraryImageEnum.PHONE_GRID_ITEM
    val haptic = LocalHapticFeedback.current

    // In edit mode a tap toggles the favorite; otherwise it opens the item.
    Column(
        modifier = Modifier
            .width(maxWidth.dp)
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) onToggleFavorite()
                    else onLibraryItemClicked()
                },
                onLongClick = {
                    if (isEditingFavorites && resource.isFavorite) {
                        // Only favorites can be reordered, so a long press on a non-favorite while
                        // editing does nothing.
                        onReorderFavorite()
                    } else if (!isEditingFavorites) {
                        // Haptic feedback accompanies the long press only outside edit mode.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Children stack at the top start by default; the corner controls override this with
            // TopEnd.
            Box(contentAlignment = Alignment.TopStart) {
                // Covers of resources not yet downloaded are drawn semi-transparent and without a
                // shadow.
                LibraryImage(
                    libraryItem = resource,
                    type = libraryImage,
                    semiTransparent = !resource.downloaded,
                    showShadow = resource.downloaded
                )
                if (isEditingFavorites) {
                    EditFavorites(resource.isFavorite, onToggleFavorite, Modifier.align(Alignment.TopEnd))
                }
                // Download controls are hidden in edit mode, so the top-end corner holds either
                // the favorite toggle or a download control, never both.
                if (!resource.downloaded && !isEditingFavorites) {
                    // While downloading, a progress overlay plus a cancel corner take the place of
                    // the download corner.
                    if (resource.currentlyDownloading) {
                        DownloadOverlay(libraryImage, resource.downloadProgress)
                        CancelDownloadLibraryCorner({ onCancelDownloadLibraryItem() }, Modifier.align(Alignment.TopEnd))
                    }
                    else {
                        DownloadLibraryCorner({ onDownloadLibraryItem() }, Modifier.align(Alignment.TopEnd))
                    }
                }
            }

            Spacer(modifier = Modifier.height(2.dp))

            // Outside book set view, an expired subscription takes priority over the
            // currently-reading label; inside it, the volume name is shown even for expired items.
            if (ExpirationStateEnum2.isExpired(resource.expirationState) && !inBookSetView) {
                GridSubText(stringResource(R.string.subscription_expired), true)
            } else if (inBookSetView) {
                // Volume name of this product within its parent book set, empty when not found
                val volumeName = otLibrary.getInstance()
                    .getCollection(resource.otDocument.getInt64AtColumnNamed("parent_bookset_id"))
                    ?.getComponent(resource.productId)
                    ?.getStringAtColumnNamed("volume_name")
                    ?.value ?: ""
                GridSubText(volumeName, false)
            } else if (resource.isOpen && !inBookSetView) {
                GridSubText(stringResource(R.string.library_currently_reading), false)
            }

            // Bottom gap below the subtext, present whether or not any subtext was drawn.
            Spacer(modifier = Modifier.height(6.dp))
        }
    }
}
