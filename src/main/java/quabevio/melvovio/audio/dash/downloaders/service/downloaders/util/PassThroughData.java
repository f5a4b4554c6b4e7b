/*
 * Per-track context handed from a downloader into DownloadUtil and back out through
 * DashDownloadMonitorEvent: the track record, track number and count, size, running sum, book and
 * index, plus the latest percent. Only percent and the track record have setters.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.util;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.BaseDownloader;

import unnamed.MarkedRecord;

public class PassThroughData {
    private MarkedRecord iAudioTrack;
    private final long track;
    private final long tracks;
    private final long size;
    private long sum;
    /**
     * A value of -1 marks no book; the short constructor keeps it, and leaves sum and index at 0.
     */
    private int book = -1;
    private int index;
    private final BaseDownloader downloader;

    private float percent;

    public PassThroughData(BaseDownloader downloader, MarkedRecord iAudioTrack, long track, long tracks, long size, long sum, int book, int index) {
        this.iAudioTrack = iAudioTrack;
        this.track = track;
        this.tracks = tracks;
        this.size = size;
        this.sum = sum;
        this.book = book;
        this.index = index;
        this.downloader = downloader;
    }

    public PassThroughData(BaseDownloader downloader, MarkedRecord iAudioTrack, long track, long tracks, long size) {
        this.iAudioTrack = iAudioTrack;
        this.track = track;
        this.tracks = tracks;
        this.size = size;
        this.downloader = downloader;
    }

    public int getBook() {
        return book;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Asks the owning downloader on each call, so it reflects a cancel requested after this object
     * was built; downloader must not be null.
     */
    public boolean isCanceled(){
        return downloader.beingCanceled();
    }

    public float getPercent() {
        return percent;
    }

    public long getSize() {
        return size;
    }

    public long getSum() {
        return sum;
    }

    public long getTrack() {
        return track;
    }

    public long getTracks() {
        return tracks;
    }

    public MarkedRecord getiAudioTrack() {
        return iAudioTrack;
    }

    /**
     * Written by DownloadUtil.onProgress just before the event is posted.
     */
    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setiAudioTrack(MarkedRecord iAudioTrack) {
        this.iAudioTrack = iAudioTrack;
    }
}
