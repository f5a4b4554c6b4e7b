package quabevio.melvovio.store.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.store.data.CategoryResult;

import java.util.Objects;

/**
 * A callback for loading a category's products from the store.
 */
public class StoreCategoryCallback implements LoaderManager.LoaderCallbacks<CategoryResult> {

    private final Context mContext;
    private final Callback mCallback;

    /*
       This interface is what calls back when content has been acquired.
     */
    public interface Callback {
        void onFinished(CategoryResult results);
    }

    /*
        This constructor sets who listens to the callback and what the context == who creates.
     */
    public StoreCategoryCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @NonNull
    @Override
    public Loader<CategoryResult> onCreateLoader(int id, @Nullable Bundle args) {
        // Args must carry "url"; missing "filter_results" defaults to false and missing
        // "url_params" to null.
        String url = Objects.requireNonNull(args).getString("url");
        boolean filterResults = args.getBoolean("filter_results");
        String urlParams = args.getString("url_params");
        return new StoreCategoryLoader(mContext, url, filterResults, urlParams);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<CategoryResult> loader, CategoryResult data) {
        // Passes the result through unchanged.
        mCallback.onFinished(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<CategoryResult> loader) { }
}
