/*
 * Renders one book set as a 94 dp tile in a phone library grid: a cover image with an owned-volume
 * count overlapping its bottom edge, plus a top-right corner control that depends on state. Taps
 * and long presses go to different callbacks depending on whether favorites are being edited. In
 * edit mode the corner shows a favorite toggle. Otherwise a running download adds a progress
 * overlay and a cancel control, and the new-upsells badge appears only when neither editing nor
 * downloading. A one-line "currently reading" caption is added under the image when the set is
 * open.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.NewBookSetUpsellsAvailableBadgeWithTotalNewText
import quabevio.melvovio.fragments.library.views.common.VolumeText
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The opt-in is for combinedClickable, which is used to get separate tap and long-press handlers
 * on the whole tile.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryPhoneGridBookSet(
    bookSet: BookSet,
    isBadged: Boolean,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onDrillIntoBookSet: () -> Unit,
    onCancelDownloadAllVolumes: () -> Unit,
    onLongClick: () -> Unit
) {
    val hapticFeedback = LocalHapticFeedback.current

    Column(
        modifier = Modifier
            .width(94.dp)
            .padding(horizontal = 0.dp, vertical = 0.dp)
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        // In edit mode a tap anywhere on the tile toggles the favorite, the same
                        // action as the EditFavorites corner, instead of opening the set.
                        onToggleFavorite()
                    } else {
                        onDrillIntoBookSet()
                    }
                },
                onLongClick = {
                    if (isEditingFavorites && bookSet.isFavorite) {
                        // In edit mode a long press starts a reorder only for sets already marked
                        // favorite; on a non-favorite it does nothing, not even haptic feedback.
                        onReorderFavorite()
                    } else if (!isEditingFavorites) {
                        // Haptic feedback fires only on the non-editing path, just before the
                        // caller's long-click handler runs.
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
            ,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(modifier = Modifier){
                // The third argument is true when no volume is downloaded or a download is
                // running. For example, 0 of 5 volumes downloaded gives true even with no download
                // active.
                LibraryImage(
                    bookSet,
                    LibraryImageEnum.PHONE_GRID_ITEM,
                    bookSet.totalVolumesDownloaded.value == 0 || bookSet.currentlyDownloading,
                    false,
                )
                // The number shown is the count of volumes owned, not downloaded. The 7 dp
                // downward offset places the label over the image's bottom edge.
                VolumeText(
                    String.format(
                        stringResource(R.string.library_number_of_volumes_abbreviated),
                        bookSet.totalVolumesOwnedCount.value.toString()
                    ),
                    14.sp,
                    modifier = Modifier.align(Alignment.BottomCenter).offset(y = 7.dp)
                )

                // Edit mode takes precedence: while editing, the download overlay and cancel
                // control are hidden even if a download is in progress.
                if (isEditingFavorites) {
                    EditFavorites(
                        bookSet.isFavorite,
                        onToggleFavorite,
                        Modifier.align(Alignment.TopEnd)
                    )
                } else if (bookSet.currentlyDownloading){
                    DownloadOverlay(
                        type = LibraryImageEnum.PHONE_GRID_ITEM,
                        bookSet.downloadProgress
                    )
                    CancelDownloadLibraryCorner(
                        onClick = onCancelDownloadAllVolumes,
                        Modifier.align(Alignment.TopEnd)
                    )
                }

                // The badge is shown only when neither edit mode nor a download is active, so it
                // never shares the TopEnd corner with EditFavorites or the cancel control. It is
                // shifted 7 dp right and 7 dp up to sit on the corner.
                if (isBadged && !isEditingFavorites && !bookSet.currentlyDownloading) {
                    // collectAsState subscribes to validUpsells, so the tile recomposes when that
                    // list's size changes. Tapping the badge drills into the set, the same as a
                    // normal tap.
                    NewBookSetUpsellsAvailableBadgeWithTotalNewText(
                        newUpsellsAvailable = bookSet.validUpsells.collectAsState().value.size,
                        onBadgeClicked = onDrillIntoBookSet,
                        modifier = Modifier
                            .size(25.dp)
                            .align(Alignment.TopEnd)
                            .offset(7.dp, -7.dp)
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            if (bookSet.isOpen) SubText(stringResource(R.string.library_currently_reading))
        }
    }
}

/**
 * Centered caption cut to one line with an ellipsis so long text stays within the tile width.
 */
@Composable
private fun SubText(text: String){
    val theme = QuabeVioTheme
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = theme.colors.otThemedText,
        fontSize = 12.sp,
        fontFamily = theme.typography.sourceSansPro,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
