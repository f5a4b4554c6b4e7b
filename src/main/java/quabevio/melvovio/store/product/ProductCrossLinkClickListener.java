/*
 * Routes a click on a product cross-link to one of two static handlers, passing the stored
 * fragment and the clicked view.
 */
package quabevio.melvovio.store.product;

import android.view.View;

public final class ProductCrossLinkClickListener implements View.OnClickListener {
    // 0 runs the equivalent-products handler, any other value the other cross-link handler
    public final int type;
    public final ProductFragment fragment;

    public ProductCrossLinkClickListener(ProductFragment productFragment, int type) {
        this.type = type;
        this.fragment = productFragment;
    }

    @Override
    public final void onClick(View view) {
        // The type is fixed at construction, so a given listener always calls the same handler.
        switch (type) {
            case 0:
                ProductFragment$handleCrossLink$1.onEquivalentProductsClicked(fragment, view);
                return;
            default:
                ProductFragment$handleCrossLink$1.onCrossLinkClicked(fragment, view);
                return;
        }
    }
}
