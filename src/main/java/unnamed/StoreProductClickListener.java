/*
 * Forwards a click on a store list row to an adapter handler chosen by index, passing along the
 * product the listener was built with.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.data.Product;

public final class StoreProductClickListener implements View.OnClickListener {
    public final int index;
    public final StoreListAdapter adapter;
    public final Product product;

    public StoreProductClickListener(StoreListAdapter adapter, Product product, int index) {
        this.index = index;
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 0 to 2 select the preview, purchase and open-store-product handlers; any other
        // value, negatives included, goes to onOpenBookClick.
        switch(this.index) {
            case 0:
                StoreListAdapter.onPreviewActionClick(this.adapter, this.product, view);
                break;
            case 1:
                StoreListAdapter.onPurchaseClick(this.adapter, this.product, view);
                break;
            case 2:
                StoreListAdapter.onOpenStoreProductClick(this.adapter, this.product, view);
                break;
            default:
                StoreListAdapter.onOpenBookClick(this.adapter, this.product, view);
        }
    }
}
