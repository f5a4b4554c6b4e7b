/*
 * Draws one book set as a 94dp-wide phone grid tile: a cover image, a volume count label, an
 * optional overlay in the top-right corner and a caption when the set is open. Taps and long
 * presses go to the caller's callbacks, and which callback runs depends on whether favorites are
 * being edited. The top-right corner holds at most one of three overlays: the favorites toggle,
 * the download cancel control or the upsell badge. The order of the branches decides which one
 * wins. Download state, counts and upsells are read from bookSet on every recomposition.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.bookSet

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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

/**
 * isBadged comes from the caller, while bookSet.validUpsells only supplies the number shown inside
 * the badge.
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
    onLongClick: () -> Unit,
) {
    // This is read during composition because the long-click lambda runs later, outside
    // composition, where a CompositionLocal cannot be read.
    val haptic = LocalHapticFeedback.current
    Column(
        modifier = Modifier
            .width(94.dp)
            .padding()
            .combinedClickable(onClick = {
                if (isEditingFavorites) {
                    onToggleFavorite()
                } else {
                    onDrillIntoBookSet()
                }
            }, onLongClick = {
                if (isEditingFavorites && bookSet.isFavorite) {
                    onReorderFavorite()
                } else if (!isEditingFavorites) {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    onLongClick()
                }
            }),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Children of the Box are drawn in order, so every overlay declared after LibraryImage
            // is painted on top of the cover. The volume label is formatted from the owned count
            // (for example 5 fills the string resource with "5"). It is pushed 7dp below the
            // image's bottom edge.
            Box(
                contentAlignment = Alignment.TopStart,
                content = {
                    // The image is shown as not downloaded while nothing is downloaded or a download is running
                    LibraryImage(
                        bookSet,
                        LibraryImageEnum.PHONE_GRID_ITEM,
                        bookSet.totalVolumesDownloaded.value == 0 || bookSet.currentlyDownloading,
                        false
                    )

                    var volumeCountText =
                        stringResource(id = R.string.library_number_of_volumes_abbreviated).format(
                            bookSet.totalVolumesOwnedCount.value.toString()
                        )

                    VolumeText(
                        text = volumeCountText,
                        fontSize = 14.sp,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .offset(y = 7.dp)
                    )

                    if (isEditingFavorites) {
                        // Edit mode is checked first, so the favorite toggle takes the corner even
                        // while a download is running.
                        EditFavorites(
                            isFavorite = bookSet.isFavorite,
                            toggleItemAsFavorite = onToggleFavorite,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                        )
                    } else if (bookSet.currentlyDownloading) {
                        // This is only reached outside edit mode. It draws progress over the cover
                        // and puts a cancel control in the same corner the favorite toggle would
                        // use.
                        DownloadOverlay(
                            type = LibraryImageEnum.PHONE_GRID_ITEM,
                            curProgress = bookSet.downloadProgress
                        )
                        CancelDownloadLibraryCorner(
                            onClick = onCancelDownloadAllVolumes,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                        )
                    }

                    // Any book sets with new upsells will show this badge
                    // except if we are editing favorites or currently downloading
                    // because both of those already overlay something on the book set
                    if(
                        isBadged &&
                        !isEditingFavorites &&
                        !bookSet.currentlyDownloading
                    ) {
                        // collectAsState subscribes to validUpsells, so the count shown changes
                        // when the flow emits. The 7dp offsets push the 25dp badge partly past the
                        // tile's top-right corner.
                        NewBookSetUpsellsAvailableBadgeWithTotalNewText (
                            newUpsellsAvailable = bookSet.validUpsells.collectAsState().value.size,
                            onBadgeClicked = onDrillIntoBookSet,
                            modifier = Modifier
                                .size(25.dp)
                                .align(Alignment.TopEnd)
                                .offset(x = 7.dp, y = (-7).dp)
                        )
                    }
                }
            )
            // An offset does not change a child's measured size. Without this 8dp gap, the volume
            // label's 7dp overhang would reach into the caption below.
            Spacer(modifier = Modifier.height(8.dp))

            // The caption appears only for an open set, so tiles in the same row can differ in
            // height.
            if (bookSet.isOpen) {
                GridSubText(stringResource(id = R.string.library_currently_reading), false)
            }
        }
    }
}
