/*
 * Renders one resource as a fixed-width tile for the tablet library grid: a cover image with
 * corner controls drawn over it, then an optional caption line. Taps and long presses go to the
 * caller's callbacks, with the choice depending on whether favorites editing is on. In edit mode
 * the tile toggles or reorders favorites; otherwise it opens the item or runs the long-press
 * action. Download state picks the overlay and corner control. The tile keeps no state of its own:
 * every action is a lambda passed in.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.resource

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
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.views.common.CancelDownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadLibraryCorner
import quabevio.melvovio.fragments.library.views.common.DownloadOverlay
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.GridSubText
import quabevio.melvovio.fragments.library.views.common.LibraryImage

/**
 * Width of the tile column in dp, so every tile in the grid is 138.dp wide.
 */
private const val maxWidth = 138f
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryTabletGridResource(
    resource: Resource2,
    inBookSetView: Boolean,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked : () -> Unit,
    onDownloadLibraryItem : () -> Unit,
    onCancelDownloadLibraryItem : () -> Unit,
    onLongClick: () -> Unit,
) {
    // Read during composition because the long-press lambda runs later, outside composition, where
    // the CompositionLocal cannot be read.
    val localHaptic = LocalHapticFeedback.current
    Column(
        modifier = Modifier
            .width(maxWidth.dp)
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        onToggleFavorite()
                    } else {
                        onLibraryItemClicked()
                    }

                },
                onLongClick = {
                    if (isEditingFavorites && resource.isFavorite) {
                        onReorderFavorite()
                    }
                    // when in library edit mode, do not trigger the below action
                    else if (!isEditingFavorites) {
                        // Haptic feedback fires only on the normal long-press path, not on
                        // reorder.
                        localHaptic.performHapticFeedback(
                            HapticFeedbackType.LongPress
                        )
                        onLongClick()
                    }
                },
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Children are drawn in order, so the edit and download controls sit on top of the
            // image.
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                LibraryImage(
                    resource,
                    LibraryImageEnum.TABLET_GRID_ITEM,
                    !resource.downloaded,
                    resource.downloaded,
                )

                // The edit control and the download corners share the TopEnd slot; the check below
                // excludes edit mode so they never draw together.
                if (isEditingFavorites) {
                   EditFavorites(
                       resource.isFavorite,
                       onToggleFavorite,
                       Modifier.align(Alignment.TopEnd)
                   )
                }

                if (!resource.downloaded && !isEditingFavorites) {
                    // While downloading, the tile shows a progress overlay with a cancel corner;
                    // otherwise it offers a download corner.
                    if (resource.currentlyDownloading) {
                        DownloadOverlay(LibraryImageEnum.TABLET_GRID_ITEM, resource.downloadProgress)
                        CancelDownloadLibraryCorner(onCancelDownloadLibraryItem, Modifier.align(Alignment.TopEnd))
                    } else {
                        DownloadLibraryCorner(onDownloadLibraryItem, Modifier.align(Alignment.TopEnd))
                    }
                }
            }
            Spacer(modifier = Modifier.height(2.dp))

            // Caption priority: expiry wins outside book-set view, book-set view always shows the
            // title, and otherwise an open item shows the reading label. For example, an expired
            // open item outside a book set shows the expired text, and an item that is neither
            // expired nor open shows no caption.
            if (ExpirationStateEnum2.isExpired(resource.expirationState) && !inBookSetView) {
                GridSubText(stringResource(id = R.string.subscription_expired), true)
            } else if (inBookSetView) {
                GridSubText(resource.title, false)
            } else if (resource.isOpen && !inBookSetView) {
                GridSubText(stringResource(id = R.string.library_currently_reading), false)
            }

            // Bottom gap after the caption, or directly after the image spacer when no caption is
            // shown.
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}
