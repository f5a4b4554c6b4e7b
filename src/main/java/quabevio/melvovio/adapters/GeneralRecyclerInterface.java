package quabevio.melvovio.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Override methods for RecyclerView (the item view count is managed by the adapter)
 */
public interface GeneralRecyclerInterface<S extends RecyclerView.ViewHolder> {

    /**
     * Called with adapter positions from 0 to size minus 1.
     */
    int getItemViewType(int position);

    S createViewHolder(ViewGroup parent, int viewType);

    void bindView(S holder, int position);
}
