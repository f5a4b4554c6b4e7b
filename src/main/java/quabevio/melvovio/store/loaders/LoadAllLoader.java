/*
 * Collects every product of a store section in the background. It requests the section page, then
 * requests each URL that page lists with the same parameters and no filtering, and joins their
 * product lists.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.util.StoreUtils;

import java.util.ArrayList;

public class LoadAllLoader extends AsyncTaskLoader<CategoryResult> {

    private final String mUrl;
    private final String mUrlParams;

    public LoadAllLoader(Context context, String url, String urlParams) {
        super(context);
        mUrl = url;
        mUrlParams = urlParams;
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public CategoryResult loadInBackground() {
        CategoryResult tempResult = StoreUtils.requestContent(mUrl, false, mUrlParams);
        ArrayList<Product> products = new ArrayList<>();
        // Products come only from the listed pages. For example, two pages with 3 and 4 products
        // give 7 entries, and the restore entry makes 8.
        for (String url : tempResult.urls) {
            CategoryResult result = StoreUtils.requestContent(url, false, mUrlParams);
            products.addAll(result.productList);
        }

        // Add a Restore Purchases entry at the end of the list
        products.add(Product.createRestorePurchasesProduct());

        // The title and urls come from the first request, and the other two lists are returned
        // empty.
        return new CategoryResult(tempResult.title, products, tempResult.urls,
                new ArrayList<>(), new ArrayList<>());
    }
}
