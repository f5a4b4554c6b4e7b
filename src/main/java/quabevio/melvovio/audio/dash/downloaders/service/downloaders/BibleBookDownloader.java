/*
 * Downloads every track of one book of a product on a shared executor, reporting progress through
 * events and a per-product status record. download builds a BibleBookDownloaderTask and queues it.
 * doInBackground reads the book's tracks and total size from the product's database and tries each
 * track up to three times. It records each track's result and posts a BookDownloadStatusEvent
 * after each success and once at the end. A failed or canceled track stops the loop, and
 * onPostExecute then posts a product-level status event and a task-complete event.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.content.Context;
import android.os.AsyncTask;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BibleDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadTaskCompleteEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.DownloadUtil;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.PassThroughData;
import quabevio.melvovio.audio.dash.executors.AudioDownloadExecutor;
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;

import java.util.Iterator;
import java.util.concurrent.Executor;

import unnamed.BibleVerseStore;
import unnamed.DatabaseConnection;
import unnamed.DatabaseRecord;
import unnamed.MarkedRecord;
import unnamed.ObjectArray;
import unnamed.TracksTable;

public class BibleBookDownloader extends BaseDownloader {

    private final Executor threadPoolExecutor;
    /**
     * The overall result for the book starts true. A failed track, a cancel seen at the top of the
     * loop, or an exception clears it, and onPostExecute reports it.
     */
    boolean success;

    public BibleBookDownloader( long product, int book, int absoluteIndex, long size, Object owner ) {
        super( product, book, absoluteIndex, size, owner);
        threadPoolExecutor = AudioDownloadExecutor.get();
        success = true;
    }

    public class BibleBookDownloaderTask extends AsyncTask<Void, Void, Void> {

        Context context = QuabeVioApplication.getInstance();
        private final long product;
        private final int book;
        private final Object owner;
        private final int index;

        public BibleBookDownloaderTask(long product, int book, int index, Object owner) {
            super();
            this.product=product;
            this.book=book;
            this.index=index;
            this.owner=owner;
        }

        @Override
        public Void doInBackground(Void... voids) {

            startTime = System.currentTimeMillis();
            // Renames the pool thread with this task's class, the thread id and the run state for
            // as long as the work lasts.
            Thread.currentThread().setName(((Object)this).getClass().getName() + " id=" + Thread.currentThread().getId() + " *** Running ***");

            // This local holds only the latest track's result and shadows the outer field. That is
            // why the field is always written through BibleBookDownloader.this.
            boolean success;
            try {
                ProductDownloadStatus productDownloadStatus = ProductDownloadStatusInstance.getInstance().get(product);
                downloadUtil = new DownloadUtil(context);

                DatabaseConnection dbConn = (DatabaseConnection)AudioUtil.INSTANCE.GetAudioBook(product);
                BibleVerseStore bibleVerseStore = new BibleVerseStore(dbConn);

                // The total byte size of the book, used with bytesWritten to report progress.
                long bookSizeInBytes = bibleVerseStore.totalFileSize(book);

                ObjectArray tracks = bibleVerseStore.trackIdsForBook(book);
                int trackIndex = 0;
                long bytesWritten = 0;
                for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
                    MarkedRecord record = (MarkedRecord) iterator.next();
                    if ( cancel ) {
                        BibleBookDownloader.this.success = false;
                        break;
                    }
                    TracksTable trackRecord = (TracksTable) record;

                    // up to three attempts per track, stopping early when canceled
                    int downloadRetriesAttempted = 0;
                    success = false;
                    while (!success && downloadRetriesAttempted < 3) {
                        if ( cancel ) {
                            break;
                        }
                        downloadRetriesAttempted++;
                        // PassThroughData gets the 1-based track position, so the first of 12
                        // tracks is reported as 1 of 12. It also gets the byte count written
                        // before this track.
                        success = downloadUtil.downloadTrack(record,  new PassThroughData( BibleBookDownloader.this, record, trackIndex + 1, tracks.length, bookSizeInBytes, bytesWritten, book, index));
                    }

                    // The per-track status is saved whether the track succeeded or not. A cancel
                    // before the first attempt saves it as failed.
                    TrackDownloadStatusUtil trackDownloadStatus = new TrackDownloadStatusUtil(Long.toString(trackRecord.GetProductId()), trackRecord.GetString("Location") );
                    trackDownloadStatus.setStatus( success );

                    BibleBookDownloader.this.success &= success;
                    trackIndex++;
                    if ( success ) {
                        // FileSize of this track to bytesWritten
                        bytesWritten += (( DatabaseRecord )trackRecord ).GetInt64("FileSize");
                        // Intermediate updates pass false as the success flag. Only the final add
                        // below carries the book's real result.
                        productDownloadStatus.add( book, false, bytesWritten );
                        EventBusAudio.getDefault().post(new BookDownloadStatusEvent(product, book, index, bytesWritten, bookSizeInBytes, trackIndex, tracks.length, true, false, cancel ));
                    } else {
                        // on failure break ...
                        break;
                    }
                }

                // This runs after a normal loop end, a cancel or a failed track. An exception
                // skips straight to the catch block, so no final BookDownloadStatusEvent is posted
                // in that case.
                productDownloadStatus.add( book, BibleBookDownloader.this.success, bytesWritten );
                EventBusAudio.getDefault().post(new BookDownloadStatusEvent(product, book, index, bytesWritten, bookSizeInBytes, trackIndex, tracks.length, BibleBookDownloader.this.success, true, cancel ));
            } catch (Throwable e) {
                BibleBookDownloader.this.success = false;
                e.printStackTrace();
            }

            endTime = System.currentTimeMillis();
            Thread.currentThread().setName(((Object)this).getClass().getName() + " id=" + Thread.currentThread().getId() + " *** Done ***");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            downloadUtil.stop();

            // Runs on the main thread after doInBackground. The success and cancel used here are
            // the outer downloader's fields, not the locals of doInBackground.
            EventBusAudio.getDefault().post(new BibleDownloadStatusEvent(product, success, cancel));

            // the singular task we posted has now completed.
            EventBusAudio.getDefault().post(new DownloadTaskCompleteEvent( BibleBookDownloader.this, success, cancel));
        }
    }

    @Override
    public void download() {
        super.startTime = System.currentTimeMillis();
        task = new BibleBookDownloaderTask(product, book, index, owner);
        // The Void argument array is passed through to doInBackground, which ignores its
        // parameters.
        task.executeOnExecutor(threadPoolExecutor, new Void[1]);
    }


}
