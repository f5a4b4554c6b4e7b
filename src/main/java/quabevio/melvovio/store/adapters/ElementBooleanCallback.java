/*
 * Wraps an Element and a selector as a Callback. invoke casts its input to Boolean, so anything
 * else throws ClassCastException. It then passes both to the recommended-product purchase handler
 * when the selector is 0, or to the store-recommended handler for any other value.
 */
package quabevio.melvovio.store.adapters;

import quabevio.melvovio.fragments.library.data.Element;

import unnamed.Callback;

public final class ElementBooleanCallback implements Callback {
    public final int target;
    public final Element element;

    public ElementBooleanCallback(Element element, int target) {
        this.target = target;
        this.element = element;
    }

    @Override
    public final void invoke(Object input) {
        int target = this.target;
        Element element = this.element;
        Boolean result = (Boolean) input;
        switch (target) {
            case 0:
                ProductRecommendedAdapter$onBindViewHolder$5$runnable$1.onPurchaseResult(element, result);
                return;
            default:
                StoreRecommendedAdapter$handlePriceButton$3$1$1$runnable$1.onPurchaseResult(element, result);
                return;
        }
    }
}
