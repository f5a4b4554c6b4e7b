/*
 * Wraps a Product and a selector as a Callback. invoke casts its input to Boolean, so anything
 * else throws ClassCastException. It then hands both to the featured-product purchase handler for
 * selector 0, or to the store product-list handler for any other value.
 */
package quabevio.melvovio.store.adapters;

import quabevio.melvovio.store.data.Product;

import unnamed.Callback;

public final class ProductBooleanCallback implements Callback {
    public final int target;
    public final Product product;

    public ProductBooleanCallback(Product product, int target) {
        this.target = target;
        this.product = product;
    }

    @Override
    public final void invoke(Object input) {
        int target = this.target;
        Product product = this.product;
        Boolean result = (Boolean) input;
        switch (target) {
            case 0:
                ProductFeaturedAdapter$onBindViewHolder$5$runnable$1.onPurchaseResult(product, result);
                return;
            default:
                StoreProductListAdapter$handlePriceButton$3$1$1$runnable$1.onPurchaseResult(product, result);
                return;
        }
    }
}
