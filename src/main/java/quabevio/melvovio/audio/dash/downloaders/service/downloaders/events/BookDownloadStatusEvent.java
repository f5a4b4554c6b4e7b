/*
 * Progress report for one book within a product download, carrying byte counts, the current track
 * and the track total, and success, finished and cancel flags. The two constructors differ only in
 * whether finished and cancel are supplied. The static type field holds the simple class name.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

public class BookDownloadStatusEvent {

    public static String type = BookDownloadStatusEvent.class.getSimpleName();

    /**
     * Per-track progress form: finished and cancel keep Java's default false, so listeners cannot
     * tell completion or cancellation from events built this way.
     */
    public BookDownloadStatusEvent(long product, int book, int index, long downloaded, long size, int track, int tracks, boolean success) {
        this.product = product;
        this.book = book;
        this.index = index;
        this.downloaded  = downloaded;
        this.size = size;
        this.track = track;
        this.tracks = tracks;
        this.success = success;
    }

    public BookDownloadStatusEvent(long product, int book, int index, long downloaded, long size, int track, int tracks, boolean success, boolean finished, boolean cancel) {
        this.product = product;
        this.book = book;
        this.index = index;
        this.downloaded = downloaded;
        this.size = size;
        this.track = track;
        this.tracks = tracks;
        this.success = success;
        this.finished = finished;
        this.cancel = cancel;
    }

    public int getBook() {
        return book;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public int getIndex() {
        return index;
    }

    public long getProduct() {
        return product;
    }

    public int getTrack() {
        return track;
    }

    public int getTracks() {
        return tracks;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Total size in bytes; named without the get prefix, unlike the other accessors.
     */
    public long size() {
        return size;
    }

    /**
     * Not final, unlike most fields, because only the longer constructor sets it; cancel below
     * follows the same rule.
     */
    private boolean finished;
    private final int book;    // Index of book to be downloaded
    private final int index;   // Book Index within product
    private final long product;
    private final long downloaded;
    private final long size;
    private final int track;
    private final int tracks;
    private final boolean success;

    private boolean cancel;

    public boolean isCanceled() {
        return cancel;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("product   :");
        sb.append(product);
        sb.append(" book      :");
        sb.append(book);
        sb.append(" index     :");
        sb.append(index);
        sb.append(" downloaded:");
        sb.append(downloaded);
        sb.append(" size      :");
        sb.append(size);
        sb.append(" track     :");
        sb.append(track);
        sb.append(" tracks    :");
        sb.append(tracks);
        sb.append(" success   :");
        sb.append(success);
        sb.append(" finished  :");
        sb.append(finished);
        sb.append(" ");
        return sb.toString();
    }
}
