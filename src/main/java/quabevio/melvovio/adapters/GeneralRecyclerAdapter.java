/*
 * Generic RecyclerView adapter that takes its item count and items from a list, while a
 * GeneralRecyclerInterface supplies view types, creates holders and binds them by position.
 * setDataset only swaps the list reference, so the caller must notify the adapter for the rows to
 * refresh.
 */
package quabevio.melvovio.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GeneralRecyclerAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    private final GeneralRecyclerInterface<S> mInterface;
    private List<T> mDataset;

    public GeneralRecyclerAdapter(List<T> dataset, GeneralRecyclerInterface<S> recyclerInterface) {
        mDataset = dataset;
        mInterface = recyclerInterface;
    }

    public T getItem(int position) {
        return mDataset.get(position);
    }

    public void setDataset(List<T> dataset) {
        mDataset = dataset;
    }

    @Override
    public int getItemViewType(int position) {
        return mInterface.getItemViewType(position);
    }

    @NotNull
    @Override
    public S onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return mInterface.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NotNull S holder, int position) {
        // bindView is given a position, not an item; getItem maps that position to the current
        // list.
        mInterface.bindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
