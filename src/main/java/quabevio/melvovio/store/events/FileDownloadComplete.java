/*
 * Immutable value carrying the long id of a product whose file download completed.
 */
package quabevio.melvovio.store.events;

public class FileDownloadComplete {
    private final long productId;

    public FileDownloadComplete(long productId){
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }
}
