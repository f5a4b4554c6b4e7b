/*
 * Immutable value carrying the long id of a product whose download finished.
 */
package quabevio.melvovio.store.events;

public class ProductDownloadFinished {
    private final long productId;

    public ProductDownloadFinished(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }
}
