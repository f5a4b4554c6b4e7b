/*
 * Connects LoaderManager to the caller for the featured-categories load. It creates a
 * StoreCategoriesLoader bound to the stored context and hands the finished list to the Callback.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.store.data.Category;

import java.util.List;

public class StoreCategoriesCallback implements LoaderManager.LoaderCallbacks<List<Category>> {
    private Context mContext;
    private Callback mCallback;

    public interface Callback {
        void onFinished(List<Category> results);
    }

    /**
     * This constructor sets who listens to the callback and what context is creating things.
     */
    public StoreCategoriesCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @NonNull
    @Override
    public Loader<List<Category>> onCreateLoader(int id, @Nullable Bundle args) {
        // The id and args are ignored, so every load made through this callback builds the same
        // request.
        return new StoreCategoriesLoader(mContext);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Category>> loader, List<Category> data) {
        mCallback.onFinished(data);
    }

    /**
     * Nothing is kept from a result, so a reset needs no cleanup.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<List<Category>> loader) { }
}
