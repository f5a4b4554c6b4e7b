/*
 * Downloads one audio track of a product on the shared download executor, making up to three
 * attempts. The result is written to the track's status file and the product's
 * ProductDownloadStatus, a ProductDownloadStatusEvent reports progress, and onPostExecute posts a
 * DownloadTaskCompleteEvent so DownloadController can take this downloader off its running queue.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.content.Context;
import android.os.AsyncTask;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadTaskCompleteEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.DownloadUtil;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.PassThroughData;
import quabevio.melvovio.audio.dash.executors.AudioDownloadExecutor;
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;

import java.util.concurrent.Executor;

import unnamed.CompositeHandler;
import unnamed.MarkedRecord;
import unnamed.ProductModel;
import unnamed.TracksTable;

public class TrackDownloader extends BaseDownloader {

    /**
     * Same shared executor that DownloadController runs its loop on.
     */
    private final Executor threadPoolExecutor = AudioDownloadExecutor.get();
    /**
     * Starts true and is ANDed with each run's result, so once false it stays false for this
     * downloader.
     */
    boolean success = true;

    public TrackDownloader(long product, int tracks, long track, int index,
                           long totalsize, Object owner) {
        super(product, tracks, track, index, totalsize, owner);
    }

    @Override
    public void download() {
        startTime = System.currentTimeMillis();
        // Copies the downloader's fields at start, so the task works on the values as they were
        // when download was called.
        task = new TrackDownloaderTask(product, tracks, track, index,
                size);
        task.executeOnExecutor(threadPoolExecutor, new Void[1]);
    }

    public class TrackDownloaderTask extends AsyncTask<Void, Void, Void> {

        Context context = QuabeVioApplication.getInstance();
        private final long product;
        private final int tracks;
        private final int index;
        private final long track;
        private final long size;

        public TrackDownloaderTask(long product, int tracks, long track, int index,
                                   long totalsize) {
            this.product = product;
            this.tracks = tracks;
            this.track = track;
            this.index = index;
            // Holds the product's total size across all tracks, not this track's size.
            this.size = totalsize;
        }

        @Override
        public Void doInBackground(Void... s) {
            startTime = System.currentTimeMillis();
            Thread.currentThread().setName(
                    getClass().getName() + " id="
                            + Thread.currentThread().getId()
                            + " *** Running ***");

            try {

                ProductDownloadStatus dc = ProductDownloadStatusInstance.getInstance().get(product);
                long bytes = 0;
                // Cancel is checked only once, before the attempts start.
                if (!cancel) {
                    CompositeHandler audioBook = AudioUtil.INSTANCE.GetAudioBook(this.product);
                    downloadUtil = new DownloadUtil(context);
                    int trycount = 0;
                    boolean worked = false;
                    TracksTable t = null;
                    MarkedRecord tp = ((ProductModel) audioBook).getTrack(track);
                    t = (TracksTable) tp;
                    bytes = t.GetInt64("FileSize");
                    // up to three attempts
                    while (!((trycount++ >= 3) || worked)) {
                        // A fresh PassThroughData is made for each attempt; with the loop
                        // condition, attempts run for trycount 0, 1 and 2.
                        PassThroughData passthrough = new PassThroughData(TrackDownloader.this, tp, track, tracks, size);
                        worked = downloadUtil.downloadTrack(tp, passthrough);
                    }
                    success = success & worked;
                    // Per-track status file keyed by product ID and the track's location.
                    new TrackDownloadStatusUtil(Long.toString(t.GetProductId()), t.GetString("Location")).setStatus(success);

                    // Records the track's full file size whether or not it succeeded, so
                    // bytesDownloaded counts failed tracks too.
                    dc.add(track, success, bytes);

                    EventBusAudio.getDefault().post(
                            new ProductDownloadStatusEvent(product,
                                    this.tracks, track, index,
                                    bytes, size,
                                    success, cancel));
                }
                // Also posted when canceled before starting, then with bytes 0 and the cancel flag
                // set.
                EventBusAudio.getDefault().post(
                        new ProductDownloadStatusEvent(product,
                                this.tracks, track, index,
                                bytes, size,
                                success, cancel));

            } catch (Throwable t) {
                t.printStackTrace();
            }
            endTime = System.currentTimeMillis();
            Thread.currentThread().setName(
                    getClass().getName() + " id="
                            + Thread.currentThread().getId()
                            + " *** Done ***");
            return null;
        }

        @Override
        public void onPostExecute(Void res) {
            downloadUtil.stop();
            EventBusAudio.getDefault()
                    .post(new DownloadTaskCompleteEvent(TrackDownloader.this, (success && (!cancel)), cancel));
        }

    }


}
