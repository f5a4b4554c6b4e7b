/*
 * Renders one audio resource as a 94 dp wide phone grid tile: a cover image with overlay controls,
 * an audio icon with a label, and an optional status line beneath. Every tap and long press is
 * passed to callbacks from the caller, and which callback fires depends on whether favorites are
 * being edited. The cover overlays are chosen from the resource's flags: a favorite toggle while
 * editing, a manage-audio corner for versified items, and download or cancel corners with a
 * progress overlay for items not yet downloaded. The label is either the uppercase book name at a
 * versified item's stored position or a rounded completion percentage. SubText draws the
 * single-line status text under the tile.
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
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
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

import unnamed.AudioBookImpl
import unnamed.AudioBookLocator
import unnamed.VerseLocationBase
import unnamed.ComposeGroupHelper
import unnamed.CornerOverlayModifiers
import unnamed.ProductLookup

/**
 * The tile keeps no state of its own; a change such as toggling a favorite or starting a download
 * goes out through a callback, and the tile shows it only when recomposed with an updated
 * resource.
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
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
    getResourceCompletionProgress: () -> Double?,
) {
    val haptic = LocalHapticFeedback.current
    val libraryImageEnum = LibraryImageEnum.PHONE_GRID_AUDIO
    Column(
        modifier = Modifier
            .width(94.dp)
            .combinedClickable(
                onLongClick = {
                    if (isEditingFavorites && resource.isFavorite) {
                        // While editing favorites, only a favorite item can start a reorder; a
                        // long press on a non-favorite item matches neither branch and is ignored.
                        onReorderFavorite.invoke()
                    } else if (!isEditingFavorites) {
                        // Haptic feedback is given only outside editing mode, just before the
                        // caller's long-click handler runs.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick.invoke()
                    }
                },
                onClick = {
                    if (isEditingFavorites) {
                        // In editing mode a plain tap calls the same toggle callback as the
                        // EditFavorites badge, so the whole tile acts as the toggle.
                        onToggleFavorite.invoke()
                    } else {
                        onLibraryItemClicked.invoke()
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only this inner column has the tertiary background, so the SubText status line below
        // sits outside the shaded card.
        Column(
            modifier = Modifier.background(color = QuabeVioTheme.colors.otTertiaryBackground),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The Box stacks its children in declaration order, so each overlay declared after
            // LibraryImage is drawn on top of the cover.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                LibraryImage(
                    libraryItem = resource,
                    type = libraryImageEnum
                )

                if (isEditingFavorites) {
                    EditFavorites(
                        isFavorite = resource.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }

                // Versified items get the manage-audio corner, and the download branch below
                // excludes them, so the two kinds of corner never appear together; while editing,
                // neither kind is shown.
                if (resource.isVersified && !isEditingFavorites) {
                    ManageAudioLibraryCorner(
                        onClick = onManageAudioDownload,
                        modifier = CornerOverlayModifiers.alignToCorner(currentComposer, Alignment, this, Modifier)
                    )
                }

                if (!resource.downloaded &&
                    !isEditingFavorites &&
                    !resource.isVersified) {

                    // A running download shows its progress overlay plus a cancel corner;
                    // otherwise a download corner is offered, and an item that is already
                    // downloaded gets neither.
                    if (resource.currentlyDownloading) {
                        DownloadOverlay(libraryImageEnum, resource.downloadProgress)
                        CancelDownloadLibraryCorner(onCancelDownloadLibraryItem, modifier = CornerOverlayModifiers.alignToCorner(currentComposer, Alignment, this, Modifier))
                    } else {
                        DownloadLibraryCorner(onDownloadLibraryItem, modifier = CornerOverlayModifiers.alignToCorner(currentComposer, Alignment, this, Modifier))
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
                    painter = painterResource(id = QuabeVioTheme.icons.otAudioIcon),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(QuabeVioTheme.colors.otTertiaryForeground)
                )

                Spacer(modifier = Modifier.size(2.dp))

                Text(
                    text = if (resource.isVersified) {
                        // Versified audio shows the book name of its stored location
                        AudioUtil.GetAudioBook(resource.productId).let {
                            // The label falls back to an empty string if the book is not an
                            // AudioBookImpl, the product is not found, its position has no
                            // location, or the book has no display name.
                            if (it is AudioBookImpl) {
                                val locator = AudioBookLocator(it)
                                ProductLookup.findProduct(resource.productId)?.let { product ->
                                    locator.findLocation(product.position)?.let { location ->
                                        VerseLocationBase.displayName(location.book, false)?.uppercase(Locale.getDefault())
                                    }
                                } ?: ""
                            } else {
                                ""
                            }
                        }
                    } else {
                        // The value is printed as it comes, not scaled by 100, and rounded to a
                        // whole number in the default locale; a null progress shows "0%", and 42.6
                        // shows "43%".
                        String.format("%.0f%%", getResourceCompletionProgress() ?: 0.0)
                    },
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                )
            }

            Spacer(modifier = Modifier.size(6.dp))
        }
        // Currently-listening takes precedence over expired, so an open, expired item shows the
        // listening text but in the expired color.
        if (resource.isOpen) {
            SubText(stringResource(id = R.string.library_currently_listening), ExpirationStateEnum2.isExpired(resource.expirationState))
        } else if (ExpirationStateEnum2.isExpired(resource.expirationState)) {
            SubText(stringResource(id = R.string.subscription_expired), ExpirationStateEnum2.isExpired(resource.expirationState))
        }
    }
}

@Composable
private fun SubText(text: String, isExpired: Boolean) {
    // One line with an ellipsis stops a long string from adding height to the tile, and the text
    // is centered across the full tile width.
    Text(
        maxLines = 1,
        text = text,
        color = if (isExpired) {
            // Expired status uses the color from ComposeGroupHelper; any other status uses the
            // theme's regular text color.
            ComposeGroupHelper.expiredTextColor(QuabeVioTheme, currentComposer, 6)
        } else {
            QuabeVioTheme.colors.otThemedText
        },
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
        overflow = TextOverflow.Ellipsis
    )
}
