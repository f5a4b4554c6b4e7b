/*
 * Draws one video as a 94dp phone grid tile. The tile shows a thumbnail with a corner control
 * picked from the editing and download state, then a video icon row, then an expired caption when
 * the expiration check passes. The caller owns all state and actions. The tile only reads the
 * Video fields isFavorite, downloaded, currentlyDownloading, downloadProgress and expirationState,
 * and sends taps and long presses to the matching callback. Editing favorites wins over download
 * handling, both in the gestures and in which corner control is drawn.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.video

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SmartDisplay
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
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.GridSubText
import quabevio.melvovio.themes.QuabeVioTheme

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryPhoneGridVideo(
    video: Video,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onDrillIntoVideoTracks : () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick:() -> Unit,
) {
    // LocalHapticFeedback.current can only be read during composition, so it is captured here for
    // use inside the non-composable click lambdas.
    val feedback = LocalHapticFeedback.current
    Column(
    modifier = Modifier
    .width(94.dp)
        .combinedClickable(
        onLongClick  = {
            if (isEditingFavorites && video.isFavorite) {
                        // While editing, only favorites can be reordered, so a long press on a
                        // non-favorite in edit mode does nothing.
                        onReorderFavorite()
                    }

                    else if (!isEditingFavorites) {
                        // Outside edit mode the buzz fires before the caller's long-press handler
                        // runs.
                        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
    },
    onClick = {
        if (isEditingFavorites) {
            // Branch order sets tap priority. Editing toggles the favorite, an idle undownloaded
            // item starts its download, and a downloaded item opens its tracks. With downloaded
            // false and currentlyDownloading true, no branch matches and the tap is ignored.
            onToggleFavorite()
        }
        else if (!video.downloaded && !video.currentlyDownloading) {
            onDownloadLibraryItem()
        }
        else if (video.downloaded) {
            onDrillIntoVideoTracks()
        }
    }
),
verticalArrangement = Arrangement.Center,
horizontalAlignment = Alignment.CenterHorizontally
) {
    // Only this inner column gets the tertiary background, so the expired caption below sits
    // outside the tinted card.
    Column(
        modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Later children of the Box are drawn over the thumbnail, and the TopEnd alignment puts
        // each corner control at the image's top-right.
        Box(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            LibraryImage(video, LibraryImageEnum.PHONE_GRID_VIDEO)

            // This control and the download controls never appear together, because the download
            // branch requires edit mode to be off.
            if (isEditingFavorites) {
                EditFavorites(
                    video.isFavorite,
                     onToggleFavorite,
                    modifier = Modifier.align(Alignment.TopEnd)
                )

            }

            // Only show download button if item is not downloaded, not edit favorites
            if (!video.downloaded && !isEditingFavorites) {
                // An in-progress download shows the progress overlay plus a cancel corner, and an
                // idle one shows the download corner. Downloaded items get no corner control at
                // all.
                if (video.currentlyDownloading) {
                    //show download overlay and cancel button
                    DownloadOverlay(
                        LibraryImageEnum.PHONE_GRID_VIDEO,
                        video.downloadProgress,

                        )
                    CancelDownloadLibraryCorner(
                        onCancelDownloadLibraryItem,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                } else {
                    //show download cloud button
                    DownloadLibraryCorner(
                        onDownloadLibraryItem,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }
            }
        }
        Spacer(modifier = Modifier.size(6.dp))
        Row (
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ){
            // A null contentDescription makes accessibility services skip this icon.
            Icon (
                imageVector = Icons.Outlined.SmartDisplay,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = QuabeVioTheme.colors.otTertiaryForeground
            )

        }
        Spacer(modifier = Modifier.size(6.dp))
    }
    if (ExpirationStateEnum2.isExpired(video.expirationState)) {
        // The second argument repeats the same expiration check that guards this call.
        GridSubText(
            stringResource(R.string.subscription_expired),
            ExpirationStateEnum2.isExpired(video.expirationState)
        )
    }
    }
}
