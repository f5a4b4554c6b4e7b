/*
 * Draws one study bible as a row in the library list, with two modes chosen by isEditingFavorites.
 * In normal mode a tap opens the item, a long press gives haptic feedback and calls onLongClick,
 * and an undownloaded cover shows download or cancel controls. In editing mode taps toggle the
 * favorite, the download controls are hidden, and EditFavorites and DragHandle frame the row. All
 * state is read from the StudyBible passed in, and the row reports events only through its
 * callbacks.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.studyBible

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.DragHandle
import quabevio.melvovio.fragments.library.views.common.ItemDescription

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListStudyBible(studyBible: StudyBible,
                          isEditingFavorites:Boolean,
                          onToggleFavorite: () -> Unit,
                          onReorderFavorite: () -> Unit,
                          onLibraryItemClicked: () -> Unit,
                          onDownloadLibraryItem: () -> Unit,
                          onCancelDownloadLibraryItem: () -> Unit,
                          onLongClick: () -> Unit,
                          getResourceDescription: () -> String)
{
    val haptic = LocalHapticFeedback.current

    // The whole row is the click target, so taps on the image or the text all go through this
    // combinedClickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .background(Color.Transparent)
            .combinedClickable(
            onLongClick = {
                if (!isEditingFavorites) {
                    haptic.performHapticFeedback(androidx.compose.ui.hapticfeedback.HapticFeedbackType.LongPress)
                    onLongClick()
                }
            },
            onClick = {
                if (isEditingFavorites) onToggleFavorite() else onLibraryItemClicked()
            }
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Placed before the image so the favorite control sits at the start of the row, with a
        // 10dp gap before the cover.
        if (isEditingFavorites)
        {
            EditFavorites(studyBible.isFavorite, onToggleFavorite, modifier = Modifier.align(Alignment.CenterVertically))
            Spacer(modifier = Modifier.width(10.dp))
        }

        Box(contentAlignment = Alignment.TopStart)
        {
            // An undownloaded cover is drawn semi-transparent without a shadow, and a downloaded
            // one is drawn opaque with a shadow.
            LibraryImage(studyBible,
                LibraryImageEnum.LIST_ITEM,
                semiTransparent = !studyBible.downloaded,
                showShadow = studyBible.downloaded)

            // Download controls need both conditions, so a downloaded item or editing mode shows
            // the bare cover.
            if(!studyBible.downloaded && !isEditingFavorites)
            {
                // Both corner controls align TopEnd inside the Box, so they overlap the cover's
                // top-right corner; the progress overlay appears only while downloading.
                if (studyBible.currentlyDownloading) {
                    // Download Overlay
                    DownloadOverlay(LibraryImageEnum.LIST_ITEM, studyBible.downloadProgress)

                    // Cancel Download Button
                    CancelDownloadLibraryCorner(onCancelDownloadLibraryItem,
                        Modifier.align(Alignment.TopEnd))
                } else {
                    DownloadLibraryCorner(onDownloadLibraryItem,
                        Modifier.align(Alignment.TopEnd))
                }
            }
        }
        Spacer(modifier = Modifier.width(16.dp))

        // The third line checks isOpen before expiry, so an item that is open and also expired
        // shows the currently-reading text, and an item that is neither shows no third line.
        // weight(1f) gives the text the remaining width, which keeps the DragHandle at the row's
        // end.
        ItemDescription(
            firstLine = studyBible.title,
            secondLine = getResourceDescription(),
            thirdLine =
            if (studyBible.isOpen) stringResource(id = R.string.library_currently_reading)
            else if (ExpirationStateEnum2.isExpired(studyBible.expirationState)) stringResource(id = R.string.subscription_expired)
            else null,
            modifier = Modifier.weight(1f))

        if (isEditingFavorites)
        {
            DragHandle(studyBible.isFavorite, onReorderFavorite, modifier = Modifier.align(Alignment.CenterVertically))
        }
    }
}
