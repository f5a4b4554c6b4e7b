/*
 * Dispatches a click on a featured product to one of four static ProductFeaturedAdapter handlers,
 * passing the adapter, the product and the view. Kind selects the handler.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.store.adapters.ProductFeaturedAdapter;
import quabevio.melvovio.store.data.Product;

public final class ProductClickListener implements View.OnClickListener {
    public final ProductFeaturedAdapter adapter;
    public final Product product;
    public final int kind;

    public ProductClickListener(ProductFeaturedAdapter adapter, Product product, int i) {
        this.kind = i;
        this.adapter = adapter;
        this.product = product;
    }

    /**
     * Fixes kind at 3, which reaches the default branch and so handleOpenClick; the argument order
     * is the reverse of the three-argument constructor.
     */
    public ProductClickListener(Product product, ProductFeaturedAdapter adapter) {
        kind = 3;
        this.product = product;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // 0 goes to item click, 1 to buy, 2 to the buy button, and 3 or any other value to
        // handleOpenClick.
        switch (this.kind) {
            case 0:
                ProductFeaturedAdapter.handleItemClick(this.adapter, this.product, view);
                return;
            case 1:
                ProductFeaturedAdapter.handleBuyClick(this.adapter, this.product, view);
                return;
            case 2:
                ProductFeaturedAdapter.handleBuyButtonClick(this.adapter, this.product, view);
                return;
            default:
                ProductFeaturedAdapter.handleOpenClick(this.adapter, this.product, view);
        }
    }
}
