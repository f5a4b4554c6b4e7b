/*
 * Shows library items in a RecyclerView, where each row is a ComposeView that hosts
 * LibraryItemView, and lets favorites be reordered by dragging. Items arrive through swapList,
 * which replaces the backing list and refreshes every row. Rows are inflated from a layout that
 * contains the ComposeView and are bound by position. setTouchHelper must be called before any
 * reorder handle is pressed, because starting a drag reads that helper. Drag moves come back
 * through onItemMove, which updates the list and passes the item's new index to the caller's
 * reorder callback.
 */
package quabevio.melvovio.fragments.library.views.common.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.LibraryItemView

class ResourceAdapter(
    private val libraryViewMode: LibraryViewModeEnum,
    private val isGrid: Boolean,
    private val isEditingFavorites: Boolean,
    private val onToggleFavorite: (ILibraryItem) -> Unit,
    private val onReorderFavoritesItem: (ILibraryItem, Long) -> Unit,
    private val getResourceDescription: (ILibraryItem) -> String?,
    private val getResourceCompletionProgress: (ILibraryItem) -> Double?
) : RecyclerView.Adapter<ResourceAdapter.ItemViewHolder>(), IResourceItemTouchHelperAdapater {

    /**
     * lateinit, so reading it before setTouchHelper has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTouchHelper: ItemTouchHelper
    /**
     * After swapList this is the caller's own list object, not a copy, so the reorders in
     * onItemMove also change that list.
     */
    private var libraryItems = mutableListOf<ILibraryItem>()

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val composeWorld: ComposeView = itemView.findViewById(R.id.resourceItem)
    }

    /**
     * Moves one item by removing it and inserting it at the target index. For [A, B, C] moved from
     * 0 to 2, removing A gives [B, C] and inserting at 2 gives [B, C, A].
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val item = libraryItems[fromPosition]
        libraryItems.remove(item)
        libraryItems.add(toPosition, item)
        // Tells RecyclerView about the move before the callback runs, so the animation matches the
        // list that has just been changed.
        notifyItemMoved(fromPosition, toPosition)
        // Sends the new position as a Long, counted after the removal shift.
        onReorderFavoritesItem.invoke(item, toPosition.toLong())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.library_compose_item_layout, parent, false)

        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int = libraryItems.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        val item = libraryItems[position]
        // setContent replaces whatever composition a recycled holder showed before, so every bind
        // draws only the current item.
        holder.composeWorld.setContent {
            val content = @Composable {
                LibraryItemView(
                    libraryItem = item,
                    libraryViewMode = libraryViewMode,
                    isGrid = isGrid,
                    isEditingFavorites = isEditingFavorites,
                    restoreResourceTutorialsToShow = 0,
                    upsellItemData = mutableMapOf(),
                    onToggleFavorite = onToggleFavorite,
                    // Dragging the reorder handle starts a drag of this row
                    onReorderFavoritesItem = {
                        mTouchHelper.startDrag(holder)
                    },
                    onDrillIntoBookSet = { _, _ -> },
                    onDrillIntoVideoTracks = {},
                    onDrillIntoSubscriptionManagement = {},
                    onOpenLibraryItemInEngine = { _, _ -> },
                    onPlayAudio = { },
                    onManageAudioDownload = {},
                    onOpenStudyBible = { _, _ -> },
                    onLibraryItemClicked = {},
                    onDownloadLibraryItem = {},
                    onCancelDownloadLibraryItem = {},
                    onOffloadLibraryItem = { },
                    onOffloadAndHideLibraryItem = {},
                    getResourceDescription = getResourceDescription,
                    getResourceCompletionProgress = getResourceCompletionProgress,
                    onShowRestoreResourceTutorialShown = {},
                )
            }

            if (!isGrid) {
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    content()
                    // In list mode a divider follows every row except the last, which is decided
                    // from the list size at bind time.
                    if (position != libraryItems.size - 1) {
                        OTHorizontalDivider()
                    }
                }
            } else {
                content()
            }
        }
    }

    /**
     * Any change of contents redraws all rows, with no per-item diff.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun swapList(newResources: MutableList<ILibraryItem>) {
        libraryItems = newResources
        notifyDataSetChanged()
    }

    /**
     * Must run before the first drag, since the reorder handle calls startDrag on this helper.
     */
    fun setTouchHelper(touchHelper: ItemTouchHelper) {
        mTouchHelper = touchHelper
    }
}
