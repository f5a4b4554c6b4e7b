/*
 * Draws one audio resource as a fixed-size tile in a tablet library grid: a cover image with
 * corner controls, an icon and completion label, and an optional status line underneath. The
 * caller owns all state, so the tile only reads flags from the Resource2 and reports taps and long
 * presses through the supplied callbacks. Editing mode, whether the resource is versified, and its
 * download state together decide which corner control shows. A private helper draws the status
 * line, in red when the resource has expired.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
import quabevio.melvovio.themes.QuabeVioTheme

import java.util.Locale

import unnamed.AudioBook
import unnamed.AudioBookImpl
import unnamed.AudioBookLocator
import unnamed.VerseLocationBase
import unnamed.ProductLocation
import unnamed.ProductLookup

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
    getResourceCompletionProgress: () -> Double,
) {
    // The haptic handle is read here in the composable scope because the click lambdas below are
    // not composable and cannot read a CompositionLocal themselves.
    val haptic = LocalHapticFeedback.current
    Column(
        modifier = Modifier
            .size(width = 138.dp, height = 198.dp)
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        onToggleFavorite()
                    } else {
                        onLibraryItemClicked()
                    }
                },
                onLongClick = {
                    when {
                        isEditingFavorites && resource.isFavorite -> onReorderFavorite()
                        !isEditingFavorites -> {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongClick()
                        }
                        else -> Unit
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 1f weight makes this column take whatever height of the fixed 198dp tile the status
        // line leaves, which keeps the status line at the bottom.
        Column(
            modifier = Modifier
                .background(QuabeVioTheme.colors.otTertiaryBackground)
                .weight(weight = 1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Box draws its children in order, so the favorite toggle, corners and download
                // overlay declared after the image are drawn on top of it.
                LibraryImage(
                    libraryItem = resource,
                    type = LibraryImageEnum.TABLET_GRID_AUDIO
                )
                if (isEditingFavorites) {
                    EditFavorites(
                        resource.isFavorite,
                        onToggleFavorite,
                        Modifier.align(Alignment.TopEnd)
                    )
                }

                // Versified resources always show the manage-audio corner outside editing mode and
                // never the download controls, because the branch below excludes them.
                if (resource.isVersified && !isEditingFavorites) {
                    ManageAudioLibraryCorner(
                        onClick = onManageAudioDownload,
                        modifier = Modifier.align(Alignment.BottomEnd)
                    )
                }

                // Non-versified items that are not yet downloaded show a progress overlay plus a
                // cancel corner while a download runs, and a download corner otherwise; both are
                // hidden during favorites editing.
                if (!resource.downloaded && !isEditingFavorites && !resource.isVersified) {
                    if (resource.currentlyDownloading) {
                        DownloadOverlay(
                            type = LibraryImageEnum.TABLET_GRID_AUDIO,
                            curProgress = resource.downloadProgress,
                        )
                        CancelDownloadLibraryCorner(
                            onClick = onCancelDownloadLibraryItem,
                            modifier = Modifier.align(Alignment.BottomEnd)
                        )
                    } else {
                        DownloadLibraryCorner(
                            onClick = onDownloadLibraryItem,
                            modifier = Modifier.align(Alignment.BottomEnd)
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.size(6.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(
                        id = QuabeVioTheme.icons.otAudioIcon
                    ),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(QuabeVioTheme.colors.otTertiaryForeground)
                )
                Spacer(modifier = Modifier.size(2.dp))

                // A versified resource shows the short name of its book in uppercase for the
                // default locale. That name is reached through AudioUtil.GetAudioBook, then an
                // AudioBookLocator, which is only built for an AudioBookImpl, then the product
                // location's key. A null at any step, or a book of another type, leaves the label
                // empty. Other resources show the progress value rounded to a whole number with a
                // percent sign, so 42.6 becomes "43%". The value is printed as given and not
                // scaled.
                val completionInformation = if (resource.isVersified) {
                        var displayBook = ""
                        val book: AudioBook? = AudioUtil.GetAudioBook(resource.productId)
                        if (book is AudioBookImpl) {
                            val lookup: AudioBookLocator = AudioBookLocator(book)
                            val productLocation: ProductLocation? = ProductLookup.findProduct(resource.productId)
                            val loc = productLocation?.let{
                                lookup.locate(it.key)
                            }
                            displayBook = loc?.let {
                                VerseLocationBase.shortName(it.book, false)?.uppercase(Locale.getDefault())
                            } ?: ""
                        }
                        displayBook
                    } else {
                        "%.0f%%".format(getResourceCompletionProgress())
                }

                Text(
                    text = completionInformation,
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
            }
            Spacer(modifier =Modifier.size(6.dp))
        }
        // The open state wins: "currently listening" shows even when the resource has expired, and
        // it is coloured red in that case. An expired resource that is not open shows the expired
        // message, which is always red. Otherwise no status line is drawn.
        if (resource.isOpen) {
            SubText(
                stringResource(R.string.library_currently_listening),
                ExpirationStateEnum2.isExpired(resource.expirationState)
            )
        } else if (ExpirationStateEnum2.isExpired(resource.expirationState)) {
            SubText(
                stringResource(R.string.subscription_expired),
                ExpirationStateEnum2.isExpired(resource.expirationState)
            )
        }
    }
}

@Composable
private fun SubText(text: String, isExpired: Boolean) {
    // The status text is kept to one centred line and cut off with an ellipsis, so a long
    // translation cannot push the tile past its fixed height.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth(),
        color = if (isExpired) QuabeVioTheme.colors.otRed else QuabeVioTheme.colors.otThemedText,
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
