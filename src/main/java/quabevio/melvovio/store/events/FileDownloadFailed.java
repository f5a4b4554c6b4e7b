/*
 * Immutable value carrying the long id of a product whose file download failed.
 */
package quabevio.melvovio.store.events;

public class FileDownloadFailed {
    private final long productId;

    public FileDownloadFailed(long productId){
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }
}
