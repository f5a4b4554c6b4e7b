/*
 * Immutable progress report for one product download: a canceled flag, the product id, bytes
 * downloaded and total size, plus a whole-number percent fixed at construction. The static type
 * field holds the simple class name.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

public class AudioPubDownloadStatusEvent {
    public static String type = AudioPubDownloadStatusEvent.class.getSimpleName();

    public AudioPubDownloadStatusEvent(boolean canceled, long product, long downloaded, long size) {
        this.canceled = canceled;
        this.product = product;
        this.downloaded = downloaded;
        this.size = size;
        // Percent is computed once in double and truncated toward zero, so 333 of 1000 bytes gives
        // 33.3, stored as 33.
        this.percent = (int) (((double) this.downloaded/this.size) * 100.00);
    }

    public long getDownloaded() {
        return downloaded;
    }

    public int getPercent() {
        return percent;
    }

    public long getProduct() {
        return product;
    }

    public long getSize() {
        return size;
    }

    private final boolean canceled;
    private final long product;
    private final long downloaded;
    private final long size;
    private final int percent;

    public boolean isCanceled() {
        return canceled;
    }
}
