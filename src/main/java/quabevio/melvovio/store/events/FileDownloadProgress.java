/*
 * Immutable value pairing a product's long id with a percent for its file download.
 */
package quabevio.melvovio.store.events;

public class FileDownloadProgress {
    private final long productId;
    /**
     * Kept exactly as passed in, with no range check applied.
     */
    private final long percent;

    public FileDownloadProgress(long productId, long percent) {
        this.productId = productId;
        this.percent = percent;
    }

    public long getPercent() {
        return percent;
    }

    public long getProductId() {
        return productId;
    }
}
