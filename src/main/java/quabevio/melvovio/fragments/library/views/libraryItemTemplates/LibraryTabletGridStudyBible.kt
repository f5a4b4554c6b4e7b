/*
 * Draws one study bible as a 138 dp tablet grid tile: a cover image with favorite-editing or
 * download controls layered over it, followed by an optional one-line status caption. The tile
 * keeps no state of its own. Taps and long presses go to the caller's callbacks, chosen by
 * isEditingFavorites, so any visible change has to come back as a new studyBible or flag. The
 * private SubText draws the caption and colors it by expiration state.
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

/**
 * The opt-in is needed for combinedClickable.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryTabletGridStudyBible(
    studyBible: StudyBible,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit
) {
    // Read here in composition because the long-press lambda runs later, outside composition,
    // where composition locals cannot be read.
    val feedBack = LocalHapticFeedback.current
    Column(
        modifier = Modifier
            .width(138.dp)
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        // While editing, a tap on the tile toggles the favorite, the same as the
                        // EditFavorites badge, and never opens the item.
                        onToggleFavorite()
                    } else {
                        onLibraryItemClicked()
                    }
                },
                onLongClick = {
                    if (isEditingFavorites && studyBible.isFavorite) {
                        onReorderFavorite()
                    } else if (!isEditingFavorites) {
                        // Haptic feedback fires only on the normal browsing path.
                        feedBack.performHapticFeedback(HapticFeedbackType.LongPress)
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
            Box(
                modifier = Modifier
            ) {
                // An undownloaded item is drawn semi-transparent without a shadow. A downloaded
                // one is opaque with a shadow.
                LibraryImage(
                    libraryItem = studyBible,
                    type = LibraryImageEnum.TABLET_GRID_ITEM,
                    semiTransparent = !studyBible.downloaded,
                    showShadow = studyBible.downloaded
                )
                // Aligned to TopEnd inside the Box, so the badge overlays the image's corner.
                if (isEditingFavorites) {
                    EditFavorites(
                        isFavorite = studyBible.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }

                // Download controls appear only when the item is not downloaded and favorites are
                // not being edited. With currentlyDownloading true, the progress overlay and the
                // cancel corner show. With it false, only the download corner shows.
                if (!studyBible.downloaded && !isEditingFavorites) {
                    if (studyBible.currentlyDownloading) {
                        DownloadOverlay(LibraryImageEnum.TABLET_GRID_ITEM, studyBible.downloadProgress)
                        CancelDownloadLibraryCorner(onCancelDownloadLibraryItem, modifier = Modifier.align(Alignment.BottomEnd))
                    } else {
                        DownloadLibraryCorner(onDownloadLibraryItem, modifier = Modifier.align(Alignment.BottomEnd))
                    }
                }
            }
            Spacer(modifier = Modifier.height(2.dp))
            // isOpen wins over expiry. An open, expired item shows the currently-reading caption
            // in the expired color instead of the expired message.
            if (studyBible.isOpen) {
                SubText(
                    text = stringResource(id = R.string.library_currently_reading),
                    isExpired = ExpirationStateEnum2.isExpired(studyBible.expirationState)
                )
            } else if (ExpirationStateEnum2.isExpired(studyBible.expirationState)) {
                // In this branch isExpired is always true, so this caption is always the expired
                // color.
                SubText(
                    text = stringResource(id = R.string.subscription_expired),
                    isExpired = ExpirationStateEnum2.isExpired(studyBible.expirationState)
                )
            }
            // With no caption, only the 2 dp and 10 dp spacers remain below the image.
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}

@Composable
private fun SubText(text: String, isExpired: Boolean) {
    // Full width with centered text centers the caption in the tile. One line with an ellipsis
    // stops long translations from growing the tile's height.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = if (isExpired)
            QuabeVioTheme.colors.otRedSecondTextLineColor
        else QuabeVioTheme.colors.otThemedText,
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
