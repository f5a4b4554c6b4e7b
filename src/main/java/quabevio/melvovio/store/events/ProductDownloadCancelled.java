/*
 * Immutable value carrying the long id of a product whose download was cancelled.
 */
package quabevio.melvovio.store.events;

public class ProductDownloadCancelled {
    private final long productId;

    public ProductDownloadCancelled(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }
}
