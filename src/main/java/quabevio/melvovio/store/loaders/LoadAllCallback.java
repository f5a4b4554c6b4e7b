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
 * A callback for loading all products from the products section of the store. Some products sections
 * require additional calls to get the total list of products.
 */
public class LoadAllCallback implements LoaderManager.LoaderCallbacks<CategoryResult> {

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
    public LoadAllCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @NonNull
    @Override
    public Loader<CategoryResult> onCreateLoader(int id, @Nullable Bundle args) {
        // Args must carry a "url" string; requireNonNull fails fast when no bundle was passed.
        String url = Objects.requireNonNull(args).getString("url");
        // "url_params" may be absent and is then passed on as null.
        String urlParams = args.getString("url_params");
        return new LoadAllLoader(mContext, url, urlParams);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<CategoryResult> loader, CategoryResult data) {
        // Passes the loader result straight through, including null.
        mCallback.onFinished(data);
    }

    /**
     * Nothing is cached here, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<CategoryResult> loader) { }
}
