/*
 * Renders one audio resource as a row in the library list, with behavior that switches between
 * normal mode and favorites-editing mode. In editing mode a tap toggles the favorite,
 * EditFavorites sits at the start of the row and DragHandle at the end. Otherwise a tap opens the
 * item and a long press gives haptic feedback before calling the long-press callback. The
 * thumbnail carries a corner control chosen from the resource's versified, downloaded and
 * downloading flags. The subtitle shows either the book of the saved listening position for
 * versified audio or a formatted value from the progress callback.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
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
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.ManageAudioLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DragHandle
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import java.util.Locale
import unnamed.BibleVerseStore
import unnamed.DatabaseConnection
import unnamed.PlaybackPosition
import unnamed.VerseLocationBase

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
    // The haptic handle is read here in composable scope because the click lambdas below are not
    // composable and cannot read composition locals themselves.
    val haptics = LocalHapticFeedback.current

    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp, horizontal = 0.dp)
        .background(Color.Transparent)
        .combinedClickable(
            onLongClick = {
                if (!isEditingFavorites) {
                    // Long presses are ignored entirely while editing favorites, so neither the
                    // haptic pulse nor the callback fires in that mode.
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    onLongClick()
                }
            },
            onClick = {
                if (isEditingFavorites) {
                    // While editing, tapping anywhere on the row toggles the favorite instead of
                    // opening the item.
                    onToggleFavorite()
                } else {
                    onLibraryItemClicked()
                }
            }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isEditingFavorites) {
            EditFavorites(
                resource.isFavorite,
                onToggleFavorite,
                Modifier.align(Alignment.CenterVertically)
            )
            Spacer(Modifier.width(10.dp))
        }
        Box {
            LibraryImage(resource, LibraryImageEnum.LIST_AUDIO)
            // The corner is picked from these cases when not editing: versified gets the
            // manage-audio corner; non-versified and not downloaded gets the progress overlay plus
            // a cancel corner while downloading, or a download corner otherwise; downloaded
            // non-versified gets none.
            if (resource.isVersified && !isEditingFavorites) {
                ManageAudioLibraryCorner(
                    onManageAudioDownload,
                    modifier = Modifier.align(Alignment.TopEnd)
                )
            }
            if (!resource.downloaded && !isEditingFavorites && !resource.isVersified) {
                if (resource.currentlyDownloading) {
                    DownloadOverlay(LibraryImageEnum.LIST_AUDIO, resource.downloadProgress)
                    CancelDownloadLibraryCorner(
                        onCancelDownloadLibraryItem,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                } else {
                    DownloadLibraryCorner(
                        onDownloadLibraryItem,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(16.dp))

        // Description text
        val openLabel = if (resource.isOpen) {
            stringResource(R.string.library_currently_listening)
        } else if (ExpirationStateEnum2.isExpired(resource.expirationState)) {
            stringResource(R.string.subscription_expired)
        } else {
            null
        }

        // For versified audio the label is built only when GetAudioBook returns a
        // DatabaseConnection; any other result gives an empty string.
        val progressLabel: String = if (resource.isVersified) {
            // Show the book of the saved listening position for versified audio
            val dbConnection = AudioUtil.GetAudioBook(resource.productId)
            val verseRef = if (dbConnection is DatabaseConnection) {
                val store = BibleVerseStore(dbConnection)
                val pos = PlaybackPosition.load(resource.productId)
                // The saved track number is used as a row id into the verse store, and a null
                // anywhere along the chain (no saved position, no verse, no book, no abbreviation)
                // falls through to the empty string.
                val verse = pos?.track?.let { store.verseLocationByRowId(it.toLong()) }
                // The book id is narrowed to Int, its abbreviation is uppercased with the default
                // locale and then substituted into the listening-location string.
                verse?.book?.let { bookId ->
                    VerseLocationBase.getBookAbbreviation(bookId.toInt(), false)?.uppercase(Locale.getDefault())?.let { book ->
                        stringResource(R.string.library_listening_location).format(book)
                    }
                } ?: ""
            } else {
                ""
            }
            verseRef
        } else {
            // Show percent progress for non-versified audio
            stringResource(R.string.library_listening_progress_percent).format(
                getResourceCompletionProgress()
            )
        }

        // The weight of 1 lets the description take the width left over after the image and
        // spacers, which keeps the drag handle pushed to the row's end.
        ItemDescription(
            resource.title,
            progressLabel,
            openLabel,
            modifier = Modifier.weight(1f)
        )
        if (isEditingFavorites) {
            // Shown only in editing mode and wired to the reorder callback.
            DragHandle(
                resource.isFavorite,
                onReorderFavorite,
                Modifier.align(Alignment.CenterVertically)
            )
        }
    }
}
