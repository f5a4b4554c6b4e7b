/*
 * Draws one phone library grid tile for an audio resource: a 94 dp column that routes taps and
 * long presses by editing mode, a cover image with at most one corner control, an audio-icon label
 * row and an optional status line below. The corner control depends on `isEditingFavorites`,
 * `isVersified`, `downloaded` and `currentlyDownloading`, with editing mode suppressing the
 * download and manage controls. The label is either a book abbreviation worked out from the saved
 * playback position or a completion percentage from `getResourceCompletionProgress`. Everything is
 * read from `resource` and the callbacks on each recomposition, and no state is kept here.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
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
import quabevio.melvovio.fragments.library.views.common.GridSubText
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.ManageAudioLibraryCorner
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.Locale

import unnamed.BibleVerseStore
import unnamed.DatabaseConnection
import unnamed.PlaybackPosition
import unnamed.StringFormatHelper

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryPhoneGridResourceAudio(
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

    // Captured during composition because the long-press lambda runs later, outside composable
    // scope, where `LocalHapticFeedback.current` cannot be read.
    val haptic = LocalHapticFeedback.current

    // The same enum goes to both `LibraryImage` and `DownloadOverlay`, so the overlay is drawn for
    // the same image variant as the cover.
    val libraryImageEnum = LibraryImageEnum.PHONE_GRID_AUDIO

    Column(
        modifier = Modifier
            .width(94.dp)
            .combinedClickable(
                onClick = {
                    when {
                        // In editing mode a tap only toggles the favorite, so the item never opens
                        // while favorites are being edited.
                        isEditingFavorites -> {
                            onToggleFavorite()
                        }
                        else -> onLibraryItemClicked()
                    }
                },
                onLongClick = {
                    when {
                        // Can only reorder things that are favorites
                        isEditingFavorites && resource.isFavorite -> {
                            // Long-pressing a favorite in editing mode starts reordering.
                            onReorderFavorite()
                        }
                        else -> if (!isEditingFavorites) {
                            // The haptic pulse fires before the callback, so the user feels it
                            // even if `onLongClick` opens something slow.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongClick()
                        }
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The tertiary background covers only the image and label row, so the status text further
        // down sits outside the tinted card.
        Column(
            modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The Box stacks its children, so later ones draw on top; every corner control is
            // aligned to TopEnd.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                contentAlignment = Alignment.Center
                ) {
                LibraryImage(resource, libraryImageEnum, false, false)

                if (isEditingFavorites) {
                    EditFavorites(
                        isFavorite = resource.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                    )
                }

                // Together with the editing checks, this keeps the TopEnd corner to a single
                // control: `EditFavorites` while editing, the manage control for versified audio,
                // otherwise a download or cancel corner.
                if (resource.isVersified && !isEditingFavorites) {
                    ManageAudioLibraryCorner(
                        onManageAudioDownload,
                        Modifier.align(Alignment.TopEnd)
                    )
                }

                // Downloaded resources get no corner control outside editing mode, unless they are
                // versified.
                if (!resource.downloaded) {
                    if (!isEditingFavorites && !resource.isVersified) {
                        // While downloading, the progress overlay replaces the download corner and
                        // a cancel corner appears instead.
                        if (resource.currentlyDownloading) {
                            DownloadOverlay(libraryImageEnum, resource.downloadProgress)
                            CancelDownloadLibraryCorner(
                                onCancelDownloadLibraryItem,
                                modifier = Modifier.align(Alignment.TopEnd))
                        } else {
                            DownloadLibraryCorner(
                                onDownloadLibraryItem,
                                modifier = Modifier.align(Alignment.TopEnd)
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.size(6.dp))

            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Image(painter = painterResource(id = QuabeVioTheme.icons.otAudioIcon),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(QuabeVioTheme.colors.otTertiaryForeground))

                Spacer(Modifier.size(2.dp))

                // Book abbreviation for versified audio, otherwise the completion percentage
                Text(
                    if (resource.isVersified) {
                        // This resource is audio track
                        val audioConnection = AudioUtil.GetAudioBook(resource.productId)
                        // If the cast, the saved position or the verse lookup yields nothing, the
                        // label stays blank.
                        var bookAbbreviation = ""
                        // `as?` yields null instead of throwing when the audio book is not a
                        // `DatabaseConnection`, which skips the whole lookup.
                        val db = audioConnection as? DatabaseConnection
                        if (db != null) {
                            val bibleVerseStore = BibleVerseStore(db)
                            val audioBookPosition = PlaybackPosition.load(resource.productId)
                            if (audioBookPosition != null) {
                                // The saved position's `track` is passed as the row id to find the
                                // verse location.
                                val currentVerseLocation = bibleVerseStore.verseLocationByRowId(audioBookPosition.track)
                                if (currentVerseLocation != null) {
                                    // A null abbreviation collapses to an empty label through the
                                    // elvis operator, and `uppercase` follows the device locale.
                                    bookAbbreviation = StringFormatHelper.getBookAbbreviation(
                                        currentVerseLocation.book,
                                        false
                                    )?.uppercase(Locale.getDefault()) ?: ""
                                }
                            }
                        }
                        bookAbbreviation
                    } else {
                        // `%.0f` rounds to a whole number and `%%` prints a literal percent sign,
                        // so 42.6 shows as "43%". The value is printed as returned, with no
                        // scaling.
                        String.format("%.0f%%", getResourceCompletionProgress() ?: 0.0)
                    },
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
            }
            Spacer(Modifier.size(6.dp))
        }

        // "Currently listening" takes precedence over "expired", but the expired flag is still
        // passed so `GridSubText` can style it.
        if (resource.isOpen) {
            GridSubText(text = stringResource(id = R.string.library_currently_listening),
                isExpired = ExpirationStateEnum2.isExpired(resource.expirationState))
        } else {
            // When the item is neither open nor expired, no status line is drawn and the tile ends
            // after the card.
            if (ExpirationStateEnum2.isExpired(resource.expirationState)) {
                GridSubText(text = stringResource(id = R.string.subscription_expired),
                    isExpired = ExpirationStateEnum2.isExpired(resource.expirationState))
            } else {
                // Nothing
            }
        }
    }
}
