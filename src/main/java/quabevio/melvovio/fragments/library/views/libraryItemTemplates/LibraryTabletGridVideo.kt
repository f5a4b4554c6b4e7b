/*
 * Draws one video tile for the tablet library grid as a fixed 138 by 198 dp card. The card holds
 * an image area with favorite-editing and download overlays, a centered video icon, and a caption
 * shown only when the video has expired. Taps and long presses are routed by edit mode and the
 * video's download flags. The overlays read those same flags, so download controls appear only
 * outside edit mode and while the video is not yet downloaded. SubText draws the caption as one
 * centered line that is cut off with an ellipsis.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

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
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Video
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.themes.QuabeVioTheme

import unnamed.ComposeGroupHelper
import unnamed.CornerOverlayModifiers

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
    onLongClick: () -> Unit,
) {
    // Read once in the composable body because a composition local cannot be read from inside the
    // plain click lambdas below.
    val hapticFeedback = LocalHapticFeedback.current

    Column(
        modifier = Modifier
            .size(
                width = 138.dp,
                height = 198.dp
            )
            .combinedClickable(
                onLongClick = {
                    if (isEditingFavorites && video.isFavorite) {
                        // In edit mode a long press reorders only videos already marked favorite;
                        // on a non-favorite it does nothing and gives no haptic feedback.
                        onReorderFavorite()
                    } else if (!isEditingFavorites) {
                        // The haptic buzz fires only on the non-editing path, just before the
                        // caller's long-click handler.
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                },
                onClick = {
                    if (isEditingFavorites) {
                        // In edit mode a tap always toggles the favorite, whatever the download
                        // state.
                        onToggleFavorite()
                    } else if (!video.downloaded && !video.currentlyDownloading) {
                        // A tap starts a download only when the video is neither downloaded nor
                        // downloading. For example, downloaded false and currentlyDownloading true
                        // matches no branch, so the tap is ignored and cancelling is left to the
                        // corner control.
                        onDownloadLibraryItem()
                    } else if (video.downloaded) {
                        onDrillIntoVideoTracks()
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The weight(1f) gives this tinted area all the height left after the optional caption, so
        // the card stays 198 dp whether or not the caption is shown.
        Column(
            modifier = Modifier
                .background(QuabeVioTheme.colors.otTertiaryBackground)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .align(alignment = Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                LibraryImage(
                    video,
                    LibraryImageEnum.TABLET_GRID_VIDEO
                )
                // The favorite toggle sits over the image's top-end corner only while favorites
                // are being edited.
                if (isEditingFavorites) {
                    EditFavorites(
                        video.isFavorite,
                        onToggleFavorite,
                        Modifier.align(Alignment.TopEnd)
                    )
                }
                val isDownloadStarted = video.downloaded
                val isDownloading = video.currentlyDownloading
                // Download overlays are hidden once the video is downloaded or while favorites are
                // edited, so they never compete with the favorite toggle.
                if (!isDownloadStarted && !isEditingFavorites) {
                    // While downloading, the progress overlay and a cancel corner are shown;
                    // otherwise, for example when both flags are false, only the download corner
                    // is shown.
                    if (isDownloading) {
                        DownloadOverlay(
                            type = LibraryImageEnum.TABLET_GRID_VIDEO,
                            curProgress = video.downloadProgress
                        )
                        // The receiver `this` is the enclosing Box's scope, passed along with the
                        // current composer to build the corner placement.
                        CancelDownloadLibraryCorner(
                            onCancelDownloadLibraryItem::invoke,
                            modifier = CornerOverlayModifiers.cornerModifier(currentComposer, Alignment, this, Modifier)
                        )
                    } else {
                        DownloadLibraryCorner(
                            onDownloadLibraryItem::invoke,
                            modifier = CornerOverlayModifiers.cornerModifier(currentComposer, Alignment, this, Modifier)
                        )
                    }
                }
            }
            Spacer(
                modifier = Modifier.size(6.dp)
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Outlined.SmartDisplay,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = QuabeVioTheme.colors.otTertiaryForeground,
                )
            }
            Spacer(
                modifier = Modifier.size(6.dp)
            )
        }
        // The expired caption adds a row below the tinted area, which the weighted column above
        // makes room for.
        if (ExpirationStateEnum2.isExpired(video.expirationState)) {
            // The same expiry check is passed as isExpired, so from this call SubText always takes
            // its expired color branch.
            SubText(
                text = stringResource(R.string.subscription_expired),
                ExpirationStateEnum2.isExpired(video.expirationState)
            )
        }
    }
}

@Composable
private fun SubText(
    text: String,
    isExpired: Boolean
) {
    // The expired color comes from the helper; any other caption uses the theme's regular text
    // color.
    val color = if (isExpired) {
        ComposeGroupHelper.expiredTextColor(QuabeVioTheme, currentComposer, 6)
    } else {
        QuabeVioTheme.colors.otThemedText
    }

    // The text fills the card width so that center alignment centers it on the tile, and a single
    // line with an ellipsis keeps long translations from pushing the card past its fixed height.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = color,
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
