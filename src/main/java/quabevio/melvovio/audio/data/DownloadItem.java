/*
 * Tracks the state of one download: which product, book and index it belongs to, its name, its
 * total and current size, and flags for downloaded, downloading and canceled. The identifying
 * fields and the context are fixed at construction, while the name, the sizes and the flags can
 * change through setters as the download progresses.
 */
package quabevio.melvovio.audio.data;

import android.content.Context;

public class DownloadItem
{
    private final Context context;
    private final long product;
    private final int book;
    private final int index;

    /**
     * Not set by the constructor, so a new item always starts out not downloading until
     * setDownloading is called.
     */
    private boolean downloading;

    private String mName;
    private float mSize;
    private float mCurrentSize;

    private boolean isDownloaded;
    /**
     * Read through wasCanceled and written through setCanceled; the constructor sets its first
     * value from the canceled argument.
     */
    private boolean cancel;

    public DownloadItem(final Context context, final long product, final int book, final int index, final String name,final float size,
                        final float currentSize, final boolean downloaded, final boolean canceled) {
        this.context = context;
        this.book = book;
        this.index = index;
        this.product = product;

        this.mName = name;
        this.mSize = size;
        this.mCurrentSize = currentSize;

        this.isDownloaded = downloaded;
        this.cancel = canceled;
    }

    public int getBook(){ return book; }

    public Context getContext() {
        return context;
    }

    public float getCurrentSize(){ return mCurrentSize; }

    public int getIndex() {
        return index;
    }

    public String getName() { return mName; }

    public long getProduct() {
        return product;
    }

    public float getSize() { return mSize; }

    public boolean isDownloaded() { return isDownloaded; }

    public boolean isDownloading() { return downloading; }

    public void setCanceled(final boolean canceled) { this.cancel = canceled; }

    public void setCurrentSize(final float size) { this.mCurrentSize = size; }

    public void setDownloaded(final boolean downloaded) { this.isDownloaded = downloaded; }

    public void setDownloading(final boolean downloading) { this.downloading = downloading; }

    public void setName(final String name) { this.mName = name; }

    public void setSize(final float size) { this.mSize = size; }

    public boolean wasCanceled(){ return cancel; }
}
