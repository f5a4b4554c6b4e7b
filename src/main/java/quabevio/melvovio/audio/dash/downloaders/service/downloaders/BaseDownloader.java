/*
 * Holds the shared state and queries for one download job, which covers a single book, a whole
 * product or a run of tracks. Each constructor sets the fields it does not use to -1, and isBook
 * and isTrack test those markers. Subclasses override download to create and start task. Cancel
 * only sets a flag, which the running task reads between steps.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.os.AsyncTask;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.DownloadUtil;

public abstract class BaseDownloader {

    protected int book;
    protected int index;
    protected boolean cancel;
    protected long size;
    protected Object owner;

    protected long product;

    protected long track;
    protected int tracks;
    protected DownloadUtil downloadUtil;

    // logging/timing
    protected long startTime;
    protected long endTime;

    /**
     * Stays null until a subclass's download assigns it, so executing and isFinished both return
     * false before then. A task that is queued but not yet started also reports neither.
     */
    AsyncTask<Void, Void, Void> task;

    // book download
    public BaseDownloader(long product, int book, int index, long size, Object owner) {
        this.size = size;
        this.product = product;
        this.book = book;
        this.index = index;
        this.owner = owner;
        this.track = -1;
    }

    // product download (whole product)
    public BaseDownloader(long product, Object owner) {
        this.product = product;
        this.owner = owner;
        this.book = -1;
        this.index = -1;
        // For a whole-product job, size and tracks keep their default of 0.
        this.track = -1;
    }

    // all other track downloads (chapter like product downloads)
    public BaseDownloader(long product, int tracks, long track, int index, long size, Object owner) {
        this.product = product;
        this.book = -1;
        this.tracks = tracks;
        this.track = track;
        this.index = index;
        this.size = size;
        this.owner = owner;
    }

    public void Cancel() { cancel=true; }

    public boolean beingCanceled() { return cancel; }

    public void download() { }

    public boolean executing() { return (task == null) ? false : (task.getStatus() == AsyncTask.Status.RUNNING); }

    public int getBook() { return book; }

    /**
     * This is only meaningful after the task has set both times. In BibleBookDownloader, the
     * background run sets startTime again, so the result leaves out time spent waiting in the
     * executor queue.
     */
    public long getExecutionTime() { return endTime - startTime; }

    public int getIndex() { return index; }

    public Object getOwner() { return this.owner; }

    public long getProduct() { return product; }

    public long getSize() { return size; }

    public TaskInfo getTaskInfo() { return new TaskInfo( this ); }

    public long getTrack() { return track; }

    public int getTracks() { return tracks; }

    public boolean isBook() { return book != -1; }

    public boolean isFinished() { return (task == null ) ? false : (task.getStatus() == AsyncTask.Status.FINISHED ); };

    public boolean isTrack() { return track != -1; }

    public void unCancel() {
        this.cancel=false;
    }



}
