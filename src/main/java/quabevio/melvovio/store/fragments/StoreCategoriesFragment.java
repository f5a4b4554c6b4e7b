/*
 * Shows store categories in a vertical list and opens a store list screen for the chosen one.
 * onCreateView builds the RecyclerView and adapter, binds a StoreCategoriesCallback to this
 * fragment, restarts loader 101 with it, sets the title and wraps the view. Loaded categories
 * arrive in onFinished, which swaps them into the adapter. A click arrives in itemClicked, which
 * pushes StoreListFragment onto the container, and a back press pops the container.
 */
package quabevio.melvovio.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.store.adapters.CategoriesAdapter;
import quabevio.melvovio.store.data.Category;
import quabevio.melvovio.store.loaders.StoreCategoriesCallback;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.List;

public class StoreCategoriesFragment extends OTFragment implements StoreCategoriesCallback.Callback, CategoriesAdapter.Callback {

    public static final int LOADER_ID = 101;

    private StoreCategoriesCallback mCallback;

    private CategoriesAdapter mAdapter;

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    public static StoreCategoriesFragment newInstance(Bundle args) {
        StoreCategoriesFragment fragment = new StoreCategoriesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void reload() {
        // Passes mCallback as the loader callbacks, so it must already exist; restarting drops
        // earlier results for this id.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, mCallback);
    }

    @Override
    public void onFinished(List<Category> categories) {
        mAdapter.swapList(categories);
    }

    @Override
    public void reset() {

    }

    @Override
    public void itemClicked(Category item) {
        Bundle args = new Bundle();
        // Example: clicking a category titled Books with url u passes {url=u, WindowID=1,
        // Title=Books} plus this fragment's target container.
        args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        args.putString("url", item.url);
        args.putInt("WindowID", 1);
        args.putString("Title", item.title);

        getContainer().push(StoreListFragment.class, args, this);
    }

    @Override
    public void onBackPressed() {
        getContainer().pop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assigns the inherited mRootView, which the wrapper below then hosts.
        mRootView = inflater.inflate(R.layout.categories_recycler_view, container, false);

        RecyclerView view = mRootView.findViewById(R.id.recycler_view);
        mAdapter = new CategoriesAdapter(this);
        view.setAdapter(mAdapter);
        view.setLayoutManager(new LinearLayoutManager(getContext()));

        // Created after mAdapter, because its results come back through onFinished, which uses
        // mAdapter.
        mCallback = new StoreCategoriesCallback(getContext(), this);
        reload();

        // set title
        mTitle = getString(R.string.library_categories);

        otFragmentViewWrapper wrapper = new otFragmentViewWrapper(getContext(), this);
        wrapper.addView(mRootView);

        // The wrapper, not mRootView, is returned as the fragment's view.
        return wrapper;
    }
}
