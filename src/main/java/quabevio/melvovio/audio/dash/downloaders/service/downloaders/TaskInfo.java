/*
 * Snapshot of a downloader's identity, size and cancel flag taken at construction;
 * DownloadController saves lists of these through ProcessStatusUtil, and kickstart reads them back
 * to rebuild downloaders, treating a book of -1 as a track entry. All fields are copied once, so
 * later changes to the downloader are not reflected.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

public class TaskInfo {

    protected long product;
    protected int book;
    protected int index;
    protected long track;
    protected int tracks;
    protected long size;
    /**
     * Cancel state at the time of the snapshot.
     */
    protected boolean cancel;

    public TaskInfo(BaseDownloader downloader) {
        this.product = downloader.getProduct();
        this.book = downloader.getBook();
        this.index = downloader.getIndex();
        this.track = downloader.getTrack();
        this.tracks = downloader.getTracks();
        this.size = downloader.getSize();
        this.cancel = downloader.beingCanceled();
    }

    public int getBook() {
        return book;
    }

    public int getIndex() {
        return index;
    }

    public long getProduct() {
        return product;
    }

    public long getSize() {
        return size;
    }

    public long getTrack() {
        return track;
    }

    public int getTracks() {
        return tracks;
    }

    public boolean isCancel() {
        return cancel;
    }

    @Override
    public String toString() {
        // Omits the track, so two track entries of one product with the same index print alike.
        return product + " " + book + " " + index;
    }
}
