/*
 * Renders one library resource as a fixed-width phone grid cell. The cell is an image with corner
 * controls layered in a Box, followed by a one-line caption. Taps and long presses go to different
 * callbacks depending on whether favorites are being edited. The resource's download state decides
 * whether a download corner, a progress overlay with a cancel corner, or no control is shown. The
 * caption is picked in priority order: expired, then book-set volume name, then currently reading.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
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

import core.otBook.library.otLibrary

/**
 * Width in dp of the whole cell; the image and caption are centered inside it, and the caption is
 * cut with an ellipsis when it is wider.
 */
private const val maxWidth = 94F

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryPhoneGridResource(
    resource: Resource2,
    inBookSetView: Boolean,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onLibraryItemClicked: () -> Unit,
    onDownloadLibraryItem: () -> Unit,
    onCancelDownloadLibraryItem: () -> Unit,
    onLongClick: () -> Unit
) {
    val haptic = LocalHapticFeedback.current
    Column(
        modifier = Modifier
            .width(maxWidth.dp)
            .combinedClickable(
                onLongClick = {
                    when {
                        // When editing, a long press on a favorite calls the reorder callback. On
                        // a non-favorite while editing, neither branch matches, so nothing happens
                        // and no haptic fires.
                        isEditingFavorites && resource.isFavorite -> onReorderFavorite()
                        !isEditingFavorites -> {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongClick()
                        }
                    }
                },
                onClick = {
                    if (isEditingFavorites) {
                        // In edit mode a tap toggles the favorite instead of opening the item,
                        // which is the same callback the EditFavorites badge receives.
                        onToggleFavorite()
                    } else {
                        onLibraryItemClicked()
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
            // The Box stacks the later children over the image. The corner controls use align, so
            // they must stay inside this Box scope.
            Box(modifier = Modifier) {

                val lie = LibraryImageEnum.PHONE_GRID_ITEM
                LibraryImage(resource, lie, !resource.downloaded, resource.downloaded)

                if (isEditingFavorites) {
                    EditFavorites(resource.isFavorite, onToggleFavorite, Modifier.align(Alignment.TopEnd))
                }

                // Download controls are hidden once the resource is downloaded and while favorites
                // are being edited.
                if (!resource.downloaded && !isEditingFavorites) {
                    // For a resource that is not downloaded: while it is downloading, the overlay
                    // shows downloadProgress and a cancel corner appears; otherwise only the
                    // download corner appears.
                    if (resource.currentlyDownloading) {
                        DownloadOverlay(lie, resource.downloadProgress)
                        CancelDownloadLibraryCorner(
                            onCancelDownloadLibraryItem,
                            Modifier.align(Alignment.BottomEnd)
                        )
                    } else {
                        DownloadLibraryCorner(onDownloadLibraryItem, Modifier.align(Alignment.BottomEnd))
                    }
                }
            }

            Spacer(
                modifier = Modifier.height(2.dp)
            )

            // Only the first matching branch runs. An expired item in book-set view shows its
            // volume name, because the expired branch excludes that view. An expired item that is
            // also open shows the expired caption. If no branch matches, there is no caption and
            // only the spacers remain.
            when {
                ExpirationStateEnum2.isExpired(resource.expirationState) && !inBookSetView ->
                    SubText(stringResource(R.string.subscription_expired), true)
                inBookSetView -> {
                    // Finds the parent book set from the id stored in the resource's document,
                    // then finds this product's component in it. A missing collection or record
                    // leaves the caption empty through orEmpty.
                    val volume = otLibrary.getInstance().getCollection(
                        resource.otDocument.getInt64AtColumnNamed("parent_bookset_id")
                    )
                    val record = volume?.getComponent(resource.productId)
                    val volumeName = record?.getStringAtColumnNamed("volume_name")?.value.orEmpty()
                    SubText(volumeName, false)
                }
                resource.isOpen && !inBookSetView ->
                    SubText(stringResource(R.string.library_currently_reading), false)
            }

            Spacer(modifier = Modifier.height(6.dp))
        }
    }
}

/** Single-line caption under the item image, tinted differently when the subscription has expired. */
@Composable
private fun SubText(
    text: String,
    isExpired: Boolean
) {
    // The expired caption uses the theme's red second-line color, and every other caption uses the
    // normal themed text color.
    val color: Color = if (isExpired) {
        QuabeVioTheme.colors.otRedSecondTextLineColor
    } else {
        QuabeVioTheme.colors.otThemedText
    }
    Text(
        text = text,
        color = color,
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
