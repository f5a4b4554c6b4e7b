/*
 * Draws one video as a fixed-size tablet grid tile and sends taps and long presses to the
 * callbacks the caller supplies, choosing which one by edit mode and download state. The tile is a
 * column whose weighted inner panel stacks the artwork box, a centred video icon and spacers, with
 * an expiry caption below it when the video has expired. The artwork overlays follow the same
 * flags as the click handling: a favourite toggle while editing, a progress overlay with a cancel
 * corner while downloading, or a download corner when not yet downloaded. The composable keeps no
 * state of its own and redraws from the Video and edit flag it receives.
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
import quabevio.melvovio.fragments.library.views.common.GridSubText
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.themes.QuabeVioTheme

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryTabletGridVideo(
    video: Video,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onDrillIntoVideoTracks: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit
) {
    // Read here in composable scope because the click lambdas below run outside composition and
    // cannot read a CompositionLocal themselves.
    val hapticFeedback = LocalHapticFeedback.current
    Column(
        modifier = Modifier.size(138.dp, 198.dp)
            .combinedClickable(
                onLongClick = {
                    if (isEditingFavorites && video.isFavorite) {
                        // While editing, only favourites can start a reorder; a long press on a
                        // non-favourite in edit mode matches neither branch and does nothing.
                        onReorderFavorite()
                    }
                    else if(!isEditingFavorites){
                        // Haptic feedback fires before the caller's handler, and only outside edit
                        // mode.
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                },
                onClick = {
                    if (isEditingFavorites) {
                        // Edit mode is checked first, so while editing a tap only toggles the
                        // favourite whatever the download state.
                        onToggleFavorite()
                    }
                    else if(!video.downloaded && !video.currentlyDownloading){
                        // A tap starts a download only when the video is neither downloaded nor
                        // downloading; a tap during a download matches no branch, so cancelling
                        // goes through the corner button.
                        onDownloadLibraryItem()
                    }
                    else if (video.downloaded) {
                        // Only fully downloaded videos open their tracks.
                        onDrillIntoVideoTracks()
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives this panel whatever height of the 198dp tile the optional expiry
        // caption leaves over.
        Column(
            modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground).weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Box(
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 8.dp),
                contentAlignment = Alignment.Center) {
                LibraryImage(video, type = LibraryImageEnum.TABLET_GRID_VIDEO)
                if (isEditingFavorites) {
                    EditFavorites(video.isFavorite, onToggleFavorite, Modifier.align(Alignment.TopEnd))
                }
                // Download overlays are hidden in edit mode because they use the same TopEnd
                // corner as the favourite control.
                if (!video.downloaded && !isEditingFavorites) {
                    if(video.currentlyDownloading){
                        DownloadOverlay(type = LibraryImageEnum.TABLET_GRID_VIDEO, curProgress = video.downloadProgress)
                        CancelDownloadLibraryCorner({ onCancelDownloadLibraryItem() }, modifier = Modifier.align(Alignment.TopEnd))
                    }
                    else {
                        DownloadLibraryCorner({ onDownloadLibraryItem() }, modifier = Modifier.align(Alignment.TopEnd))
                    }
                }
            }
            Spacer(modifier = Modifier.size(6.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Outlined.SmartDisplay,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = QuabeVioTheme.colors.otTertiaryForeground
                )
            }
            Spacer(modifier = Modifier.size(6.dp))
        }
        // The caption appears only for expired videos, so the flag passed to GridSubText is always
        // true here.
        if (ExpirationStateEnum2.isExpired(video.expirationState)) {
            GridSubText(stringResource(R.string.subscription_expired), ExpirationStateEnum2.isExpired(video.expirationState))
        }
    }
}
