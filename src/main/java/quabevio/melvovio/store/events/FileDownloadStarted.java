/*
 * Immutable value carrying the long id of a product whose file download started.
 */
package quabevio.melvovio.store.events;

public class FileDownloadStarted {
    private final long productId;

    public FileDownloadStarted(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }
}
