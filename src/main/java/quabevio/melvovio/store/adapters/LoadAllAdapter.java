/*
 * Loads one category URL through LoadAllCallback and passes the filtered products and result title
 * to a LoaderAdapterCallback. Results are merged into an insertion-ordered cache keyed by product
 * ID, where the first copy of an ID wins. reload repeats the current request, while totalReload
 * empties the cache and swaps the base URL first. Until the first result arrives, getFilteredList
 * reports an empty list.
 */
package quabevio.melvovio.store.adapters;

import android.content.Context;
import android.os.Bundle;

import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.loaders.LoadAllCallback;
import quabevio.melvovio.store.util.StoreUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LoadAllAdapter implements LoaderAdapter, LoadAllCallback.Callback {

    private final Context mContext;
    private final LoaderAdapterCallback mCallback;
    private final LoadAllCallback mLoadAllCallback;
    private String mBaseUrl;
    private final String mUrlParams;
    private final LinkedHashMap<Long, Product> mCachedProducts;
    private boolean finishedFirstLoad = false;

    public LoadAllAdapter(Context context, LoaderAdapterCallback callback, String baseUrl, String urlParams) {
        mContext = context;
        mCallback = callback;
        mLoadAllCallback = new LoadAllCallback(context, this);
        mCachedProducts = new LinkedHashMap<>();
        mBaseUrl = baseUrl;
        mUrlParams = urlParams;
    }

    @Override
    public List<Product> getFilteredList() {
        if (!finishedFirstLoad) return new ArrayList<>();
        return StoreUtils.getFilteredList(mContext, new ArrayList<>(mCachedProducts.values()));
    }

    @Override
    public void onFinished(CategoryResult categoryResult) {
        for (Product product : categoryResult.productList) {
            // A product already cached keeps its earlier object, so a repeated ID from a later
            // load neither replaces it nor changes its position.
            if (!mCachedProducts.containsKey(product.getProductId())) {
                mCachedProducts.put(product.getProductId(), product);
            }
        }
        List<Product> productList = StoreUtils.getFilteredList(mContext,
                new ArrayList<>(mCachedProducts.values()));
        mCallback.onFinished(productList, categoryResult.title);
        // Set only after the callback, so a getFilteredList call made from inside
        // mCallback.onFinished still returns an empty list on the first load.
        finishedFirstLoad = true;
    }

    @Override
    public void reload() {
        Bundle args = new Bundle();
        args.putString("url", mBaseUrl);
        args.putString("url_params", mUrlParams);
        int genId = LibraryUtil.generateID();
        mCallback.getLoaderManager().restartLoader(genId, args, mLoadAllCallback);
    }

    @Override
    public void totalReload(String baseUrl) {
        mCachedProducts.clear();
        mBaseUrl = baseUrl;
        reload();
    }

    @Override
    public void updatePrice(IapPriceUpdateEvent event) {
        // The event is not read; prices are refreshed across every cached product.
        StoreUtils.updatePrices(mCachedProducts);
    }
}
