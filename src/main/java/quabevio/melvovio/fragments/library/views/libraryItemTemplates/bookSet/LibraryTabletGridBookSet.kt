/*
 * Draws one book set as a 138dp-wide tile for a tablet library grid: a cover with its owned-volume
 * count pinned below it, mode-dependent corner controls, an optional badge, and a caption for open
 * sets. The tile holds no state of its own; it reads the BookSet and the two mode flags and sends
 * taps and long presses to the caller's callbacks. Editing-favorites mode takes precedence over
 * download state, both for which overlays appear and for what a tap or long press does.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.bookSet

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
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
import quabevio.melvovio.fragments.library.views.common.GridSubText

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryTabletGridBookSet(
    bookSet: BookSet,
    isBadged: Boolean,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onDrillIntoBookSet: () -> Unit,
    onCancelDownloadAllVolumes: () -> Unit,
    onLongClick: () -> Unit
) {
    // Read here during composition, because the long-press lambda runs later as an event handler,
    // where a CompositionLocal cannot be read.
    val haptic = LocalHapticFeedback.current

    Column(
        modifier = Modifier
            .width(138.dp)
            .combinedClickable(
                onLongClick = {
                    when {
                        // While editing, only favorites start a reorder; a non-favorite long press
                        // does nothing, with no haptic. Outside editing it vibrates and then calls
                        // onLongClick.
                        isEditingFavorites && bookSet.isFavorite -> onReorderFavorite()
                        isEditingFavorites && !bookSet.isFavorite -> Unit
                        else -> {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongClick()
                        }
                    }
                },
                onClick = {
                    if (isEditingFavorites) {
                        // While editing, a tap anywhere on the tile toggles the favorite, the same
                        // action as the EditFavorites control, instead of opening the set.
                        onToggleFavorite()
                    } else {
                        onDrillIntoBookSet()
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Children are drawn in declaration order, so everything after the image is layered on
            // top of the cover.
            Box(
                Modifier,
                contentAlignment = Alignment.TopStart
            ) {
                // The third argument is true when nothing is downloaded or a download is running.
                // For example, 0 downloaded gives true, and 3 downloaded while still downloading
                // also gives true.
                LibraryImage(
                    bookSet,
                    LibraryImageEnum.TABLET_GRID_ITEM,
                    bookSet.totalVolumesDownloaded.value == 0 || bookSet.currentlyDownloading,
                    false
                )

                // Bottom-centered and then offset 10dp down. The offset moves only the drawing,
                // not the Box's measured size.
                VolumeText(
                    String.format(
                        stringResource(R.string.library_number_of_volumes_abbreviated),
                        bookSet.totalVolumesOwnedCount.value.toString()
                    ),
                    18.sp,
                    Modifier
                        .align(Alignment.BottomCenter)
                        .offset(y = 10.dp)
                )

                // Editing wins, so a set that is downloading while favorites are being edited
                // shows no progress overlay or cancel control.
                if (isEditingFavorites) {
                    EditFavorites(
                        modifier = Modifier.align(Alignment.TopEnd),
                        isFavorite = bookSet.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite
                    )
                } else if (bookSet.currentlyDownloading) {
                    DownloadOverlay(
                        type = LibraryImageEnum.TABLET_GRID_ITEM,
                        curProgress = bookSet.downloadProgress
                    )

                    CancelDownloadLibraryCorner(
                        onCancelDownloadAllVolumes,
                        Modifier.align(Alignment.TopEnd)
                    )
                }

                // The badge appears only when neither overlay branch above ran. Its number is the
                // current size of validUpsells, collected as state so the tile recomposes when
                // that list changes. Tapping it opens the set, as a plain tap does.
                if (isBadged && !isEditingFavorites && !bookSet.currentlyDownloading) {
                    NewBookSetUpsellsAvailableBadgeWithTotalNewText(
                        newUpsellsAvailable = bookSet.validUpsells.collectAsState().value.size,
                        onBadgeClicked = onDrillIntoBookSet,
                        modifier = Modifier
                            .size(25.dp)
                            .align(Alignment.TopStart)
                            .offset(x = 7.dp, y = (-7).dp) // Hardcoded 7. Used for placement of new text badge.
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // The caption shows only for open sets; otherwise the column ends at the spacer.
            if (bookSet.isOpen) {
                GridSubText(stringResource(R.string.library_currently_reading), false)
            }
        }
    }
}
