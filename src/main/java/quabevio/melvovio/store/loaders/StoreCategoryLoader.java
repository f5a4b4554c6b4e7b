/*
 * Loads one store category in the background by passing its URL, filter flag and URL parameters to
 * StoreUtils.requestContent, and returns that result unchanged.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.util.StoreUtils;

public class StoreCategoryLoader extends AsyncTaskLoader<CategoryResult> {

    private final String mUrl;
    private final boolean mFilterResults;
    private final String mUrlParams;

    public StoreCategoryLoader(Context context, String url, boolean filterResults, String urlParams) {
        super(context);
        mUrl = url;
        mFilterResults = filterResults;
        mUrlParams = urlParams;
    }

    @Override
    public void onStartLoading() {
        // Forcing a load on every start repeats the request each time instead of reusing an
        // earlier result.
        forceLoad();
    }

    @Nullable
    @Override
    public CategoryResult loadInBackground() {
        return StoreUtils.requestContent(mUrl, mFilterResults, mUrlParams);
    }
}
