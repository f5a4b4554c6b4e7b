package quabevio.melvovio.fragments.library.views.common.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * What the drag callback needs from the adapter: move a row and report its new place.
 */
interface IResourceItemTouchHelperAdapater {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}

/**
 * Drag-to-reorder for the favorites recycler views. A drag starts only from a row's handle
 * (the adapter calls startDrag), so long press does not start one, and rows never swipe. Grid
 * cells move in all four directions, list rows only up and down.
 */
class ResourceItemTouchHelper(
    private val adapter: IResourceItemTouchHelperAdapater,
    private val isForGrid: Boolean
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = if (isForGrid) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Swiping is disabled (isItemViewSwipeEnabled), so no swipe reaches here.
    }
}
