/*
 * Renders one row of a lazy library list. The invoke operator takes the lazy item scope and an
 * index, casts the entry at that index in items to a library item, and passes it to
 * LibraryItemView together with the stored view mode, flags, upsell data and every callback. A
 * divider follows each row except the one at the last index of libraryItems. The class holds no
 * mutable state, so every call's output comes from the constructor values and the index.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.OpenStudyBibleViewModeEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView
import quabevio.melvovio.themes.QuabeVioTheme
import java.util.OptionalInt

/**
 * Two lists are held. items supplies the row being drawn, and libraryItems only decides whether a
 * divider follows it, so a divider appears correctly only when both lists have the same length.
 */
class ListLayoutItemContent(
    private val items: List<Any?>,
    private val libraryViewMode: LibraryViewModeEnum,
    private val isEditingFavorites: Boolean,
    private val restoreResourceTutorialsToShow: Int,
    private val upsellItemData: Map<Long, UpsellItemData?>,
    private val onToggleFavorite: (ILibraryItem) -> Unit,
    private val onDrillIntoBookSet: (Long, OptionalInt) -> Unit,
    private val onDrillIntoVideoTracks: (Long) -> Unit,
    private val onDrillIntoSubscriptionManagement: (Long) -> Unit,
    private val onOpenLibraryItemInEngine: (ILibraryItem, Int) -> Unit,
    private val onPlayAudio: (Resource2) -> Unit,
    private val onManageAudioDownload: (Resource2) -> Unit,
    private val onOpenStudyBible: (StudyBible, OpenStudyBibleViewModeEnum) -> Unit,
    private val onLibraryItemClicked: (ILibraryItem) -> Unit,
    private val onDownloadLibraryItem: (ILibraryItem) -> Unit,
    private val onCancelDownloadLibraryItem: (ILibraryItem) -> Unit,
    private val onOffloadLibraryItem: (ILibraryItem) -> Unit,
    private val onOffloadAndHideLibraryItem: (ILibraryItem) -> Unit,
    private val getResourceDescription: (ILibraryItem) -> String?,
    private val getResourceCompletionProgress: (ILibraryItem) -> Double?,
    private val onShowRestoreResourceTutorialShown: () -> Unit,
    private val libraryItems: List<Any?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An entry that is not an ILibraryItem throws ClassCastException, and an index outside
        // items throws from the list lookup.
        val libraryItem = items[index] as ILibraryItem
        val viewMode = libraryViewMode
        // The arguments are positional, so their order must match LibraryItemView's parameter list
        // exactly. The literal false and the empty lambda fill two of its slots with a fixed off
        // value and a no-op callback.
        LibraryItemView(
            libraryItem,
            viewMode,
            false,
            this.isEditingFavorites,
            this.restoreResourceTutorialsToShow,
            this.upsellItemData,
            this.onToggleFavorite,
            {},
            this.onDrillIntoBookSet,
            this.onDrillIntoVideoTracks,
            this.onDrillIntoSubscriptionManagement,
            this.onOpenLibraryItemInEngine,
            this.onPlayAudio,
            this.onManageAudioDownload,
            this.onOpenStudyBible,
            this.onLibraryItemClicked,
            this.onDownloadLibraryItem,
            this.onCancelDownloadLibraryItem,
            this.onOffloadLibraryItem,
            this.onOffloadAndHideLibraryItem,
            this.getResourceDescription,
            this.getResourceCompletionProgress,
            this.onShowRestoreResourceTutorialShown
        )
        // For example, with three library items, rows 0 and 1 get a divider and row 2 does not. If
        // libraryItems is empty, lastIndex is -1, so every row gets one.
        if (index != this.libraryItems.lastIndex) {
            Divider(
                color = QuabeVioTheme.colors.otDrawerDivider
            )
        }
    }

}
