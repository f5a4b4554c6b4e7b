/*
 * Draws one audio resource as a fixed-size tile in the tablet library grid: a tinted panel with
 * the cover image, a corner control and a caption row, plus an optional status line below it. The
 * tile keeps no state of its own. It reads everything from the resource and the editing flag, and
 * reports taps, long-presses and corner actions through the callbacks it is given. Whether
 * favorites editing is on decides both how gestures are routed and which corner control is shown.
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

import unnamed.BibleVerseStore
import unnamed.DatabaseConnection
import unnamed.PlaybackPosition
import unnamed.VerseLocationBase

import java.util.Locale

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryTabletGridResourceAudio(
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
    // Read here in the composable body because a CompositionLocal cannot be read inside the
    // non-composable click lambdas below.
    val haptic = LocalHapticFeedback.current
    val libraryImageType = LibraryImageEnum.TABLET_GRID_AUDIO
    // Kept as a Float and turned into dp where it is used, giving 6 dp gaps above and below the
    // caption row.
    val paddingFromEdge = 6f
    // The fixed 138 by 198 dp size keeps every grid cell the same, whatever the caption or status
    // line contains.
    Column(
        modifier = Modifier
            .size(138.dp, 198.dp)
            .combinedClickable(
                onLongClick = {
                    if (isEditingFavorites && resource.isFavorite) {
                        // While editing, long-press reorders only favorites; a long-press on a
                        // non-favorite during editing does nothing.
                        onReorderFavorite()
                    } else {
                        if (!isEditingFavorites) {
                            // Haptic feedback fires only on the normal long-press path, never
                            // during favorites editing.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongClick()
                        }
                    }
                },
                onClick = {
                    if (isEditingFavorites) {
                        // During editing a tap toggles the favorite instead of opening the item.
                        onToggleFavorite()
                    } else {
                        onLibraryItemClicked()
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) lets this panel take whatever height the status line below leaves, so the
        // outer tile size stays the same with or without that line.
        Column(
            modifier = Modifier
                .background(QuabeVioTheme.colors.otTertiaryBackground)
                .weight(1f)
            ,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Drawn first so that the corner widgets and download overlay added later in this
                // Box stack on top of the image.
                LibraryImage(
                    libraryItem = resource,
                    type = libraryImageType
                )

                // All corner controls share TopEnd, but their conditions never overlap: editing
                // shows only this one, otherwise versified items get the manage corner, and other
                // items that are not downloaded get download or cancel.
                if (isEditingFavorites) {
                    EditFavorites(
                        isFavorite = resource.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }

                if (resource.isVersified && !isEditingFavorites) {
                    ManageAudioLibraryCorner(onManageAudioDownload, Modifier.align(Alignment.TopEnd))
                }

                // A downloaded, non-versified item outside editing shows no corner control at all.
                if (!resource.downloaded && !isEditingFavorites && !resource.isVersified) {
                    if (resource.currentlyDownloading) {
                        // While downloading, the overlay shows progress and the corner switches
                        // from download to cancel.
                        DownloadOverlay(libraryImageType, resource.downloadProgress)
                        CancelDownloadLibraryCorner(onCancelDownloadLibraryItem, Modifier.align(Alignment.TopEnd))
                    } else {
                        DownloadLibraryCorner(onDownloadLibraryItem, Modifier.align(Alignment.TopEnd))
                    }
                }
            }

            Spacer (modifier = Modifier.size(paddingFromEdge.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Decorative icon with no content description, tinted to match the caption text.
                Image(
                    painter = painterResource(QuabeVioTheme.icons.otAudioIcon),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(QuabeVioTheme.colors.otTertiaryForeground)
                )
                // When the resource is not versified, the caption after this gap formats the
                // completion value with no decimals, so 42.6 is shown as "43%".
                Spacer(modifier = Modifier.size(2.dp))
                // Versified audio shows the book of the saved position; other audio shows completion percent.
                Text(
                    text = if (resource.isVersified)
                            AudioUtil.GetAudioBook(resource.productId).let { db ->
                                if (db is DatabaseConnection) {
                                    // This branch runs only when GetAudioBook returns a
                                    // DatabaseConnection; any other result gives an empty caption.
                                    val bibleVerseStore = BibleVerseStore(db)
                                    // The saved playback track is used as the row id for the verse
                                    // lookup, and the book is abbreviated and uppercased in the
                                    // default locale. A missing position, verse or abbreviation
                                    // anywhere in the chain falls back to an empty string.
                                    PlaybackPosition.load(resource.productId)?.let { position ->
                                        bibleVerseStore.verseLocationByRowId(position.track)
                                    }?.let { VerseLocationBase.getBookAbbreviation(it.book, false) }?.uppercase(
                                        Locale.getDefault()
                                    )
                                        ?: ""
                                } else {
                                    ""
                                }
                            }
                        else String.format("%.0f%%", getResourceCompletionProgress()),
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
            }
            // Matches the top spacer so the caption row sits centered between the image and the
            // panel's bottom edge.
            Spacer (modifier = Modifier.size(paddingFromEdge.dp))
        }

        // Being open takes precedence over being expired, so an open expired item shows "currently
        // listening" with the expired flag set to true.
        if (resource.isOpen) {
            GridSubText(
                stringResource(R.string.library_currently_listening),
                ExpirationStateEnum2.isExpired(resource.expirationState)
            )
        } else if (ExpirationStateEnum2.isExpired(resource.expirationState)) {
            // Here the expired flag passed on is always true, since this branch is reached only
            // for expired items.
            GridSubText(
                stringResource(R.string.subscription_expired),
                ExpirationStateEnum2.isExpired(resource.expirationState)
            )
        }
    }
}
