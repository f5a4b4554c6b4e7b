package quabevio.melvovio.events;

/**
 * Carries the ProductId used in Android purchase.
 */
public class ProductPurchaseEvent {
    public final String productId;

    public ProductPurchaseEvent(String productId) {
        this.productId = productId;
    }

    /**
     * Numeric ids are stored as decimal strings, e.g. 42 becomes "42".
     */
    public ProductPurchaseEvent(long productId) {
        this.productId = String.valueOf(productId);
    }

}
