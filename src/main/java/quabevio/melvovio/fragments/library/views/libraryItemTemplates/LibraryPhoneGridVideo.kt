/*
 * Draws one video tile for the phone library grid as a Compose column: the artwork, any favorite
 * or download corner, a video icon row, and an expiry caption. Every value comes from the passed
 * video and flags, so the tile holds no state of its own and simply redraws when they change. Taps
 * and long presses go to the caller's callbacks, chosen by whether favorites editing is on and by
 * the video's download state. SubText draws the one-line caption under the tile.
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
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.runtime.Composable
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

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryPhoneGridVideo(
    video: Video,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onDrillIntoVideoTracks: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit,
) {
    // The haptic handle is read during composition so the long-press lambda can vibrate later,
    // when the press happens.
    val hapticFeedback = LocalHapticFeedback.current

    Column(
        modifier = Modifier
            .width(94.dp)
            .combinedClickable(
                onLongClick = {
                    when {
                        // In edit mode a long press only starts reordering for a favorite; a
                        // non-favorite ignores it and no vibration plays.
                        isEditingFavorites && video.isFavorite -> onReorderFavorite()
                        isEditingFavorites -> {}
                        else -> {
                            // Outside edit mode the tile vibrates first, then the caller handles
                            // the long press.
                            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongClick()
                        }
                    }
                },
                onClick = {
                    when {
                        // In edit mode a tap toggles the favorite whatever the download state is,
                        // because this branch is checked first.
                        isEditingFavorites -> {
                            onToggleFavorite()
                        }

                        // The branch order decides the action: an item neither downloaded nor
                        // downloading starts a download, and a downloaded one opens its tracks. An
                        // item that is downloading matches no branch, so tapping it does nothing
                        // and cancelling is only possible through its corner button.
                        !video.downloaded && !video.currentlyDownloading -> onDownloadLibraryItem()
                        video.downloaded -> onDrillIntoVideoTracks()
                    }
                },
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The same image type goes to LibraryImage and DownloadOverlay, so both are drawn
                // for the phone-grid video layout.
                val libraryImageType = LibraryImageEnum.PHONE_GRID_VIDEO
                LibraryImage(video, libraryImageType)

                // The favorites badge and the download corners share the TopEnd spot; the check
                // below leaves out edit mode, so only one of them shows at a time.
                if(isEditingFavorites) {
                    EditFavorites(
                        isFavorite = video.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite,
                        modifier = Modifier.align(Alignment.TopEnd),
                    )
                }

                // Downloaded items get no corner. For example, downloaded=false with
                // currentlyDownloading=true shows the progress overlay and a cancel corner, while
                // downloaded=false with currentlyDownloading=false shows the download corner.
                if (!video.downloaded && !isEditingFavorites) {
                    if (video.currentlyDownloading) {
                        DownloadOverlay(libraryImageType, video.downloadProgress)
                        CancelDownloadLibraryCorner(
                            onClick = { onCancelDownloadLibraryItem() },
                            modifier = Modifier.align(Alignment.TopEnd),
                        )
                    } else {
                        DownloadLibraryCorner(
                            onClick = { onDownloadLibraryItem() },
                            modifier = Modifier.align(Alignment.TopEnd),
                        )
                    }
                }
            }

            // The equal 6dp spacers above and below keep the icon row centred inside the tinted
            // background.
            Spacer(modifier = Modifier.size(6.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Outlined.SmartDisplay,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = QuabeVioTheme.colors.otTertiaryForeground,
                )
            }
            Spacer(modifier = Modifier.size(6.dp))
        }
        // The caption appears only for an expired item, so here SubText is always given
        // isExpired=true and uses the red text colour.
        if(ExpirationStateEnum2.isExpired(video.expirationState)) {
            SubText(
                text = stringResource(R.string.subscription_expired),
                isExpired = ExpirationStateEnum2.isExpired(video.expirationState)
            )
        }
    }
}

@Composable
private fun SubText(text: String, isExpired: Boolean) {
    // An expired item gets the red second-line colour; any other item gets the themed text colour.
    val subTextColor =
        if (isExpired) {
            QuabeVioTheme.colors.otRedSecondTextLineColor
        } else {
            QuabeVioTheme.colors.otThemedText
        }
    // Filling the 94dp tile width with centred text, one line and an ellipsis keeps a long caption
    // from widening or wrapping the tile.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = subTextColor,
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
