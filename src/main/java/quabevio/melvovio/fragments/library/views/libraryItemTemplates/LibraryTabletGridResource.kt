/*
 * Renders one library resource as a fixed-width tablet grid cell: a cover image with a control in
 * its top-right corner, then at most one caption line. Taps and long presses are routed by whether
 * favorites are being edited, so the same cell either opens and downloads items or edits
 * favorites. While editing, the corner holds the favorites editor. Otherwise, an item that is not
 * downloaded shows a progress overlay with a cancel control while downloading, or a download
 * control when idle. SubText draws the caption, in red when it reports expiry.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Cell width in dp. Because the outer column is fixed to this width, any caption wider than 138 dp
 * is cut off with an ellipsis by SubText.
 */
private const val maxWidth: Float = 138f

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryTabletGridResource(
    resource: Resource2,
    inBookSetView: Boolean,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit,
) {
    val haptic = LocalHapticFeedback.current
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .width(width = maxWidth.dp)
            .combinedClickable(
                onLongClick = {
                    when {
                        // Only favorites can be reordered. In edit mode, a long press on a
                        // non-favorite is swallowed by the empty branch below, with no haptic
                        // feedback and no onLongClick.
                        isEditingFavorites && resource.isFavorite -> onReorderFavorite()
                        isEditingFavorites -> {}
                        else -> {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongClick()
                        }
                    }
                },
                onClick = {
                    when {
                        // In edit mode, a tap anywhere on the cell toggles the favorite, just like
                        // the EditFavorites control. The item therefore never opens while editing.
                        isEditingFavorites -> onToggleFavorite()
                        else -> onLibraryItemClicked()
                    }
                },
            ),

        ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier,
            ) {
                val libraryImageEnum = LibraryImageEnum.TABLET_GRID_ITEM
                // Items not yet downloaded are drawn semi-transparent without a shadow, and
                // downloaded items are drawn opaque with a shadow. This marks download state even
                // when no corner control is shown.
                LibraryImage(
                    libraryItem = resource,
                    type = libraryImageEnum,
                    semiTransparent = !resource.downloaded,
                    showShadow = resource.downloaded,
                )

                if (isEditingFavorites) {
                    EditFavorites(
                        resource.isFavorite,
                        onToggleFavorite,
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }
                // EditFavorites and both download controls are aligned to TopEnd. This guard keeps
                // at most one corner control on the image at a time, and downloaded items get none
                // outside edit mode.
                if (!resource.downloaded && !isEditingFavorites) {
                    if (resource.currentlyDownloading) {
                        // Progress is read from resource.downloadProgress on each recomposition,
                        // so the overlay advances only as the resource is updated.
                        DownloadOverlay(
                            type = libraryImageEnum,
                            curProgress = resource.downloadProgress,
                        )
                        CancelDownloadLibraryCorner(
                            onCancelDownloadLibraryItem,
                            modifier = Modifier.align(Alignment.TopEnd)
                        )
                    } else {
                        DownloadLibraryCorner(
                            onClick = onDownloadLibraryItem,
                            modifier = Modifier.align(Alignment.TopEnd)
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(2.dp))

            // Branches are tested in order and only the first match draws a caption. Outside
            // book-set view, expiry wins over currently reading. Inside book-set view, the title
            // is always shown, even for expired or open items. If nothing matches, for example an
            // unexpired, unopened item outside book-set view, no caption appears and only the two
            // spacers remain.
            when {
                ExpirationStateEnum2.isExpired(resource.expirationState) && !inBookSetView -> {
                    SubText(
                        text = stringResource(R.string.subscription_expired),
                        isExpired = true
                    )
                }

                inBookSetView -> {
                    SubText(
                        text = resource.title,
                        isExpired = false
                    )
                }

                resource.isOpen && !inBookSetView -> {
                    SubText(
                        text = stringResource(id = R.string.library_currently_reading),
                        isExpired = false
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}

@Composable
private fun SubText(
    text: String,
    isExpired: Boolean,
) {
    // With one line, no soft wrap and ellipsis overflow, a long title or label is truncated to the
    // cell width rather than growing the cell's height.
    Text(
        text = text,
        color = when {
            isExpired -> QuabeVioTheme.colors.otRedSecondTextLineColor
            else -> QuabeVioTheme.colors.otThemedText
        },
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}
