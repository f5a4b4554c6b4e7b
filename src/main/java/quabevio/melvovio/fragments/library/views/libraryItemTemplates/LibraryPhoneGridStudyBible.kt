/*
 * Draws one study-bible tile for a phone grid: a 94 dp column with a cover image, overlays picked
 * from download and favorite-editing state, and an optional one-line status caption. The caller
 * passes a StudyBible snapshot and every action as a callback. The composable keeps no state of
 * its own and only decides which callback a gesture reaches. While isEditingFavorites is true the
 * tile acts as a favorite toggle; otherwise it behaves as a normal library entry. The private
 * SubText helper draws the caption and colors it by expiration.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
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
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.themes.QuabeVioTheme

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryPhoneGridStudyBible(
    studyBible: StudyBible,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit
) {
    // Read once per composition; only the long press outside edit mode uses it.
    val hapticFeedback = LocalHapticFeedback.current
    val imageEnum = LibraryImageEnum.PHONE_GRID_ITEM

    // A tap toggles the favorite while editing and opens the item otherwise, so the same tile
    // never fires both callbacks.
    Column(
        modifier = Modifier
            .width(94.dp)
            .padding()
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        onToggleFavorite()
                    } else {
                        onLibraryItemClicked()
                    }
                },
                onLongClick = {
                    if (isEditingFavorites && studyBible.isFavorite) {
                        // In edit mode only favorited items can be reordered; a long press on a
                        // non-favorite while editing does nothing, not even haptics.
                        onReorderFavorite()
                    } else if (!isEditingFavorites) {
                        // The haptic pulse fires before the caller's long-press action and only
                        // outside edit mode.
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box {
                // semiTransparent and showShadow are always opposites, both taken from downloaded.
                LibraryImage(
                    libraryItem = studyBible,
                    type = imageEnum,
                    semiTransparent = !studyBible.downloaded,
                    showShadow = studyBible.downloaded
                )
                // Composed after the image, so inside the Box this badge is drawn over the image
                // at its top-end corner.
                if (isEditingFavorites) {
                    EditFavorites(
                        isFavorite = studyBible.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }
                // Download controls are hidden in edit mode. Not downloaded and downloading gives
                // a progress overlay plus a cancel corner. Not downloaded and idle gives a
                // download corner. Downloaded gives neither.
                if (!studyBible.downloaded && !isEditingFavorites) {
                    if (studyBible.currentlyDownloading) {
                        DownloadOverlay(imageEnum, studyBible.downloadProgress)
                        CancelDownloadLibraryCorner(
                            onCancelDownloadLibraryItem,
                            modifier = Modifier.align(Alignment.BottomEnd)
                        )
                    } else {
                        DownloadLibraryCorner(
                            onDownloadLibraryItem,
                            modifier = Modifier.align(Alignment.BottomEnd)
                        )
                    }
                }
            }

            // Fixed two elements at bottom: Currently open/Sub expired/or nothing, and spacer
            Spacer(modifier = Modifier.height(2.dp))
            // Branches are tried in order, so isOpen wins: an open item with an expired
            // subscription shows the currently-reading text in the expired color. If neither
            // branch matches, no caption is drawn and only the two spacers remain.
            when {
                studyBible.isOpen -> SubText(
                    text = stringResource(R.string.library_currently_reading),
                    isExpired = ExpirationStateEnum2.isExpired(studyBible.expirationState)
                )

                ExpirationStateEnum2.isExpired(studyBible.expirationState) ->
                    SubText(
                        stringResource(R.string.subscription_expired),
                        ExpirationStateEnum2.isExpired(studyBible.expirationState)
                    )
            }
            // This spacer is drawn whether or not a caption appears above it.
            Spacer(modifier = Modifier.height(6.dp))
        }
    }
}

@Composable
private fun SubText(text: String, isExpired: Boolean) {
    // Expired captions use the red second-line color at 0.8 alpha; all other captions use the
    // themed text color.
    val textColor =
        if (isExpired) QuabeVioTheme.colors.otRedSecondTextLineColor.copy(alpha = 0.8f) else QuabeVioTheme.colors.otThemedText
    // The text fills the column width so centering is measured across the 94 dp tile, and longer
    // strings are cut to one line with an ellipsis.
    Text(
        text = text,
        color = textColor,
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        modifier = Modifier.fillMaxWidth()
    )
}
