/*
 * Renders one row of a search-result list of library items as Compose lazy-list item content,
 * selected by index. The constructor captures the list, view mode, tutorial count, upsell data and
 * every callback once. Each invocation forwards them unchanged to LibraryItemView, so the row
 * keeps no state of its own. SearchItemKeyLambda and SearchItemTypeLambda take the same kind of
 * list and fill the key and content-type slots that go with this content slot.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView

/**
 * items is read by index on each call, while libraryContent only decides which row counts as last;
 * nothing here checks that the two lists have the same size.
 */
internal class SearchItemContentLambda(
    private val items: List<ILibraryItem>,
    private val libraryViewMode: LibraryViewModeEnum,
    private val restoreResourceTutorialsToShow: Int,
    private val upsellItemData: Map<*, *>,
    private val onToggleFavorite: (Long) -> Unit,
    private val onDrillIntoBookSet: (Long, Int) -> Unit,
    private val onDrillIntoVideoTracks: (Long) -> Unit,
    private val onDrillIntoSubscriptionManagement: (Long) -> Unit,
    private val onOpenLibraryItem: (Long, () -> Unit) -> Unit,
    private val onPlayAudio: (Long) -> Unit,
    private val onManageAudioDownload: (Long) -> Unit,
    private val onOpenStudyBible: (Long, String) -> Unit,
    private val onLibraryItemClicked: (Long) -> Unit,
    private val onDownloadLibraryItem: (Long) -> Unit,
    private val onCancelDownloadLibraryItem: (Long) -> Unit,
    private val onOffloadLibraryItem: (Long) -> Unit,
    private val onOffloadAndHideLibraryItem: (Long) -> Unit,
    private val getResourceDescription: (Long) -> SharedResourceRef?,
    private val getResourceCompletionProgress: (Long) -> Int?,
    private val onShowRestoreResourceTutorialShown: () -> Unit,
    private val libraryContent: List<ILibraryItem>
) :
    @Composable
    (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        val item = items[index]

        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A search row always hides the description and the shared-with-you marker, and passes
            // SearchItemSelectLambda for book drill-in; every other argument comes straight from
            // the constructor.
            LibraryItemView(
                item = item,
                parentViewMode = libraryViewMode,
                showDescription = false,
                isSharedWithYou = false,
                restoreResourceTutorialsToShow = restoreResourceTutorialsToShow,
                upsellItemData = upsellItemData,
                onToggleFavorite = onToggleFavorite,
                onSelectDrillIntoBook = SearchItemSelectLambda,
                onDrillIntoBookSet = onDrillIntoBookSet,
                onDrillIntoVideoTracks = onDrillIntoVideoTracks,
                onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
                onOpenLibraryItem = onOpenLibraryItem,
                onPlayAudio = onPlayAudio,
                onManageAudioDownload = onManageAudioDownload,
                onOpenStudyBible = onOpenStudyBible,
                onLibraryItemClicked = onLibraryItemClicked,
                onDownloadLibraryItem = onDownloadLibraryItem,
                onCancelDownloadLibraryItem = onCancelDownloadLibraryItem,
                onOffloadLibraryItem = onOffloadLibraryItem,
                onOffloadAndHideLibraryItem = onOffloadAndHideLibraryItem,
                getResourceDescription = getResourceDescription,
                getResourceCompletionProgress = getResourceCompletionProgress,
                onShowRestoreResourceTutorialShown = onShowRestoreResourceTutorialShown,
            )

            // With three entries in libraryContent, lastIndex is 2, so rows 0 and 1 get a divider
            // and row 2 gets the 20 dp spacer; if libraryContent is empty, lastIndex is -1 and
            // every row gets a divider.
            if (index != libraryContent.lastIndex) {
                OTHorizontalDivider()
            } else {
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}
