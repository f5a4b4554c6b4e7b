/*
 * Routes a click on a store product view to one of four StoreProductListAdapter handlers, chosen
 * by the type fixed at construction, passing along the adapter, the product and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.store.adapters.StoreProductListAdapter;
import quabevio.melvovio.store.data.Product;

/**
 * type selects which adapter action handles the click for this product; any value outside 0-2
 * falls back to the plain item click.
 */
public final class StoreProductListClickListener implements View.OnClickListener {
    public final int type;
    public final StoreProductListAdapter adapter;
    public final Product product;

    /**
     * The int comes last in the argument list but selects the handler; the adapter and product are
     * kept for every later click.
     */
    public StoreProductListClickListener(StoreProductListAdapter adapter, Product product, int i) {
        this.type = i;
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns at once, so exactly one handler runs per click.
        switch (this.type) {
            case 0:
                StoreProductListAdapter.onItemBuyClicked(adapter, product, view);
                return;
            case 1:
                StoreProductListAdapter.onOpenBookClicked(adapter, product, view);
                return;
            case 2:
                StoreProductListAdapter.onBuyClicked(adapter, product, view);
                return;
            default:
                StoreProductListAdapter.onItemClicked(adapter, product, view);
                return;
        }
    }
}
