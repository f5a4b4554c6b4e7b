/*
 * Draws one audio resource as a row in the library list, with a normal mode and a
 * favorites-editing mode chosen by isEditingFavorites. The caller passes the resource and
 * callbacks, and the row picks which callback to run from the edit flag and the resource's
 * versified and download flags. The image corner shows a manage-audio control for versified items,
 * or a download control, or a cancel control with a progress overlay, for non-versified items that
 * are not downloaded. Beside the image, the text shows the title, then a listening-location or
 * progress line, then an optional status line.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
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
import quabevio.melvovio.R
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.ManageAudioLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DragHandle
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import java.util.Locale
import unnamed.AudioBookImpl
import unnamed.AudioBookLocator
import unnamed.VerseLocationBase
import unnamed.ProductLookup

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListResourceAudio(
    resource: Resource2,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked: () -> Unit,
    onManageAudioDownload: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit,
    getResourceCompletionProgress: () -> Double
) {
    // Read here in composable scope because the click lambdas below are not composable and cannot
    // read a CompositionLocal themselves.
    val haptics = LocalHapticFeedback.current

    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp)
        .background(color = Color.Transparent)
        .combinedClickable(
            onLongClick = {
                if (!isEditingFavorites) {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    onLongClick()
                }
            },
            onClick = {
                if (isEditingFavorites) {
                    onToggleFavorite()
                }else{
                    onLibraryItemClicked()
                }
            }), verticalAlignment = Alignment.CenterVertically) {
        if(isEditingFavorites){
            EditFavorites(
                resource.isFavorite,
                onToggleFavorite,
                modifier = Modifier.align(Alignment.CenterVertically)
            )

            Spacer(modifier = Modifier.width(10.dp))
        }

        // Children stack at TopStart by default; each corner control aligns itself to TopEnd so it
        // sits over the image's top-right corner.
        Box(contentAlignment = Alignment.TopStart) {
            LibraryImage(
                resource,
                LibraryImageEnum.LIST_AUDIO
            )
            // Versified items never get the download or cancel corner. Their downloads go through
            // onManageAudioDownload instead, and that corner is hidden while editing.
            if (resource.isVersified) {
                if (!isEditingFavorites) {
                    ManageAudioLibraryCorner(
                        onClick = onManageAudioDownload,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }
            }
            // Download controls appear only when the resource is not downloaded and the row is not
            // in edit mode. While currentlyDownloading is set, the overlay draws downloadProgress
            // and the corner becomes a cancel button.
            if (!resource.downloaded && !isEditingFavorites) {
                // if it's not versified
                if (!resource.isVersified) {
                    if (resource.currentlyDownloading) {
                        DownloadOverlay(
                            LibraryImageEnum.LIST_AUDIO,
                            resource.downloadProgress
                        )
                        CancelDownloadLibraryCorner(
                            onClick = onCancelDownloadLibraryItem,
                            modifier = Modifier.align(Alignment.TopEnd)                        )
                    } else {
                        DownloadLibraryCorner(
                            onClick = onDownloadLibraryItem,
                            modifier = Modifier.align(Alignment.TopEnd)
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.width(16.dp))

        // isOpen is checked before expiration, so an open resource that has also expired shows
        // only the currently-listening text. The value is null when neither case applies.
        val openState: String? = if (resource.isOpen) {
            stringResource(R.string.library_currently_listening)
        } else {
            if (ExpirationStateEnum2.isExpired(resource.expirationState)) {
                stringResource(R.string.subscription_expired)
            } else {
                null
            }
        }

        val description = if (resource.isVersified) {
            // versified audio shows the book of the last listening location
            val audioBook = AudioUtil.GetAudioBook(resource.productId)
            // Starts empty, so if any step below fails, the second line stays an empty string.
            // That covers a book that is not an AudioBookImpl, no stored location, a verse the
            // locator cannot place, or no book name.
            var bookName = ""
            if (audioBook is AudioBookImpl) {
                val locator = AudioBookLocator(audioBook)
                // The stored locationId is converted to Long before the locator maps it to a book
                // number.
                val verseId = ProductLookup.findLocation(resource.productId)?.locationId
                if (verseId != null) {
                    val bookNumber = locator.locate(verseId.toLong())?.bookNumber
                    if (bookNumber != null) {
                        // The book number is narrowed to Int for the name lookup, and the name is
                        // uppercased with the device's default locale.
                        val upperCaseBookName = VerseLocationBase
                            .bookName(bookNumber.toInt(), false)
                            ?.uppercase(Locale.getDefault())
                        if (upperCaseBookName != null) {
                            bookName = String.format(
                                stringResource(R.string.library_listening_location),
                                upperCaseBookName
                            )
                        }
                    }
                }
            }
            bookName
        } else {
            // The Double from getResourceCompletionProgress goes straight into the format pattern,
            // which needs a floating-point placeholder, because String.format throws on a Double
            // given to an integer conversion. The callback runs on every recomposition.
            String.format(
                stringResource(R.string.library_listening_progress_percent),
                getResourceCompletionProgress()
            )
        }

        // weight(1f) lets the text take whatever width is left between the image and the drag
        // handle.
        ItemDescription(
            firstLine = resource.title,
            secondLine = description,
            thirdLine = openState,
            modifier = Modifier.weight(1f)
        )

        // The drag handle appears only in edit mode, at the end of the row, and passes reorder
        // gestures to onReorderFavorite.
        if(isEditingFavorites){
            DragHandle(
                resource.isFavorite,
                onReorderFavorite,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }
    }
}
