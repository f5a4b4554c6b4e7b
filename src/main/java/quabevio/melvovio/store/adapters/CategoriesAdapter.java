/*
 * Shows store categories in a RecyclerView, one title per row inflated from categories_text_view.
 * The list starts empty and is replaced as a whole by swapList. Tapping a row logs a
 * select_category analytics event with the category title, then hands that Category to the
 * Callback given at construction.
 */
package quabevio.melvovio.store.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.store.data.Category;

import core.otFoundation.analytics.AnalyticsParam;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoriesViewHolder> {

    private List<Category> mDataset;
    private final Callback mCallback;

    @Override
    public void onBindViewHolder(@NonNull CategoriesViewHolder holder, int position) {
        final Category category = mDataset.get(position);
        holder.categoryName.setText(category.title);
        // The listener captures the Category bound at this position, so a recycled row reports
        // whichever category was bound to it most recently.
        holder.itemView.setOnClickListener(v -> dispatchCategoryClick(category, v));
    }

    public void dispatchCategoryClick(Category category, View v) {
        AnalyticsDelegate.Companion.logEvent("store", "select_category",
                new AnalyticsParam[]{new AnalyticsParam("category", category.title)});
        mCallback.itemClicked(category);
    }

    @NonNull
    @Override
    public CategoriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View v = li.inflate(R.layout.categories_text_view, parent, false);
        return new CategoriesViewHolder(v);
    }

    public static class CategoriesViewHolder extends RecyclerView.ViewHolder {

        public final TextView categoryName;

        public CategoriesViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.text_view);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public CategoriesAdapter(Callback callback) {
        mCallback = callback;
        // Starting with an empty list lets getItemCount return 0 before the first swapList.
        mDataset = new ArrayList<>();
    }

    public void swapList(List<Category> cats) {
        // Keeps the caller's list reference instead of copying it, so later changes to that list
        // show after the next notify; cats must not be null because getItemCount calls size on it.
        mDataset = cats;
        notifyDataSetChanged();
    }

    public interface Callback {
        void itemClicked(Category category);
    }
}
