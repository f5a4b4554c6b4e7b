/*
 * Draws one video as a row in a library list. The row combines a thumbnail with download controls,
 * a description of up to three lines and, while favorites are being edited, a favorite toggle and
 * a drag handle. The row keeps no state of its own: on each recomposition it reads the video's
 * download, favorite and expiration fields and the isEditingFavorites flag, and sends taps and
 * long presses to the matching callback. Starting a download can be reached both by tapping the
 * row and through the corner icon on the thumbnail.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.video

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
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.DragHandle
import quabevio.melvovio.fragments.library.views.common.ItemDescription

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListVideo(
    video: Video,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite:() -> Unit,

    onDrillIntoVideoTracks: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,


    onLongClick: () -> Unit,

    getResourceDescription: () -> String
) {

    // The haptic feedback instance is read here during composition because CompositionLocals
    // cannot be read inside the click lambdas.
    val hapticFeedback = LocalHapticFeedback.current
    /**
     * A single combinedClickable handles both taps and long presses for the row,
     * routing each by the editing and download state.
     */
    val clickableModifier = Modifier
        .fillMaxWidth()
        .padding(
            horizontal = 0.dp,
            vertical = 8.dp
        )
        .background(
            Color.Transparent
        )
        .combinedClickable(
            onLongClick = {
                if (!isEditingFavorites) {
                    // Long presses are ignored while favorites are being edited; otherwise a
                    // vibration plays before onLongClick runs.
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onLongClick()
                }
            },
            onClick = {
                if (isEditingFavorites) {
                    onToggleFavorite()
                } else if (!video.downloaded && !video.currentlyDownloading) {
                    // Tapping an item that is neither downloaded nor downloading starts the
                    // download. Tapping while a download is in progress matches no branch and does
                    // nothing, so a download can be cancelled only from the corner icon.
                    onDownloadLibraryItem()
                } else if (video.downloaded) {
                    onDrillIntoVideoTracks()
                }
            }
        )

    Row(
        modifier = clickableModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // In edit mode the favorite toggle comes first, which pushes the thumbnail right by the
        // toggle's width plus a 10 dp gap.
        if (isEditingFavorites) {
            EditFavorites(video.isFavorite, onToggleFavorite, Modifier.align(Alignment.CenterVertically))
            Spacer(modifier = Modifier.width(10.dp))
        }


        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            LibraryImage(
                libraryItem = video,
                type = LibraryImageEnum.LIST_VIDEO
            )

            // Download controls overlay the thumbnail only for items that are not downloaded, and
            // only outside edit mode. A download in progress shows the progress overlay with a
            // cancel corner at the top end; an idle item shows the download corner instead.
            if (!video.downloaded && !isEditingFavorites) {
                if (video.currentlyDownloading) {
                    DownloadOverlay(type = LibraryImageEnum.LIST_VIDEO, curProgress = video.downloadProgress)
                    CancelDownloadLibraryCorner(onCancelDownloadLibraryItem, Modifier.align(
                        Alignment.TopEnd))
                } else {
                    DownloadLibraryCorner(onDownloadLibraryItem, Modifier.align(Alignment.TopEnd))
                }
            }
        }

        Spacer(modifier = Modifier.width(16.dp))
        // isExpired holds the expiry message text, or null when the item has not expired;
        // ItemDescription receives that null as its third line.
        val isExpired = if(ExpirationStateEnum2.isExpired(video.expirationState)) {
            stringResource(R.string.subscription_expired)
        } else {
            null
        }

        // weight(1f) gives the description whatever width remains after the thumbnail, the
        // spacers, and the toggle and drag handle when they are shown.
        ItemDescription(
            firstLine = video.title,
            secondLine = getResourceDescription(),
            thirdLine = isExpired,
            modifier = Modifier.weight(1f)
        )
        if (isEditingFavorites) {
            DragHandle(video.isFavorite, onReorderFavorite, Modifier.align(Alignment.CenterVertically))
        }
    }
}
