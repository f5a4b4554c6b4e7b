/*
 * Receives the merged product list with the result title, and supplies the LoaderManager that
 * adapters start loaders on.
 */
package quabevio.melvovio.store.adapters;

import androidx.loader.app.LoaderManager;

import quabevio.melvovio.store.data.Product;

import java.util.List;

public interface LoaderAdapterCallback {
    void onFinished(List<Product> productList, String title);
    LoaderManager getLoaderManager();
}
