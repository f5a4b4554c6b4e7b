/*
 * Operations a store screen calls to read filtered products, reload, restart from a new URL and
 * refresh prices.
 */
package quabevio.melvovio.store.adapters;

import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.data.Product;

import java.util.List;

public interface LoaderAdapter {

    List<Product> getFilteredList();

    void reload();

    void totalReload(String url);

    void updatePrice(IapPriceUpdateEvent event);
}
