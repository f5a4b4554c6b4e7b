/*
 * Renders one section of a book set screen: a divider, a heading, a single row for one resource,
 * then another divider and the set's title. The caller supplies all data and callbacks, and the
 * composable keeps no state of its own. A boolean flag chooses the heading text. Most callbacks
 * are handed unchanged to ResourceLibraryItemView, so clicks, downloads, offloads, audio and
 * favorite toggles are handled wherever the caller's lambdas lead. The description and progress
 * lookups are called back per item rather than computed here.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.ResourceLibraryItemView
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The set title is passed separately from the resource. The set's name therefore never has to be
 * derived from the resource, and the two can differ. The open callback receives the item plus an
 * Int that the row view supplies.
 */
@Composable
fun BookSetLastOpenedAndCurrentlyReading(
    bookSetTitle: String,
    lastOpenedResource: Resource2,
    isLastOpenedResourceCurrentlyOpened: Boolean,
    libraryViewMode: LibraryViewModeEnum,
    isGrid: Boolean,
    onToggleFavorite: (ILibraryItem) -> Unit,
    onOpenLastOpenedAndCurrentlyReading: (ILibraryItem, Int) -> Unit,
    onPlayAudio: (Resource2) -> Unit,
    onManageAudioDownload: (Resource2) -> Unit,
    onLastOpenedAndCurrentlyReadingClicked: (ILibraryItem) -> Unit,
    onDownloadLibraryItem: (ILibraryItem) -> Unit,
    onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    onOffloadLibraryItem: (ILibraryItem) -> Unit,
    getResourceDescription: (ILibraryItem) -> String?,
    getResourceCompletionProgress: (ILibraryItem) -> Double?
) {
    // Children are stacked top-down and start-aligned. The dividers stretch with fillMaxWidth,
    // while the texts keep their own width.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 16dp gap sits above the first divider, separating this section from whatever the
        // parent places before it.
        Spacer(modifier = Modifier.height(16.dp))

        Divider(
            modifier = Modifier.fillMaxWidth(),
            color = QuabeVioTheme.colors.otDrawerDivider
        )

        // When the flag is true, the heading reads as the currently-reading string. When it is
        // false, the last-opened string is shown. No other text is possible.
        Text(
            text = if (isLastOpenedResourceCurrentlyOpened) {
                stringResource(id = R.string.library_currently_reading)
            } else {
                stringResource(id = R.string.library_last_opened)
            },
            color = QuabeVioTheme.colors.otBlackOrWhite61,
            fontSize = 17.sp,
            fontWeight = FontWeight.W400,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        // Matching 5dp gaps sit on both sides of the row, so it is spaced evenly between the
        // heading and the lower divider.
        Spacer(modifier = Modifier.height(5.dp))

        // Row for the given resource as a volume of this set. Favorite reordering and the restore
        // tutorial do not apply here, so those lambdas are empty, and the row offers no hide.
        ResourceLibraryItemView(
            resource = lastOpenedResource,
            libraryViewMode = libraryViewMode,
            isGrid = isGrid,
            inBookSetView = true,
            isEditingFavorites = false,
            restoreResourceTutorialsToShow = 0,
            onToggleFavorite = onToggleFavorite,
            onReorderFavoritesItem = { },
            onOpenLibraryItemInEngine = onOpenLastOpenedAndCurrentlyReading,
            onPlayAudio = onPlayAudio,
            onManageAudioDownload = onManageAudioDownload,
            onLibraryItemClicked = onLastOpenedAndCurrentlyReadingClicked,
            onDownloadLibraryItem = onDownloadLibraryItem,
            onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
            onOffloadLibraryItem = onOffloadLibraryItem,
            onOffloadAndHideLibraryItem = null,
            getResourceDescription = getResourceDescription,
            getResourceCompletionProgress = getResourceCompletionProgress,
            onShowRestoreResourceTutorialShown = { }
        )

        Spacer(modifier = Modifier.height(5.dp))

        Divider(
            modifier = Modifier.fillMaxWidth(),
            color = QuabeVioTheme.colors.otDrawerDivider
        )

        // The title is capped at one line and ends in an ellipsis. A long set name is therefore
        // truncated instead of wrapping and growing the section's height.
        Text(
            text = bookSetTitle,
            color = QuabeVioTheme.colors.otBlackOrWhite61,
            fontSize = 17.sp,
            fontWeight = FontWeight.W400,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
