/*
 * Base RecyclerView adapter whose rows come from a loader. onCreateLoader builds an
 * AsyncNodeLoader that calls the subclass's loadAsync off the UI thread, and onLoadFinished copies
 * the result into _items and refreshes the view. Subclasses create and bind the item views. Clicks
 * go to the item click handler, and the optional loading callback hears true when loading starts
 * and false when results arrive. setCanReorder adds drag-to-reorder, which rearranges _items in
 * place and calls onMoveComplete when a drag ends.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ArrayLoaderAdapter<TItem, TView extends View> extends RecyclerView.Adapter implements LoaderManager.LoaderCallbacks<Iterable<TItem>> {
    public static class AsyncNodeLoader<T> extends AsyncTaskLoader<Iterable<T>> {
        /**
         * Weak, so a running load does not keep a discarded adapter, and its context, from being
         * collected.
         */
        private final WeakReference<ArrayLoaderAdapter<T, ?>> _parent;

        public AsyncNodeLoader(final Context context, final ArrayLoaderAdapter<T, ?> parent) {
            super(context);

            _parent = new WeakReference<>(parent);
        }

        /**
         * Runs on the loader's background thread; it returns an empty list when the adapter is
         * gone or loadAsync returns null, so onLoadFinished gets a non-null iterable from this
         * loader.
         */
        @Override public Iterable<T> loadInBackground() {
            final ArrayLoaderAdapter<T, ?> l = _parent.get();
            if (l != null) {
                Iterable<T> results = l.loadAsync();
                if (results != null) {
                    return results;
                }
            }

            return new ArrayList<>();
        }

        /**
         * Called each time the loader starts; the callback hears onLoading(true) first, then
         * forceLoad starts a new background load every time, because no earlier result is kept.
         */
        @Override public void onStartLoading() {
            final ArrayLoaderAdapter<T, ?> parent = _parent.get();
            final LoadingCallback cb = parent == null ? null : parent._adapterHandler;
            if (cb != null) {
                cb.onLoading(true);
            }

            forceLoad();
        }
    }

    protected final Context _context;
    protected final LoadingCallback _adapterHandler;
    protected final ItemClickHandler<TItem> _itemClickHandler;

    /**
     * Filled only by onLoadFinished and emptied by onLoaderReset; the positions used for binding,
     * clicks and drags all index into this list.
     */
    protected final List<TItem> _items = new ArrayList<>();

    public ArrayLoaderAdapter(final Context context) {
        this(context, null, null);
    }

    public ArrayLoaderAdapter(final Context context, final ItemClickHandler<TItem> itemClickHandler) {
        this(context, null, itemClickHandler);
    }

    public ArrayLoaderAdapter(final Context context, final LoadingCallback adapterHandler) {
        this(context, adapterHandler, null);
    }

    public ArrayLoaderAdapter(final Context context, final LoadingCallback adapterHandler, final ItemClickHandler<TItem> itemClickHandler) {
        _context = context;
        _adapterHandler = adapterHandler;
        // A null handler is replaced by the no-op consume, so onClick can call the handler without
        // a null check.
        _itemClickHandler = itemClickHandler != null ? itemClickHandler : ArrayLoaderAdapter::consume;
    }

    /** The no-op click handler. */
    public static void consume(Object item) {
    }

    /**
     * Creates the view used to show an item
     */
    public abstract TView createItemView();

    /**
     * Fills a view from createItemView with one item; RecyclerView reuses views, so every visible
     * field must be set on each call.
     */
    public abstract void bindItemView(TView view, TItem function);

    /**
     * Asynchronously loads an array iterable; run inside loader
     */
    public abstract Iterable<TItem> loadAsync();

    public void onMoveComplete() { // called after a drag reorder finishes
    }

    /**
     * Length is fixed by whatever has been loaded by the loader
     */
    @Override public final int getItemCount() {
        return _items.size();
    }

    @NotNull
    @Override public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same kind of view, wrapped in a fresh holder.
        return new ViewHolder(createItemView());
    }

    @Override public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        final TItem inst = _items.get(position);

        // The cast relies on the holder having been built by onCreateViewHolder above.
        final TView view = (TView)holder.itemView;
        bindItemView(view,  inst);
    }

    public class ViewHolder<TView extends View> extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(TView v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            // NO_POSITION is returned while a row is being removed or the data has just changed,
            // and the click is then ignored instead of indexing a stale position.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            final TItem item = _items.get(position);
            _itemClickHandler.onItemClicked(item);
        }
    }

    @NotNull
    @Override public Loader<Iterable<TItem>> onCreateLoader(final int id, final Bundle args) {
        final AsyncNodeLoader<TItem> l = new AsyncNodeLoader<>(_context, this);
        return l;
    }

    @Override public void onLoadFinished(@NotNull Loader<Iterable<TItem>> loader, Iterable<TItem> data) {
        synchronized (_items) {
            _items.clear();

            Iterable<TItem> addItems = data;

            // Lists.newArrayList copies the iterable, so a lazy or one-shot iterable from
            // loadAsync is read exactly once, here.
            _items.addAll(Lists.newArrayList(addItems));
            notifyDataSetChanged();
        }

        // onLoading(false) is sent only after the rows have been replaced.
        if (_adapterHandler != null) {
            _adapterHandler.onLoading(false);
        }
    }

    /**
     * Cleared and the adapter notified, so the view drops its rows at once.
     */
    @Override public void onLoaderReset(@NotNull Loader<Iterable<TItem>> loader) {
        synchronized (_items) {
            _items.clear();
            notifyDataSetChanged();
        }
    }

    public final void setCanReorder(RecyclerView v) {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

                    @Override
                    public boolean onMove(
                            @NotNull RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            RecyclerView.ViewHolder target) {

                        // Moves the item by adjacent swaps. For example, moving from 1 to 3 swaps
                        // (1,2) and then (2,3): the dragged item lands at 3, and the items that
                        // were at 2 and 3 shift up to 1 and 2.
                        int fromPosition = viewHolder.getAdapterPosition();
                        int toPosition = target.getAdapterPosition();
                        if (fromPosition < toPosition) {
                            int i = fromPosition;
                            while (i != toPosition) {
                                Collections.swap(_items, i, i + 1);
                                ++i;
                            }
                        } else {
                            int i = fromPosition;
                            while (i != toPosition) {
                                Collections.swap(_items, i, i - 1);
                                --i;
                            }
                        }
                        // Notifies a single move, so the view animates it instead of rebinding
                        // every row; returning true tells the helper the move was accepted.
                        notifyItemMoved(fromPosition, toPosition);
                        return true;
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        // Highlights the row when a drag starts; a change back to idle leaves the
                        // color as it is.
                        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                        }

                        super.onSelectedChanged(viewHolder, actionState);
                    }

                    @Override
                    public void clearView(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);

                        // Resets the highlight set while dragging.
                        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                        // Runs after each drag ends, whatever the resulting order, so subclasses
                        // can persist the new order of _items.
                        onMoveComplete();
                    }

                    @Override
                    public void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int direction) {
                        // required by the callback, but does not do anything
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(v);
    }
}
