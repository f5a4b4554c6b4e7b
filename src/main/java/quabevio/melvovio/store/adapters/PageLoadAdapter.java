/*
 * Loads a category page by page through StoreCategoryCallback, asking the loader to filter
 * results. Each result replaces the URL list with the one it carries and refreshes prices. It also
 * merges products into an ID-keyed cache where the first copy wins, and the caller then gets the
 * filtered cache and the result title. reload walks forward through the URL list, and totalReload
 * starts over from a single URL.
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

public class PageLoadAdapter implements LoaderAdapter, StoreCategoryCallback.Callback {

    private final Context mContext;
    private final LoaderAdapterCallback mCallback;
    private List<String> mUrls;
    /**
     * Index of the last URL requested; -1 means none yet, so the first reload requests index 0.
     */
    private int mUrlIndex = -1;
    private final String mUrlParams;
    private final StoreCategoryCallback mCategoryCallback;
    private final LinkedHashMap<Long, Product> mCachedProducts;

    public PageLoadAdapter(Context context, LoaderAdapterCallback callback,
                           String url, String urlParams) {
        mContext = context;
        mCallback = callback;
        mCategoryCallback = new StoreCategoryCallback(context, this);
        mCachedProducts = new LinkedHashMap<>();
        mUrls = new ArrayList<>(1);
        mUrls.add(url);
        mUrlParams = urlParams;
    }

    @Override
    public List<Product> getFilteredList() {
        return StoreUtils.getFilteredList(mContext, new ArrayList<>(mCachedProducts.values()));
    }

    @Override
    public void onFinished(CategoryResult categoryResult) {
        // The index is kept when the list is replaced, so with mUrlIndex 0 and new urls [p1, p2],
        // the next reload requests p2.
        mUrls = categoryResult.urls;
        StoreUtils.updatePricesAndRequestMissing(mContext, categoryResult.productList);
        for (Product product : categoryResult.productList) {
            if (!mCachedProducts.containsKey(product.getProductId())) {
                mCachedProducts.put(product.getProductId(), product);
            }
        }
        mCallback.onFinished(getFilteredList(), categoryResult.title);
    }

    @Override
    public void reload() {
        // Does nothing once the index has reached the last URL, so extra calls at the end of the
        // list are ignored.
        if (mUrlIndex < (mUrls.size() - 1)) {
            mUrlIndex++;
            Bundle args = new Bundle();
            args.putString("url", mUrls.get(mUrlIndex));
            args.putString("url_params", mUrlParams);
            args.putBoolean("filter_results", true);
            int genId = LibraryUtil.generateID();
            mCallback.getLoaderManager().restartLoader(genId, args, mCategoryCallback);
        }
    }

    @Override
    public void totalReload(String url) {
        mCachedProducts.clear();
        mUrls = new ArrayList<>(1);
        mUrls.add(url);
        mUrlIndex = -1;
        reload();
    }

    @Override
    public void updatePrice(IapPriceUpdateEvent event) {
        updatePrices();
    }

    /**
     * Public entry that refreshes cached prices without needing an event.
     */
    public void updatePrices() {
        StoreUtils.updatePrices(mCachedProducts);
    }
}
