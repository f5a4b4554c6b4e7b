/*
 * Progress report for one product download: track number and track count, an index, bytes for the
 * current step, total size, and success and cancel flags. Total is the only value changeable after
 * construction, through setTotalDownloaded, and it is what getPercentDownloaded reads.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

public class ProductDownloadStatusEvent {

    public static String type = ProductDownloadStatusEvent.class.getSimpleName();
    /**
     * Shorter form: cancel stays false and total stays 0 until setTotalDownloaded is called.
     */
    public ProductDownloadStatusEvent(long product, int tracks, long track, int index, long downloaded, long size, boolean success) {
        this.product = product;
        this.track = track;
        this.tracks = tracks;
        this.index = index;
        this.downloaded  = downloaded;
        this.size = size;
        this.success = success;
    }

    public ProductDownloadStatusEvent(long product, int tracks, long track, int index, long downloaded, long size, boolean success, boolean cancel) {
        this.product = product;
        this.track = track;
        this.tracks = tracks;
        this.index = index;
        this.downloaded = downloaded;
        this.size = size;
        this.success = success;
        this.cancel = cancel;
        this.total = 0;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public int getIndex() {
        return index;
    }

    public int getPercentDownloaded()
    {
        // Divides the running total, not downloaded, by size in float and truncates, e.g. 250 of
        // 1000 gives 25. Without a prior setTotalDownloaded call the result is 0.
        float percentf = (((float)getTotalDownloaded())/size())*100.f;
        return (int)percentf;
    }

    public long getProduct() {
        return product;
    }

    public long getTotalDownloaded() {
        return total;
    }

    public long getTrack() {
        return track;
    }

    public int getTracks() {
        return tracks;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setTotalDownloaded(long total) {
        this.total = total;
    }

    public long size() {
        return size;
    }

    private long total;
    private final long product;
    private final long track;
    private final int tracks;
    private final int index;
    private final long downloaded;
    private final long size;
    private final boolean success;

    private boolean cancel;

    public boolean isCanceled() {
        return cancel;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("product   :");
        sb.append(product);
        sb.append(" track     :");
        sb.append(track);
        sb.append(" tracks    :");
        sb.append(tracks);
        sb.append(" index     :");
        sb.append(index);
        sb.append(" downloaded:");
        sb.append(downloaded);
        sb.append(" size      :");
        sb.append(size);
        sb.append(" success   :");
        sb.append(success);
        sb.append(" ");
        return sb.toString();
    }
}
