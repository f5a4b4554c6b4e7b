/*
 * Runs paged search requests through StoreCategoryCallback and returns every cached result
 * unfiltered. Each result replaces the URL list, refreshes prices and adds new product IDs to an
 * insertion-ordered cache. It then reports the whole cache with the result title. A search has to
 * start with totalReload: the URL list begins empty, so reload alone requests nothing.
 */
package quabevio.melvovio.store.adapters;

import android.content.Context;
import android.os.Bundle;

import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.loaders.StoreCategoryCallback;
import quabevio.melvovio.store.util.StoreUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchLoadAdapter implements LoaderAdapter, StoreCategoryCallback.Callback {

    private final Context mContext;
    private final LoaderAdapterCallback mCallback;
    private List<String> mUrls;
    private int mUrlIndex = -1;
    private final StoreCategoryCallback mCategoryCallback;
    private LinkedHashMap<Long, Product> mCachedProducts;
    /**
     * ID of the loader most recently started, or -1 before the first request.
     */
    private int mLastLoaderID = -1;

    public SearchLoadAdapter(Context context, LoaderAdapterCallback callback) {
        mContext = context;
        mCallback = callback;
        mCategoryCallback = new StoreCategoryCallback(context, this);
        mCachedProducts = new LinkedHashMap<>();
        mUrls = new ArrayList<>(1);
    }

    @Override
    public List<Product> getFilteredList() {
        // Unlike the other adapters, no StoreUtils filtering is applied here.
        return new ArrayList<>(mCachedProducts.values());
    }

    @Override
    public void onFinished(CategoryResult categoryResult) {
        mUrls = categoryResult.urls;
        StoreUtils.updatePricesAndRequestMissing(mContext, categoryResult.productList);
        for (Product product : categoryResult.productList) {
            if (!mCachedProducts.containsKey(product.getProductId())) {
                mCachedProducts.put(product.getProductId(), product);
            }
        }
        mCallback.onFinished(new ArrayList<>(mCachedProducts.values()), categoryResult.title);
    }

    @Override
    public void reload() {
        if (mUrlIndex < (mUrls.size() - 1)) {
            mUrlIndex++;
            Bundle args = new Bundle();
            args.putString("url", mUrls.get(mUrlIndex));
            // Destroys the previous search loader before starting the next, so this adapter keeps
            // at most one loader registered with the manager.
            if (mLastLoaderID != -1) {
                mCallback.getLoaderManager().destroyLoader(mLastLoaderID);
            }
            mLastLoaderID = LibraryUtil.generateID();
            mCallback.getLoaderManager().restartLoader(mLastLoaderID, args, mCategoryCallback);
        }
    }

    @Override
    public void totalReload(String url) {
        mCachedProducts = new LinkedHashMap<>();
        // Resets to a one-URL list with index -1, so the reload below requests the new search URL
        // at once.
        mUrls = new ArrayList<>(1);
        mUrls.add(url);
        mUrlIndex = -1;
        reload();
    }

    @Override
    public void updatePrice(IapPriceUpdateEvent event) {
        updatePrices();
    }

    public void updatePrices() {
        StoreUtils.updatePrices(mCachedProducts);
    }
}
