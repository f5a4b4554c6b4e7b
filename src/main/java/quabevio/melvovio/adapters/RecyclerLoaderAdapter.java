/*
 * Shows groups of items in a RecyclerView, each group optionally led by a header row, with the
 * groups built off the main thread by a loader. A LoaderManager calls onCreateLoader, whose
 * AsyncNodeLoader runs the subclass's loadAsync with a fresh CancelToken; onLoadFinished then
 * replaces _groups and refreshes the list, and an optional handler hears onLoading(true) when
 * loading starts and onLoading(false) once results are in. Every position lookup walks _groups
 * with the same flattening rule: a group with no items takes no rows, and a shown header takes one
 * row before that group's items. Subclasses supply the data, the item views, their binding and
 * click handling.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CancelToken;

public abstract class RecyclerLoaderAdapter<TItem, TView extends View>
    extends RecyclerView.Adapter
    implements LoaderManager.LoaderCallbacks<Iterable<OTGroupWrapper<TItem>>>
{
    protected final Context _context;
    protected final AdapterHandler<TItem> _adapterHandler;
    /**
     * Flattened into adapter positions in list order; only onLoadFinished fills it and only the
     * two loader callbacks clear it.
     */
    protected final List<OTGroupWrapper<TItem>> _groups;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int HEADER = 0;
    public static final int ITEM = 1;

    /**
     * Optional listener; with the one-argument constructor it is null and loading events are
     * dropped.
     */
    public interface AdapterHandler<TItem>
    {
        void onItemClicked(TItem item, int position);
        void onLoading(boolean loading);
    }

    public RecyclerLoaderAdapter(Context context)
    {
        this(context, null);
    }

    public RecyclerLoaderAdapter(Context context, AdapterHandler<TItem> adapterHandler)
    {
        this._groups = new ArrayList<>();

        this._context = context;
        this._adapterHandler = adapterHandler;
    }

    /**
     * Example: group A has 2 items and a header, group B has 3 items and none; A spans positions
     * 0–2 and B spans 3–5, so position 4 becomes 1 after subtracting A's 3 rows and returns B;
     * positions past the end return null.
     */
    final public OTGroupWrapper<TItem> getGroup(int position) {
        for (OTGroupWrapper<TItem> group : this._groups) {
            int numItems = group.Length();

            if (numItems == 0) {
                continue;
            }

            if (group.getShowHeader()) {
                numItems += 1;

                if (position == 0) {
                    return group;
                }
            }

            if (position < numItems) {
                return group;
            }

            position -= numItems;
        }
        return null;
    }

    /**
     * Returns the group itself for a header row and an item otherwise, so callers must know the
     * row type before casting; with the A/B example, position 1 gives A's item 0 and position 3
     * gives B's item 0.
     */
    final public Object getItem(int position) {
        for (OTGroupWrapper<TItem> group : this._groups) {
            int numItems = group.Length();

            if (numItems == 0) {
                continue;
            }

            if (group.getShowHeader()) {
                numItems += 1;

                if (position == 0) {
                    return group;
                } else if (position < numItems) {
                    return group.GetAt(position-1);
                }
            } else {
                if (position < numItems) {
                    return group.GetAt(position);
                }
            }

            position -= numItems;
        }
        return null;
    }

    /**
     * A position past the last row falls through to ITEM rather than failing.
     */
    @Override
    public int getItemViewType(int position) {
        for (OTGroupWrapper<TItem> group : this._groups) {
            int numItems = group.Length();

            if (numItems == 0) {
                continue;
            }

            if (group.getShowHeader()) {
                numItems += 1;

                if (position == 0) {
                    return HEADER;
                }
            }

            if (position < numItems) {
                return ITEM;
            }

            position -= numItems;
        }
        return ITEM;
    }

    /**
     * Inner class so its click handler can reach this adapter's getItem and onItemClicked; its
     * TView parameter is separate from the adapter's.
     */
    public class ViewHolder<TView extends View> extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ViewHolder(TView view)
        {
            super(view);
            view.setOnClickListener(this);
        }

        public final TView getItemView() {
            return (TView)itemView;
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the holder is being removed or its position is pending
            // a data change, so the click is ignored instead of being mapped to the wrong row.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Unchecked cast; it holds because only item rows get this holder, and header rows use
            // HeaderViewHolder, which registers no click listener.
            TItem item = (TItem)RecyclerLoaderAdapter.this.getItem(position);

            RecyclerLoaderAdapter.this.onItemClicked(item, position);
        }
    }

    public abstract TView createItemView();

    public abstract void bindItemView(TView view, TItem item);

    public abstract void onItemClicked(TItem item, int position);

    /**
     * Inflated from list_header with the adapter's context; onBindViewHolder sets only the title,
     * and the divider is left to callers.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(_context).inflate(R.layout.list_header, parent, false));
        }

        public TextView getTextView() {
            return itemView.findViewById(R.id.list_header_title);
        }

        public View getDivider() { return itemView.findViewById(R.id.divider); }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (OTGroupWrapper<TItem> group : this._groups) {
            int numItems = group.Length();

            if (numItems == 0) {
                continue;
            }

            // groups with a header use their first position for it
            int firstItem = 0;
            // The header is matched before numItems grows, so the item range below still spans
            // header plus items, and firstItem shifts indexes back by one.
            if (group.getShowHeader()) {
                if (position == 0) {
                    ((HeaderViewHolder)holder).getTextView().setText(group.GetTitle());
                    break;
                }
                numItems += 1;
                firstItem = 1;
            }

            if (position < numItems) {
                // Safe only because getItemViewType gave ITEM for this position, so
                // onCreateViewHolder built a ViewHolder rather than a HeaderViewHolder.
                ViewHolder<TView> actualHolder = (ViewHolder<TView>) holder;
                bindItemView(actualHolder.getItemView(), group.GetAt(position - firstItem));
                break;
            }

            position -= numItems;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                return new HeaderViewHolder(parent);
            case ITEM:
                return new ViewHolder<>(createItemView());
            // Unknown view types also get an item holder.
            default:
                return new ViewHolder<>(createItemView());
        }
    }

    /**
     * Static with a WeakReference, so the loader kept by LoaderManager does not hold the adapter
     * and its Context alive; once the adapter is collected, loads return an empty list.
     */
    public static class AsyncNodeLoader<T> extends AsyncTaskLoader<Iterable<OTGroupWrapper<T>>> {

        private WeakReference<RecyclerLoaderAdapter<T, ?>> _parent;
        private CancelToken _token;

        public AsyncNodeLoader(
            Context context,
            RecyclerLoaderAdapter<T, ?> parent) {
            super(context);

            _parent = new WeakReference<>(parent);
        }

        @Override
        public void onStartLoading() {
            RecyclerLoaderAdapter<T, ?> parent = _parent.get();
            AdapterHandler<T> handler =
                parent == null ? null : parent._adapterHandler;
            if (handler != null) {
                handler.onLoading(true);
            }
            // Loads again on every start, ignoring any result already delivered.
            forceLoad();
        }

        @Override
        public Iterable<OTGroupWrapper<T>> loadInBackground() {

            // Cancel any previous load before handing a new token to the adapter
            CancelToken token = new CancelToken();
            if (_token != null) {
                _token.RequestCancel();
            }
            _token = token;

            RecyclerLoaderAdapter<T, ?> parent = _parent.get();
            // loadAsync runs on this background thread with the new token, which a later load
            // cancels.
            Iterable<OTGroupWrapper<T>> groups = (parent != null)
                    ? parent.loadAsync(token)
                    : null;

            // Never returns null, because onLoadFinished iterates the result directly; a load
            // cancelled while running also yields an empty list.
            return groups == null || token.cancelled.get()
                    ? new ArrayList<>()
                    : groups;
        }
    }

    @Override
    public final Loader<Iterable<OTGroupWrapper<TItem>>> onCreateLoader(int id, Bundle args)
    {
        return new AsyncNodeLoader<>(_context, this);
    }

    // Runs on the loader's background thread; the token reports cancellation
    public abstract Iterable<OTGroupWrapper<TItem>> loadAsync(CancelToken token);

    /**
     * Inflates the given layout and casts its root to TView unchecked, so the layout's root view
     * must be that type.
     */
    public abstract class ItemViewHolder<TItem, TView extends View> extends ViewHolder<TView>
    {
        public ItemViewHolder(LayoutInflater inflater, int layout, ViewGroup parent) {
            super((TView)inflater.inflate(layout, parent, false));
        }

        public abstract void bindItem(TItem item, int position);
    }

    /**
     * Same counting rule as the lookups: groups A(2 items, header), B(3, no header) and C(0,
     * header) give 3 + 3 + 0 = 6 rows.
     */
    final public int getItemCount() {
        int count = 0;

        for (OTGroupWrapper<TItem> group : this._groups) {
            int numItems = group.Length();

            if (numItems == 0) {
                continue;
            } else if (group.getShowHeader()) {
                count += numItems + 1;
            } else {
                count += numItems;
            }
        }
        return count;
    }

    public final void onLoadFinished(Loader<Iterable<OTGroupWrapper<TItem>>> loader, Iterable<OTGroupWrapper<TItem>> data)
    {
        // Replacing and notifying inside one lock on _groups keeps another synchronized caller
        // from seeing the list half rebuilt.
        synchronized (_groups) {
            _groups.clear();
            for (OTGroupWrapper group : data) {
                _groups.add(group);
            }
            this.notifyDataSetChanged();
        }

        // The handler hears loading end only after the new data is in place.
        if (this._adapterHandler != null) {
            this._adapterHandler.onLoading(false);
        }    }

    /**
     * Drops all groups so the adapter holds none of the reset loader's data.
     */
    public final void onLoaderReset(Loader<Iterable<OTGroupWrapper<TItem>>> loader)
    {
        synchronized (_groups) {
            _groups.clear();
            this.notifyDataSetChanged();
        }
    }
}
