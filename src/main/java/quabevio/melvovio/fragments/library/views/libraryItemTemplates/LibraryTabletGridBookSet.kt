/*
 * Renders one book set as a fixed-width tablet grid tile: a cover image with a volume-count label,
 * one top-right control chosen by mode, an optional new-upsells badge, and a "currently reading"
 * caption. The tile keeps no state of its own. It reads the book set's values on each
 * recomposition and sends taps and long presses to the caller's callbacks, depending on whether
 * favorites are being edited.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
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
import quabevio.melvovio.fragments.library.views.common.NewBookSetUpsellsAvailableBadgeWithTotalNewText
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.VolumeText
import quabevio.melvovio.themes.QuabeVioTheme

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
    val haptic = LocalHapticFeedback.current
    // While editing favorites, a tap toggles the favorite. A long press reorders only an item that
    // is already a favorite, and does nothing for the rest. Outside editing, a long press plays
    // haptic feedback before calling onLongClick, and a tap drills into the set.
    val modifier = Modifier
        .width(138.dp)
        .combinedClickable(
        onLongClick = {
            if (isEditingFavorites && bookSet.isFavorite) {
                onReorderFavorite()
            } else if (!isEditingFavorites) {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onLongClick()
            }
        },
        onClick = {
            if (isEditingFavorites) {
                onToggleFavorite()
            } else {
                onDrillIntoBookSet()
            }
        }
    )
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box {
                val libraryImageEnum = LibraryImageEnum.TABLET_GRID_ITEM
                // The third argument is true when nothing is downloaded or a download is running.
                // For example, 0 downloaded volumes gives true, and 3 downloaded volumes with no
                // active download gives false.
                LibraryImage(
                    bookSet,
                    libraryImageEnum,
                    ((bookSet.totalVolumesDownloaded.value == 0)
                            || bookSet.currentlyDownloading),
                    false
                )
                // The owned count is substituted as a string into the abbreviated-volumes format,
                // so a count of 5 puts "5" into the label. The 10dp offset moves the label down
                // past the image's bottom edge without changing the layout size.
                VolumeText(
                    String.format(stringResource(id = R.string.library_number_of_volumes_abbreviated),
                        bookSet.totalVolumesOwnedCount.value.toString()),
                    18.sp,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .offset(y = 10.dp)
                )

                // Editing takes priority over the download overlay. Both controls align to TopEnd,
                // so at most one of them occupies that corner.
                if (isEditingFavorites) {
                    EditFavorites(
                        isFavorite = bookSet.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                } else if (bookSet.currentlyDownloading) {
                    DownloadOverlay(
                        libraryImageEnum,
                        bookSet.downloadProgress
                    )
                    CancelDownloadLibraryCorner(
                        onCancelDownloadAllVolumes,
                        Modifier.align(Alignment.TopEnd)
                    )
                }
                // The badge is hidden while editing or downloading, so it never appears alongside
                // those controls. collectAsState recomposes the tile when the upsell list changes,
                // and the badge shows the list's size. Tapping the badge drills in, just like
                // tapping the tile.
                if (isBadged && !isEditingFavorites && !bookSet.currentlyDownloading) {
                    NewBookSetUpsellsAvailableBadgeWithTotalNewText(
                        bookSet.validUpsells.collectAsState().value.size,
                        onDrillIntoBookSet,
                        Modifier.size(25.dp)
                            .align(Alignment.TopStart)
                            .offset(x = 7.dp, y = (-7).dp)
                    )
                }
            }
                // Offsets do not reserve space, so this 12dp gap keeps the caption below the
                // volume label, which hangs 10dp under the image.
                Spacer(modifier = Modifier.height(12.dp))
                // The caption appears only for a set marked open, and otherwise nothing follows
                // the spacer.
                if (bookSet.isOpen) {
                    SubText(stringResource(id = R.string.library_currently_reading))
                }
            }
        }

}

/**
 * Shows one centered line of themed caption text, and longer text is cut off with an ellipsis
 * instead of wrapping.
 */
@Composable
private fun SubText(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth(),
        color = QuabeVioTheme.colors.otThemedText,
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
