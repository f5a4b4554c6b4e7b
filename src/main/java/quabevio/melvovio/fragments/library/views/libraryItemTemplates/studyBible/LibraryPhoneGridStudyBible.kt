/*
 * Draws one study bible as a tile in the phone library grid and sends taps and long presses to
 * different callbacks depending on whether favorites editing is on. The tile stacks a cover image
 * with corner controls, then a subtext line for the reading or expired state. The corner shows a
 * favorite toggle, download progress with a cancel button, or a download button, chosen from the
 * item's downloaded and currentlyDownloading flags and the editing flag. The tile keeps no state
 * of its own, so every change happens in the callbacks.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.studyBible

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import quabevio.melvovio.fragments.library.views.common.GridSubText
import quabevio.melvovio.fragments.library.views.common.LibraryImage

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
    // Read during composition so the long-press lambda can give feedback, which only happens
    // outside edit mode.
    val haptic = LocalHapticFeedback.current
    // The same value goes to both LibraryImage and DownloadOverlay, so both are given the same
    // tile type.
    val libraryImageEnum = LibraryImageEnum.PHONE_GRID_ITEM

    Column(
        modifier = Modifier
            .width(94.dp)
            .padding()
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        // A tap while editing toggles the favorite instead of opening the item:
                        // editing=true calls onToggleFavorite, editing=false calls
                        // onLibraryItemClicked.
                        onToggleFavorite()
                    } else {
                        onLibraryItemClicked()
                    }
                },
                onLongClick = {
                    if (isEditingFavorites && studyBible.isFavorite) {
                        // Long-press cases: editing on a favorite reorders; editing on a
                        // non-favorite does nothing; outside editing, haptic feedback fires and
                        // then onLongClick runs.
                        onReorderFavorite()
                    } else if (!isEditingFavorites) {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Later children are drawn on top of the image, and the corner controls align
            // themselves to TopEnd, overriding the TopStart default.
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                // Library item
                LibraryImage(
                    libraryItem = studyBible,
                    type = libraryImageEnum,
                    semiTransparent = !studyBible.downloaded,
                    showShadow = studyBible.downloaded,
                )
                // Favorite icon
                if (isEditingFavorites) {
                    // Uses the same callback as a tile tap in edit mode, so tapping the icon and
                    // tapping the tile both toggle.
                    EditFavorites(
                        isFavorite = studyBible.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }

                ///////// DOWNLOADING /////////
                if (!studyBible.downloaded && !isEditingFavorites) {
                    // Download controls are hidden while editing and once the item is downloaded.
                    // Both branches place their button at TopEnd, so only one corner control shows
                    // at a time.
                    if (studyBible.currentlyDownloading) {
                        // Download progress overlay
                        DownloadOverlay(
                            type = libraryImageEnum,
                            curProgress = studyBible.downloadProgress
                        )

                        // Cancel download button
                        CancelDownloadLibraryCorner(
                            onClick = { onCancelDownloadLibraryItem() },
                            modifier = Modifier.align(Alignment.TopEnd),
                        )
                    } else {
                        // Download button
                        DownloadLibraryCorner(
                            onClick = { onDownloadLibraryItem() },
                            modifier = Modifier.align(Alignment.TopEnd),
                        )
                    }
                }
                ///////// DOWNLOADING /////////
            }
            // Fixed 2dp gap between the image box and the subtext line.
            Spacer(modifier = Modifier.height(2.dp))

            ///////// SUBSCRIPTION /////////
            if (studyBible.isOpen) {
                // isOpen is checked first, so an open but expired item shows "currently reading"
                // with isExpired set to true rather than the expired label.
                GridSubText(
                    text = stringResource(R.string.library_currently_reading),
                    isExpired = ExpirationStateEnum2.isExpired(studyBible.expirationState)
                )
            } else if (ExpirationStateEnum2.isExpired(studyBible.expirationState)) {
                // Reached only when the item is not open and is expired, so isExpired is always
                // true here.
                GridSubText(
                    text = stringResource(R.string.subscription_expired),
                    isExpired = ExpirationStateEnum2.isExpired(studyBible.expirationState)
                )
            } /* else nothing */
            ///////// SUBSCRIPTION /////////

            Spacer(modifier = Modifier.height(6.dp))
        }
    }

}
