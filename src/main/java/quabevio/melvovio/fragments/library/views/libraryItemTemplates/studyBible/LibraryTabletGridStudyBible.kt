/*
 * Renders one study Bible as a 138 dp wide tablet grid tile: a cover image with an optional
 * top-end corner control, then an optional one-line status caption. Taps and long presses are
 * routed by the editing-favorites flag. The same tile either toggles and reorders favorites, or
 * opens the item, shows download controls and triggers the caller's long-press action. While
 * editing, download controls are hidden, so the favorite toggle is the only corner control.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.studyBible

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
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
import quabevio.melvovio.fragments.library.views.common.GridSubText

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryTabletGridStudyBible(
    studyBible : StudyBible,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit
) {

    val hapticFeedback = LocalHapticFeedback.current
    // In editing mode a tap toggles the favorite instead of opening the item, the same callback
    // the EditFavorites corner receives.
    val onClick = {
        if(isEditingFavorites)
            onToggleFavorite()
        else
            onLibraryItemClicked()
    }
    Column(
        modifier = Modifier
            .width(138.dp)
            .combinedClickable(
                onClick = onClick,
                onLongClick = {
                    if(isEditingFavorites && studyBible.isFavorite){
                        // While editing, a long press starts reordering only for items already
                        // marked favorite; on non-favorites it does nothing and gives no haptic
                        // feedback.
                        onReorderFavorite()
                    } else if (!isEditingFavorites) {
                        // Haptic feedback fires only outside editing mode, just before the
                        // caller's long-press action.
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
            // Image
            Box(contentAlignment = Alignment.TopStart) {
                // Both boolean arguments come from the same downloaded field, one as its
                // comparison with false and one as the value itself.
                LibraryImage(studyBible, LibraryImageEnum.TABLET_GRID_ITEM, studyBible.downloaded == false, studyBible.downloaded)
                if (isEditingFavorites) {
                    EditFavorites(studyBible.isFavorite, onToggleFavorite, modifier = Modifier.align(Alignment.TopEnd))
                }
                // Download controls need both a not-downloaded item and non-editing mode, so they
                // never share the top-end corner with EditFavorites.
                if (studyBible.downloaded == false && !isEditingFavorites) {
                    // During a download, the progress overlay and cancel corner replace the
                    // download corner, and downloadProgress feeds the overlay.
                    if (studyBible.currentlyDownloading) {
                        DownloadOverlay(LibraryImageEnum.TABLET_GRID_ITEM, studyBible.downloadProgress)
                        CancelDownloadLibraryCorner(onClick = { onCancelDownloadLibraryItem() }, modifier = Modifier.align(Alignment.TopEnd))
                    } else {
                        DownloadLibraryCorner(onClick = { onDownloadLibraryItem() }, modifier = Modifier.align(Alignment.TopEnd))
                    }
                }
            }

            Spacer(modifier = Modifier.height(2.dp))
            // An open item shows the currently-reading caption even when expired, with expiry
            // passed only as the second flag. An expired item that is not open shows the expired
            // caption. Otherwise no caption appears, leaving only the 2 dp and 10 dp spacers.
            if (studyBible.isOpen) {
                GridSubText(stringResource(R.string.library_currently_reading), ExpirationStateEnum2.isExpired(studyBible.expirationState))
            } else if (ExpirationStateEnum2.isExpired(studyBible.expirationState)) {
                GridSubText(stringResource(R.string.subscription_expired), ExpirationStateEnum2.isExpired(studyBible.expirationState))
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}
