/*
 * Renders one study bible as a row in the library list, with a normal browsing mode and a
 * favorites-editing mode. The isEditingFavorites flag decides what a click does, whether the
 * favorite toggle and drag handle appear, and whether download controls are shown. The cover image
 * reflects download state: items not yet downloaded are drawn faded and without shadow, with a
 * corner button to start or cancel the download. The text on the right combines the title, a
 * description from the caller, and an optional status line.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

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
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.DragHandle
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.R

/**
 * Keeps no state of its own; every action goes out through a callback, so the row only changes
 * when the caller recomposes it with a new studyBible or flag.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListStudyBible(
    studyBible: StudyBible,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit,
    getResourceDescription: () -> String
) {
    // The haptic handle is read during composition because the long-press lambda runs later,
    // outside composition, where CompositionLocals cannot be read.
    val haptic = LocalHapticFeedback.current

    val modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp)
        .background(Color.Transparent)

    Row (
        modifier = modifier.combinedClickable(
            onClick = {
                // If we're in edit favorites mode, clicking the row toggles favorite; otherwise open the item
                if (isEditingFavorites) onToggleFavorite() else onLibraryItemClicked()
            },
            onLongClick = {
                if (!isEditingFavorites) {
                    // In edit mode a long press does nothing at all, neither vibrating nor calling
                    // onLongClick, so it cannot compete with favorite reordering.
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    onLongClick()
                }
            }
        ),
        horizontalArrangement = Arrangement.Start,
    ){
        if (isEditingFavorites) {
            // Favorite toggle button when editing favorites
            EditFavorites(
                isFavorite = studyBible.isFavorite,
                toggleItemAsFavorite = onToggleFavorite,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
            
            // Small spacer between toggle and image
            Spacer(modifier = Modifier.width(10.dp))
        }

        // The Box stacks the corner buttons over the image, and align(Alignment.TopEnd) places
        // them in its top-right corner.
        Box(contentAlignment = Alignment.TopStart) {
            val lie = LibraryImageEnum.LIST_ITEM
            LibraryImage(
                libraryItem = studyBible,
                type = lie,
                semiTransparent = !studyBible.downloaded,
                showShadow = studyBible.downloaded
            )
            // Download controls are hidden once downloaded or while editing favorites. With
            // downloaded false and currentlyDownloading true, the progress overlay and a cancel
            // corner appear; with currentlyDownloading false, only the download corner appears.
            if (!studyBible.downloaded && !isEditingFavorites) {
                if(studyBible.currentlyDownloading){
                    DownloadOverlay(lie, studyBible.downloadProgress)
                    //show cancel stop button
                    CancelDownloadLibraryCorner(
                        { onCancelDownloadLibraryItem() },
                        Modifier.align(Alignment.TopEnd)
                    )
                } else{
                    //show download button
                    DownloadLibraryCorner(
                        { onDownloadLibraryItem() },
                        Modifier.align(Alignment.TopEnd)
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // isOpen is checked first, so an item that is both open and expired shows the
        // currently-reading text; null leaves the third line empty.
        val subTitleText = when {
            studyBible.isOpen -> stringResource(R.string.library_currently_reading)
            ExpirationStateEnum2.isExpired(studyBible.expirationState) -> stringResource(R.string.subscription_expired)
            else -> null
        }
        // weight(1f) gives the text all the width left after the image and spacers, which pushes
        // the drag handle to the end of the row.
        ItemDescription(
            firstLine = studyBible.title,
            secondLine = getResourceDescription(),
            thirdLine = subTitleText,
            modifier = Modifier.weight(1f)
        )
        
        // The drag handle appears only in edit mode, as the last element of the row.
        if (isEditingFavorites) {
            // Drag handle
            DragHandle(
                isFavorite = studyBible.isFavorite,
                onReorderFavorite = onReorderFavorite,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }
    }

}
