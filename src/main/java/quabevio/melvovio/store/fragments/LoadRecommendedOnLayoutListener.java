/*
 * Waits for the recommended fragment's root view to finish its first layout. It then picks a
 * layout manager for the list, caps the content width and asks RecommendedRepo for recommended
 * elements. The repository callback hands a non-null list to the UI thread through
 * ForwardingRunnable with kind 1. That runnable calls onListLoaded, which fills the adapter and
 * swaps the progress bar for either the list or the empty indicator.
 */
package quabevio.melvovio.store.fragments;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.fragments.library.libraryRepo.RecommendedRepo;
import quabevio.melvovio.store.adapters.StoreRecommendedAdapter;
import quabevio.melvovio.store.util.StoreUtils;

import java.util.List;

import kotlin.Unit;

    class LoadRecommendedOnLayoutListener implements View.OnLayoutChangeListener {

        final StoreRecommendedFragment fragment;

        public LoadRecommendedOnLayoutListener(StoreRecommendedFragment storeRecommendedFragment) {
            this.fragment = storeRecommendedFragment;
        }

        public void onListLoaded(List<Element> list) {
            // The empty indicator shows only for an empty list.
            StoreRecommendedFragment.getProgressBar(this.fragment).setVisibility(View.INVISIBLE);
            StoreRecommendedFragment.getAdapter(this.fragment).swapList(list);
            StoreRecommendedFragment.getEmptyIndicator(this.fragment).setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }

        @Override // android.view.View.OnLayoutChangeListener
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removing itself first makes this setup run once, on the first layout, instead of on
            // every later size change.
            this.fragment.mRootView.removeOnLayoutChangeListener(this);
            if (StoreRecommendedFragment.getAdapter(this.fragment) instanceof StoreRecommendedAdapter) {
                StoreRecommendedFragment.getRecyclerView(this.fragment).setLayoutManager(new LinearLayoutManager(this.fragment.getContext()));
            } else {
                // The grid path derives its column count from the recycler view's measured width,
                // which only exists after layout, so this work waits for the layout callback.
                StoreRecommendedFragment.getRecyclerView(this.fragment).setLayoutManager(new GridLayoutManager(this.fragment.getContext(), StoreUtils.computeColumns(StoreRecommendedFragment.getRecyclerView(this.fragment).getWidth())));
            }
            StoreRecommendedFragment.limitContentWidth(this.fragment);
            // A null list, or a fragment no longer attached to an activity, drops the result, so
            // the progress bar stays visible.
            RecommendedRepo.INSTANCE.loadRecommendedElements(list -> {
                if (list != null) {
                    Activity activity = this.fragment.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new ForwardingRunnable(this, list, 1));
                    }
                }
                return Unit.INSTANCE;
            });
        }
    }
