/*
 * Draws one video entry in the library list and routes its taps and long presses to the caller's
 * callbacks. What a tap does depends on the editing flag first and then on the video's download
 * state. Editing mode adds a favorite toggle before the image and a drag handle at the end, and
 * hides the download controls. While a download is in progress, the thumbnail shows the download
 * progress and a cancel corner.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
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
    onReorderFavorite: () -> Unit,
    onDrillIntoVideoTracks: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit,
    getResourceDescription: () -> String,
) {
    val haptic = LocalHapticFeedback.current

    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .background(Color.Transparent)
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        // While editing favorites, a tap only toggles the favorite, even for a
                        // video that is not downloaded, so no download can start from a tap in
                        // this mode.
                        onToggleFavorite()
                    } else if (!video.downloaded && !video.currentlyDownloading) {
                        // A download starts only when the video is neither downloaded nor
                        // downloading. A tap during a download matches no branch and does nothing.
                        onDownloadLibraryItem()
                    } else if (video.downloaded) {
                        onDrillIntoVideoTracks()
                    }
                },
                onLongClick = {
                    if (!isEditingFavorites) {
                        // Both the haptic pulse and the callback sit inside the editing check, so
                        // a long press has no effect while editing.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                }
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isEditingFavorites) {
            EditFavorites(
                video.isFavorite,
                onToggleFavorite,
                Modifier
                    .align(Alignment.CenterVertically)
            )
            Spacer(Modifier.width(10.dp))
        }
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            LibraryImage(video, LibraryImageEnum.LIST_VIDEO, false, false)
            // The download corners appear only for videos that are not downloaded, outside editing
            // mode. A download in progress gets the progress overlay and a cancel corner;
            // otherwise a download corner sits at the bottom end.
            if (!video.downloaded && !isEditingFavorites) {
                if (video.currentlyDownloading) {
                    DownloadOverlay(LibraryImageEnum.LIST_VIDEO, video.downloadProgress)
                    CancelDownloadLibraryCorner(
                        { onCancelDownloadLibraryItem() },
                        Modifier.align(Alignment.BottomEnd)
                    )
                } else {
                    DownloadLibraryCorner(
                        { onDownloadLibraryItem() },
                        Modifier.align(Alignment.BottomEnd)
                    )
                }
            }
        }

        Spacer(Modifier.width(16.dp))
        // getResourceDescription is called each time this row is composed. The expired text is
        // passed only when the expiration state counts as expired, and null otherwise. weight(1f)
        // lets the description take the width left beside the image and the optional drag handle.
        ItemDescription(
            video.title,
            getResourceDescription(),
            if (ExpirationStateEnum2.isExpired(video.expirationState)) stringResource(R.string.subscription_expired) else null,
            Modifier.weight(1f)
        )
        // The drag handle is shown only while editing and receives the favorite flag along with
        // the reorder callback.
        if (isEditingFavorites) {
            DragHandle(
                video.isFavorite,
                onReorderFavorite,
                Modifier
                    .align(Alignment.CenterVertically)
            )
        }
    }
}
