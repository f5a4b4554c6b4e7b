/*
 * Renders one cell of a lazy library grid by index. The instance is a composable
 * (LazyGridItemScope, Int) function, the shape that Compose's LazyGridScope.items expects for
 * itemContent. Each call looks up the entry at that index in the captured list. It then hands that
 * entry to LibraryItemView, along with the view mode, the favorites-editing flag, the upsell data
 * and every stored callback. The list and callbacks are fixed at construction, so a changed list
 * needs a new instance.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView

/**
 * The callbacks are untyped (Any? in and out) and are forwarded unchanged; this class never calls
 * any of them itself.
 */
class GridItemContent(
    private val items : List<Any?>,
    private val libraryViewMode: LibraryViewModeEnum,
    private val isEditingFavorites : Boolean,
    private val upsellItemData : Map<*,*>,
    private val onToggleFavorite : (Any?) -> Any?,
    private val onDrillIntoBookSet : (Any?,Any?) -> Any?,
    private val onDrillIntoVideoTracks : (Any?) -> Any?,
    private val onDrillIntoSubscriptionManagement : (Any?) -> Any?,
    private val onOpenLibraryItemInEngine : (Any?,Any?) -> Any?,
    private val onPlayAudio : (Any?) -> Any?,
    private val onManageAudioDownload : (Any?) -> Any?,
    private val onOpenStudyBible : (Any?,Any?) -> Any?,
    private val onLibraryItemClicked : (Any?) -> Any?,
    private val onDownloadLibraryItem : (Any?) -> Any?,
    private val onCancelDownloadLibraryItem : (Any?) -> Any?,
    private val onOffloadLibraryItem : (Any?) -> Any?,
    private val onOffloadAndHideLibraryItem : (Any?) -> Any?,
    private val getResourceDescription : (Any?) -> Any?,
    private val getResourceCompletionProgress : (Any?) -> Any?
) : @Composable (LazyGridItemScope, Int) -> Unit {
     @Composable
     override operator fun invoke(scope : LazyGridItemScope, index: Int) {
         // The cast requires every entry to implement ILibraryItem: a null or other entry throws
         // ClassCastException, and an index outside the list throws IndexOutOfBoundsException.
         val libraryItem = items[index] as ILibraryItem
         // Cells always render with isUnderListItemView set to true and a fixed 0 in the fifth
         // position, while book-set cover clicks and dialog dismissal go to objects that ignore
         // the event.
         LibraryItemView(
             libraryItem = libraryItem,
             libraryViewMode = libraryViewMode,
             isUnderListItemView = true,
             isEditingFavorites = isEditingFavorites,
             0,
             upsellItemData = upsellItemData,
             onToggleFavorite = onToggleFavorite,
             onBookSetCoverClick = NoOpGridAction1,
             onDrillIntoBookSet = onDrillIntoBookSet,
             onDrillIntoVideoTracks = onDrillIntoVideoTracks,
             onDrillIntoSubscriptionManagement = onDrillIntoSubscriptionManagement,
             onOpenLibraryItemInEngine = onOpenLibraryItemInEngine,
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
             onDismissDialog = NoOpGridAction2
         )
    }
}
