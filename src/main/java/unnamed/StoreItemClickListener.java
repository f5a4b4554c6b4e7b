/*
 * Handles a click on a store list row, carrying the adapter, the product and the row position.
 * Mode 0 forwards the click to StoreListAdapter.onCancelDownloadClick, and every other mode
 * forwards it to onDownloadClick. Both receive the captured adapter, product and position plus the
 * clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.data.Product;

public final class StoreItemClickListener implements View.OnClickListener {

    public final StoreListAdapter adapter;
    public final Product product;
    /**
     * Row index given at construction and passed to the handler unchanged.
     */
    public final int position;
    public final int mode;

    public StoreItemClickListener(StoreListAdapter adapter, Product product, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.product = product;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                Product product = this.product;
                StoreListAdapter.onCancelDownloadClick(adapter, product, position, view);
                return;
            }
            default: {
                Product product = this.product;
                StoreListAdapter.onDownloadClick(adapter, product, position, view);
                return;
            }
        }
    }
}
