/*
 * Schedules audio downloads for products, where each BaseDownloader covers either one track or one
 * book. que puts downloaders in a pending queue, a background DownloadControllerTask moves them
 * into a running queue up to eight at a time and starts them, and each downloader reports back
 * through a DownloadTaskCompleteEvent on the audio event bus. onEvent then moves it to a post
 * queue, or deletes its cached data when it was canceled. A ConditionVariable wakes the background
 * loop whenever work is added or finishes. The pending and running lists are saved through
 * ProcessStatusUtil after changes, and the constructor reads them back to requeue interrupted
 * work; where several queue locks are held together they are taken in the order pending, running,
 * post.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.os.AsyncTask;
import android.os.ConditionVariable;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadTaskCompleteEvent;
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil;
import quabevio.melvovio.audio.dash.executors.AudioDownloadExecutor;
import quabevio.melvovio.audio.dash.util.AudioCache;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.Subscribe;

import unnamed.BibleVerseStore;
import unnamed.CompositeHandler;
import unnamed.DatabaseConnection;
import unnamed.ObjectArray;
import unnamed.ProductModel;
import unnamed.TracksTable;

public class DownloadController {

    /**
     * Upper bound on the running queue: the background loop stops promoting pending downloaders
     * once eight are running, and que only signals the loop while fewer are running.
     */
    private static final long PARALLEL_TASKS = 8;
    /**
     * Static like the three queue locks, so they are shared by every controller instance even
     * though the queues are per instance; the background loop holds this one for its whole run, so
     * only one DownloadControllerTask loops at a time.
     */
    private static final Object lock = new Object();
    private static final Object pre_queue_lock = new Object();
    private static final Object run_queue_lock = new Object();
    private static final Object post_queue_lock = new Object();
    private final Executor threadPoolExecutor;
    /**
     * Starts closed; que and onEvent open it to release the loop from block(), and the loop closes
     * it after each pass so the next block waits for a fresh signal.
     */
    private final ConditionVariable mCondition = new ConditionVariable(false);
    private final Object owner;
    ProcessStatusUtil statusutil;
    /**
     * Null while no background loop is live; que starts one through init when it finds null, and
     * the loop clears it when it ends.
     */
    private DownloadControllerTask task;
    /**
     * Waiting downloaders, guarded by pre_queue_lock; the stop methods replace the whole list,
     * which is why it is not final.
     */
    private LinkedList<BaseDownloader> pre_queue = new LinkedList<>();
    /**
     * Started downloaders, kept here until their completion event arrives; guarded by
     * run_queue_lock.
     */
    private final LinkedList<BaseDownloader> run_queue = new LinkedList<>();
    /**
     * Downloaders that finished without being canceled, kept for reporting until no downloader of
     * their product remains pending or running; guarded by post_queue_lock.
     */
    private LinkedList<BaseDownloader> post_queue = new LinkedList<>();

    /**
     * Registers on the event bus before kickstart so completion events from requeued downloads
     * reach onEvent; cleanup must be called to unregister.
     */
    public DownloadController(Object owner) {
        AudioDownloadExecutor.Instance();
        threadPoolExecutor = AudioDownloadExecutor.get();
        this.owner = owner;
        EventBusAudio.getDefault().register(this);
        statusutil = new ProcessStatusUtil(QuabeVioApplication.getInstance());
        kickstart();
    }

    /**
     * Two downloaders match when they have the same product and either the same book (both books)
     * or the same track (both tracks). A running match that is being canceled is revived with
     * unCancel, so asking again for a download being stopped resumes it instead of adding a
     * duplicate. The loop does not stop at the first match, so every matching entry is revived.
     */
    private boolean alreadyrunning(BaseDownloader downloader) {
        synchronized (DownloadController.getRunQueueLock()) {
            boolean res = false;
            for (int i = 0; i < run_queue.size(); i++) {
                BaseDownloader d = run_queue.get(i);
                //if same product
                if (downloader.getProduct() == d.getProduct()) {
                    //if both books and same book
                    if (downloader.isBook() && d.isBook() &&
                            downloader.getBook() == d.getBook()) {
                        if (d.beingCanceled())
                            d.unCancel();
                        res = true;
                    }
                    //if both tracks, and is same track
                    if (downloader.isTrack() && d.isTrack() &&
                            downloader.getTrack() == d.getTrack()) {
                        if (d.beingCanceled())
                            d.unCancel();
                        res = true;
                    }
                }
            }
            return res;
        }
    }

    /**
     * For a track, drops that track's status entry and cached file, and when no other downloader
     * of the product is pending or running, also clears status and cached files for every track of
     * the product. For a book, drops the status entry keyed by the book number and the cached
     * files of each track that BibleVerseStore lists for that book.
     */
    private void cleanupCanceledDownloader(BaseDownloader downloader) {
        // delete any data and reset status
        long productId;
        ProductDownloadStatus dc;

        if (downloader.isTrack()) {
            productId = downloader.getProduct();
            dc = ProductDownloadStatusInstance.getInstance().get(productId);
            dc.remove(downloader.getTrack());
            CompositeHandler product = AudioUtil.INSTANCE.GetAudioBook(productId);
            TracksTable t = (TracksTable) ((ProductModel) product).getTrack(downloader.getTrack());
            AudioCache.getInstance().delete(Long.toString(downloader.getProduct()), t.GetString("Location"));
            // onEvent calls this after removing the downloader from the running queue while
            // holding both queue locks, so true here means this was the product's last download.
            if (productNotInQue(productId)) {
                ProductModel pm = (ProductModel) product;
                ObjectArray tracks = pm.getTracks();
                Iterator i = tracks.iterator();
                while (i.hasNext()) {
                    TracksTable tt = (TracksTable) i.next();
                    dc.remove(Long.valueOf(tt.GetObjectId()));
                    AudioCache.getInstance().delete(Long.toString(productId), tt.GetString("Location"));
                }
            }
        }
        if (downloader.isBook()) {
            ProductDownloadStatusInstance.getInstance().get(downloader.getProduct()).remove(downloader.getBook());

            DatabaseConnection product = (DatabaseConnection) AudioUtil.INSTANCE.GetAudioBook(downloader.getProduct());
            BibleVerseStore bm = new BibleVerseStore(product);
            ObjectArray tracks = bm.trackIdsForBook(downloader.getBook());
            String pid = Long.toString(downloader.getProduct());
            for (int i = 0; i < tracks.length; i++) {
                TracksTable t = (TracksTable) tracks.elements[i];
                AudioCache.getInstance().delete(pid, t.GetString("Location"));
            }
        }
    }

    /**
     * Static accessors that let DownloadControllerTask reach the shared locks and the condition,
     * task and queues of its enclosing controller.
     */
    public static Object getLock() {
        return lock;
    }

    public static ConditionVariable getCondition(DownloadController controller) {
        return controller.mCondition;
    }

    public static Object getPreQueueLock() {
        return pre_queue_lock;
    }

    public static Object getRunQueueLock() {
        return run_queue_lock;
    }

    public static void clearTask(DownloadController controller) {
        controller.task = null;
    }

    public static LinkedList getPreQueue(DownloadController controller) {
        return controller.pre_queue;
    }

    public static LinkedList getRunQueue(DownloadController controller) {
        return controller.run_queue;
    }

    /**
     * Uses the same match rule as alreadyrunning but on the pending queue, stops at the first
     * match and changes nothing.
     */
    private boolean inPreQue(BaseDownloader downloader) {
        synchronized (DownloadController.getPreQueueLock()) {
            boolean res = false;
            for (int i = 0; i < pre_queue.size(); i++) {
                BaseDownloader d = pre_queue.get(i);
                //if same product
                if (downloader.getProduct() == d.getProduct()) {
                    //if both books and same book
                    if (downloader.isBook() && d.isBook() &&
                            downloader.getBook() == d.getBook()) {
                        res = true;
                        break;
                    }
                    //if both tracks, and is same track
                    if (downloader.isTrack() && d.isTrack() &&
                            downloader.getTrack() == d.getTrack()) {
                        res = true;
                        break;
                    }
                }
            }
            return res;
        }
    }

    //pickup and rerun from status
    private synchronized void kickstart() {
        // A saved book of -1 marks a track entry, which requeues every track of the product rather
        // than only the saved one. Each track gets its position and the product's total file size;
        // for example tracks of 10, 20 and 30 bytes give indexes 0, 1 and 2, each with a total of
        // 60. Because que drops duplicates, several saved track entries of one product still add
        // each track only once.
        for (TaskInfo ti : statusutil.getCurrentDownloadState()) {
            if (ti.getBook() == -1) // if it is a track
            {
                ProductModel product = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(ti.getProduct());
                ObjectArray ts = product.getTracks();
                int tracks = ts.length;
                // total size of all tracks of the product
                long totalsize = 0;
                Iterator sizeIterator = ts.iterator();
                while (sizeIterator.hasNext()) {
                    totalsize += ((TracksTable) sizeIterator.next()).GetInt64("FileSize");
                }
                int count = 0;
                Iterator trackIterator = ts.iterator();
                while (trackIterator.hasNext()) {
                    TrackDownloader dl = new TrackDownloader(ti.getProduct(), tracks, ((TracksTable) trackIterator.next()).GetObjectId(), count++, totalsize, this);
                    que(dl);
                }
            } else {
                // Book entries are rebuilt from their saved index and size.
                que(new BibleBookDownloader(ti.getProduct(), ti.getBook(), ti.getIndex(), ti.getSize(), this));
            }
        }
    }

    /**
     * Checks only the pending and running queues, not the post queue; callers in this class hold
     * both queue locks.
     */
    private boolean productNotInQue(long product) {
        for (int i = 0; i < pre_queue.size(); i++) {
            if (pre_queue.get(i).getProduct() == product) {
                return false;
            }
        }
        for (int i = 0; i < run_queue.size(); i++) {
            if (run_queue.get(i).getProduct() == product) {
                return false;
            }
        }
        return true;
    }

    /**
     * After this, completion events no longer reach onEvent, so finished downloaders stay in the
     * running queue.
     */
    public void cleanup() {
        EventBusAudio.getDefault().unregister(this);
    }

    /**
     * Pending entries come before running ones, each list read under its own lock; this list is
     * what gets saved as the current download state and later read back by kickstart.
     */
    public synchronized List<TaskInfo> getTasksInfo() {
        List<TaskInfo> statinfo = new ArrayList<>();
        int i;

        synchronized (DownloadController.getPreQueueLock()) {
            for (i = 0; i < pre_queue.size(); i++) {
                statinfo.add(pre_queue.get(i).getTaskInfo());
            }
        }
        synchronized (DownloadController.getRunQueueLock()) {
            for (i = 0; i < run_queue.size(); i++) {
                statinfo.add(run_queue.get(i).getTaskInfo());
            }
        }
        return statinfo;
    }

    /**
     * Same as getTasksInfo, but with post-queue entries appended after the running ones.
     */
    public synchronized List<TaskInfo> getTasksInfoWithPostQ() {
        List<TaskInfo> statinfo = new ArrayList<>();
        int i;

        synchronized (DownloadController.getPreQueueLock()) {
            for (i = 0; i < pre_queue.size(); i++) {
                statinfo.add(pre_queue.get(i).getTaskInfo());
            }
        }
        synchronized (DownloadController.getRunQueueLock()) {
            for (i = 0; i < run_queue.size(); i++) {
                statinfo.add(run_queue.get(i).getTaskInfo());
            }
        }
        synchronized (post_queue_lock) {
            for (i = 0; i < post_queue.size(); i++) {
                statinfo.add(post_queue.get(i).getTaskInfo());
            }
        }
        return statinfo;
    }

    /**
     * Runs the background loop on the shared download executor; doInBackground ignores the
     * parameter array.
     */
    public void init() {
        task = new DownloadControllerTask(owner);
        task.executeOnExecutor(threadPoolExecutor, new Void[1]);
    }

    @Subscribe
    public void onEvent(DownloadTaskCompleteEvent event) {
        BaseDownloader downloader = event.getDownloader();

        // A canceled downloader's cached data is deleted only when no equal downloader has been
        // queued again meanwhile, so that a download that was stopped and restarted keeps its
        // data.
        boolean inPreq = inPreQue(downloader); // check before
        // locking queue

        synchronized (DownloadController.getPreQueueLock()) {
            synchronized (DownloadController.getRunQueueLock()) {
                run_queue.remove(downloader); // remove from activity list
                if (downloader.beingCanceled()) {
                    if (!inPreq)
                        cleanupCanceledDownloader(downloader);
                } else {
                    synchronized (post_queue_lock) {
                        post_queue.add(downloader); // add to post queue for
                    }
                    // reporting
                }

                // When this was the product's last pending or running downloader, its post-queue
                // entries are dropped, including the one just added.
                if (productNotInQue(downloader.getProduct())) {
                    removeProductPostQue(downloader.getProduct());
                }
            }
        }
        // Wakes the loop so it can fill the freed slot, or notice that both queues are empty and
        // end.
        mCondition.open();
    }

    /**
     * Drops the request when an equal downloader is already running or pending. Otherwise it
     * starts a loop if none is live, or wakes the existing one when a running slot is free, and
     * finally saves the pending and running lists.
     */
    public void que(BaseDownloader downloader) {
        if (alreadyrunning(downloader)) {
            return;
        }
        if (inPreQue(downloader)) {
            return;
        }
        synchronized (DownloadController.getPreQueueLock()) {
            pre_queue.add(downloader);
        }

        if (task == null) {
            init();
        } else {
            boolean more = false;
            synchronized (DownloadController.getRunQueueLock()) {
                more = run_queue.size() < PARALLEL_TASKS;
            }
            if (more) {
                mCondition.open();
            }
        }
        statusutil.setCurrentDownloadState(getTasksInfo());
    }

    /**
     * Builds a filtered copy without the given book of the product and swaps it in under the
     * post-queue lock.
     */
    public void removeBookPostQue(long product, long book) {
        synchronized (post_queue_lock) {
            LinkedList<BaseDownloader> t = new LinkedList<>();
            for (int i = 0; i < post_queue.size(); i++) {
                BaseDownloader downloader = post_queue.get(i);
                if (!((downloader.getProduct() == product) && (downloader
                        .getBook() == book)))
                    t.add(downloader);
            }
            post_queue = t;
        }
    }

    /**
     * Same filter-and-swap as removeBookPostQue, keyed on the product alone.
     */
    public void removeProductPostQue(long product) {
        synchronized (post_queue_lock) {
            LinkedList<BaseDownloader> t = new LinkedList<>();
            for (int i = 0; i < post_queue.size(); i++) {
                BaseDownloader downloader = post_queue.get(i);
                if (!(downloader.getProduct() == product))
                    t.add(downloader);
            }
            post_queue = t;
        }
    }

    /**
     * Pending matches are removed at once, while running ones are only flagged with Cancel; they
     * leave the running queue when their completion event reaches onEvent, which then deletes
     * their data.
     */
    public void stopDownloadBook(long product, int book) {
        synchronized (DownloadController.getPreQueueLock()) {
            synchronized (DownloadController.getRunQueueLock()) {
                LinkedList<BaseDownloader> t = new LinkedList<BaseDownloader>();
                for (int i = 0; i < pre_queue.size(); i++) {
                    BaseDownloader downloader = pre_queue.get(i);
                    if (!((downloader.getProduct() == product) && (downloader
                            .getBook() == book)))
                        t.add(downloader);
                }
                pre_queue = t;

                for (int i = 0; i < run_queue.size(); i++) {
                    BaseDownloader downloader = run_queue.get(i);
                    if ((downloader.getProduct() == product)
                            && (downloader.getBook() == book))
                        downloader.Cancel();
                }
            }
        }
        statusutil.setCurrentDownloadState(getTasksInfo());
    }

    /**
     * Same as stopDownloadBook for every downloader of the product.
     */
    public void stopDownloadProduct(long product) {
        synchronized (DownloadController.getPreQueueLock()) {
            synchronized (DownloadController.getRunQueueLock()) {
                LinkedList<BaseDownloader> t = new LinkedList<BaseDownloader>();
                for (int i = 0; i < pre_queue.size(); i++) {
                    BaseDownloader downloader = pre_queue.get(i);
                    if (!(downloader.getProduct() == product)) {
                        t.add(downloader);
                    }
                }
                pre_queue = t;

                for (int i = 0; i < run_queue.size(); i++) {
                    BaseDownloader downloader = run_queue.get(i);
                    if ((downloader.getProduct() == product)) {
                        downloader.Cancel();
                    }
                    AudioCache.getInstance().delete(String.valueOf(product));
                }
            }
        }
        statusutil.setCurrentDownloadState(getTasksInfo());
    }

    /**
     * Background loop that keeps up to eight downloaders running, then ends once both queues are
     * empty.
     */
    public class DownloadControllerTask extends AsyncTask<Void, Void, Void> {

        /**
         * Keeps the first pass from ending the loop even when both queues are empty, so a fresh
         * loop always waits for at least one signal before it can finish.
         */
        boolean firstrun = true;
        Object owner;

        public DownloadControllerTask(Object owner) {
            this.owner = owner;
        }

        @Override
        public Void doInBackground(Void... s) {
            Thread.currentThread().setName(
                    getClass().getName() + " id="
                            + Thread.currentThread().getId());

            boolean done = false;
            synchronized (DownloadController.getLock()) {
                while ((!isCancelled()) && (!done)) {
                    synchronized (DownloadController.getPreQueueLock()) {
                        synchronized (DownloadController.getRunQueueLock()) {
                            while (!getPreQueue(DownloadController.this).isEmpty()
                                    && getRunQueue(DownloadController.this).size() < PARALLEL_TASKS) {
                                // kick off some tasks
                                BaseDownloader dl = (BaseDownloader) getPreQueue(DownloadController.this).remove();
                                getRunQueue(DownloadController.this).add(dl);
                                // For TrackDownloader, download hands the work to the executor and
                                // returns, so the queue locks are not held during the transfer.
                                dl.download();
                            }
                            if (getPreQueue(DownloadController.this).isEmpty()
                                    && getRunQueue(DownloadController.this).isEmpty()) {
                                if (!firstrun) {
                                    // Cleared while both queue locks are held, so a que that adds
                                    // work after this sees null and starts a new loop, which waits
                                    // on the shared lock until this one exits.
                                    clearTask(DownloadController.this);
                                    done = true;
                                }
                            }
                        }
                    }
                    if (firstrun)
                        firstrun = false;
                    if (!done) {
                        // idle till next time
                        DownloadController.getCondition(DownloadController.this).block();
                    }
                    // block returns at once while the condition is open, so closing it here makes
                    // the next pass wait for a new signal.
                    DownloadController.getCondition(DownloadController.this).close();
                    statusutil
                            .setCurrentDownloadState(getTasksInfo());
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void res) {
            // Posted after the loop has ended.
            EventBusAudio.getDefault().post(new DownloadControllerFinishedEvent());

        }

    }
}
