/*
 * Foreground service that queues audio downloads into one static DownloadController and reports
 * their progress. onStartCommand reads the intent's action and extras and either queues work (one
 * TrackDownloader per track of a product, or one BibleBookDownloader per Bible book), cancels it,
 * deletes cached files, or answers a status query. The controller's progress events come back
 * through EventBusAudio to the @Subscribe handlers. These handlers update the per-product counters
 * in ProductDownloadStatusInstance, refresh the single foreground notification and send JSON
 * broadcasts. onCreate must register with the bus before events can arrive, and onDestroy
 * unregisters. The controller and statusUtil are static, so they outlive any single service
 * instance in the process.
 */
package quabevio.melvovio.audio.dash.downloaders.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.BibleBookDownloader;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.DownloadController;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatusInstance;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TaskInfo;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TrackDownloader;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.AudioPubDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BibleDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.TaskInfoEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.DashDownloadMonitorEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.PassThroughData;
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil;
import quabevio.melvovio.audio.dash.util.AudioCache;
import quabevio.melvovio.audio.dash.util.AudioProductUtil;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent;
import quabevio.melvovio.util.notification.NotificationInfo;

import com.google.gson.Gson;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import unnamed.BibleVerseStore;
import unnamed.DatabaseConnection;
import unnamed.ObjectArray;
import unnamed.ProductModel;
import unnamed.TracksTable;
import unnamed.VerseLocationBase;

/**
 * Foreground service that runs DASH audio downloads through one shared DownloadController. It
 * turns EventBusAudio progress events into a foreground notification and into broadcasts with the
 * action "nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION", whose extras carry a "type" key
 * plus the Gson JSON of the event under that type.
 */
public class DashAudioDownloadService extends Service {

    /**
     * Each action name is compared with contentEquals against the incoming intent's action in
     * onStartCommand. Callers build their intents from these constants, and the "product",
     * "bible", "book" and "index" extras are read per action.
     */
    public static String ACTION_RESTART="ACTION_RESTART";
    public static String ACTION_GET_SERVICE_DOWNLOAD_STATUS = "ACTION_GET_SERVICE_DOWNLOAD_STATUS";
    public static String ACTION_DOWNLOAD_PRODUCT = "ACTION_DOWNLOAD_PRODUCT";
    public static String ACTION_CANCEL_DOWNLOAD_PRODUCT = "ACTION_CANCEL_DOWNLOAD_PRODUCT";
    public static String ACTION_DELETE_PRODUCT = "ACTION_DELETE_PRODUCT";
    public static String ACTION_KILL_SERVICE = "ACTION_KILL_SERVICE";

    /**
     * The three Bible actions all require a non-zero "product", "bible" set to true, and "book"
     * and "index" both different from -1. Otherwise they do nothing beyond the stop check.
     */
    public static String ACTION_DOWNLOAD_BOOK_OF_BIBLE="ACTION_DOWNLOAD_BOOK_OF_BIBLE";
    public static String ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE="ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE";
    public static String ACTION_DELETE_BOOK_OF_BIBLE="ACTION_DELETE_BOOK_OF_BIBLE";


    // service notification
    public static int FOREGROUND_SERVICE = 80808080;


    // service locall variables
    private boolean mServiceStarted = false;

    // download controler
    static private DownloadController controller;

    /**
     * Passed as the notification sub text on every startNotification call, under whatever title
     * and text the caller supplies.
     */
    public static String service_lable = "audio download service";

    /**
     * Created in onCreate only while it is null. Being static, one instance is kept for later
     * service instances in the same process.
     */
    public static ProcessStatusUtil statusUtil;

    /**
     * Bound to the main looper and rebuilt on every onCreate.
     */
    public Handler handler;

    /**
     * Holds the last percent broadcast for each product id. Every AudioPubDownloadStatusEvent
     * broadcast overwrites that product's entry, so it always holds the newest value.
     */
    Map<Long, Integer> progress_map = new HashMap<Long, Integer>();


    /**
     * Handles controller progress in two shapes. A book of -1 is a track-level event for a product
     * download. Any other value is a Bible book index, and then sum, track and index describe
     * progress inside that book.
     */
    @Subscribe
    public void onEvent(DashDownloadMonitorEvent event)
    {
        // Track branch: counters are keyed by the track's object id, and totals come from the
        // shared ProductDownloadStatus for the product.
        if(event.getData().getBook() == -1)
        {
            long bible_file_size = ((TracksTable)event.getData().getiAudioTrack()).GetInt64("FileSize");
            // Bytes for this track are estimated from its percent. For example, FileSize 5,000,000
            // at 40 percent gives 40 × 5,000,000 / 100 = 2,000,000.
            long downloaded = (long) (event.getData().getPercent() * (float) bible_file_size / 100.0F);

            // The status is not recorded while the event is canceled, so a cancelling download
            // does not add progress. The notification and broadcast below still go out.
            ProductDownloadStatus status = ProductDownloadStatusInstance.getInstance().get(((TracksTable) event.getData().getiAudioTrack()).GetProductId());
            if(!event.getData().isCanceled())
                status.add(((TracksTable)event.getData().getiAudioTrack()).GetObjectId(), event.getData().getPercent()==100,downloaded);

            // These totals are read back from the status object after the add, so they include
            // this event's update.
            long tracks = status.tracksDownloaded();
            long downloaded_size = status.bytesDownloaded();
            String productTitle = otLibrary.getInstance().getDocument(((TracksTable)event.getData().getiAudioTrack()).GetProductId()).GetTitle();
            final long product_sz = event.getData().getSize();
            // Builds text such as " 3/10 <downloaded>/<total>", with tracks taken from the status,
            // the track total from the event, and sizes formatted by getDownloadedSize.
            String str_status = " "+tracks+"/"+event.getData().getTracks()+" "+ AudioProductUtil.getInstance().getDownloadedSize(downloaded_size)+"/"+ AudioProductUtil.getInstance().getDownloadedSize(product_sz);
            if(!event.getData().isCanceled())
                startNotification(productTitle, str_status, service_lable); //SERVICE LABLE
            else startNotification(productTitle, "In process of canceling", service_lable);

            // start sub event
            long product_id = ((TracksTable)event.getData().getiAudioTrack()).GetProductId();
            // Product-level progress takes bytes from the status totals and the product size from
            // the event. getPercent on this object supplies the value stored in progress_map.
            AudioPubDownloadStatusEvent audioPubDownloadStatusEvent = new AudioPubDownloadStatusEvent(event.getData().isCanceled(), product_id,downloaded_size,product_sz);
            Gson gson = new Gson();
            String serializedEvent1 = gson.toJson(audioPubDownloadStatusEvent);
            if (serializedEvent1 != null){
                Bundle mBundle = new Bundle();
                mBundle.putString("type", AudioPubDownloadStatusEvent.type);
                mBundle.putString(AudioPubDownloadStatusEvent.type, serializedEvent1);
                Intent broadIntent = new Intent();
                broadIntent.setAction("nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
                broadIntent.putExtras(mBundle);


                int progress = audioPubDownloadStatusEvent.getPercent();

                // Replaces any earlier percent for this product.
                if(progress_map.get(product_id) != null) {
                    progress_map.remove(product_id);
                    progress_map.put(product_id, progress);
                }
                else progress_map.put(product_id, progress);

                // Sent only when Gson produced JSON. Receivers read "type" first, then the JSON
                // stored under that same key.
                sendBroadcast(broadIntent);
            }
        }
        else
        {
            // summarized information for the all book downloaded
            long book_file_size = ((TracksTable)event.getData().getiAudioTrack()).GetInt64("FileSize");
            // Bible branch: the estimate covers the current track only. Worked the same way,
            // FileSize 4,000,000 at 50 percent gives 2,000,000.
            long downloaded = (long) (event.getData().getPercent() * (float) book_file_size / 100.0F);

            // getSum holds the bytes already counted for earlier tracks of the book. For example,
            // a sum of 30,000,000 plus 2,000,000 makes the book total 32,000,000.
            downloaded = event.getData().getSum()+downloaded;
            // Here the status is keyed by book number rather than track id. The stored value is
            // the book's running byte total, which the loop below reads back for every active
            // book.
            ProductDownloadStatus status = ProductDownloadStatusInstance.getInstance().get(((TracksTable) event.getData().getiAudioTrack()).GetProductId());
            if(!event.getData().isCanceled())
                status.add(event.getData().getBook(), event.getData().getPercent()==100,downloaded);

            String productTitle = otLibrary.getInstance().getDocument(((TracksTable)event.getData().getiAudioTrack()).GetProductId()).GetTitle();

            // Text is the book name, two spaces, then "track/tracks" and the book's downloaded and
            // total sizes. Unlike the track branch, this branch does not switch to a cancelling
            // message.
            String str_status = VerseLocationBase.getBookName(event.getData().getBook())+" "+" "+event.getData().getTrack()+"/"+event.getData().getTracks()+" "+ AudioProductUtil.getInstance().getDownloadedSize(downloaded)+"/"+ AudioProductUtil.getInstance().getDownloadedSize(event.getData().getSize());

            startNotification(productTitle, str_status, service_lable); //SERVICE LABLE
            long product_id = ((TracksTable)event.getData().getiAudioTrack()).GetProductId();

            Gson gson = new Gson();
            // Takes the controller's task list, including post-queue tasks. It keeps only
            // non-cancelled tasks of this product, so progress covers every book still being
            // fetched for it.
            List<TaskInfo> taskInfos_que = controller.getTasksInfoWithPostQ();
            List<TaskInfo> filtered = new ArrayList<TaskInfo>();

            for (int i = 0; i < taskInfos_que.size(); i++) {
                TaskInfo task = taskInfos_que.get(i);
                if (task.getProduct()!=product_id)continue;
                if (task.isCancel()) continue;
                filtered.add(task);
            }

            // progress summed over the product's active book tasks
            long added_sz=0;
            long added_downloaded=0;
            // Sums sizes and byte counts over those books. For example, books of 100 and 300 bytes
            // with 50 and 0 bytes recorded give 50/400, not the current book's own 50/100.
            for (int i=0;i<filtered.size();++i)
            {
                TaskInfo task = filtered.get(i);
                added_sz+= task.getSize();

                // Assumes every active book task already has an entry in status. A book with no
                // entry makes get() return nothing and the unboxing fails.
                added_downloaded+=status.get(task.getBook()).second;

            }

            // The product-wide event carries those sums, so the percent it reports reflects all
            // queued books together.
            AudioPubDownloadStatusEvent audioPubDownloadStatusEvent = new AudioPubDownloadStatusEvent(event.getData().isCanceled(),product_id,added_downloaded,added_sz);
            String serializedEvent1 = gson.toJson(audioPubDownloadStatusEvent);
            if (serializedEvent1 != null){
                Bundle mBundle = new Bundle();
                mBundle.putString("type", AudioPubDownloadStatusEvent.type);
                mBundle.putString(AudioPubDownloadStatusEvent.type, serializedEvent1);
                Intent broadIntent = new Intent();
                broadIntent.setAction("nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
                broadIntent.putExtras(mBundle);
                int progress = audioPubDownloadStatusEvent.getPercent();

                if(progress_map.get(product_id) != null) {
                    progress_map.remove(product_id);
                    progress_map.put(product_id, progress);
                }
                else progress_map.put(product_id, progress);

                sendBroadcast(broadIntent);
            }






/* send notification for each chapter to produce detailed information for service activity*/
            BookDownloadStatusEvent bookDownloadStatus = new BookDownloadStatusEvent(product_id, event.getData().getBook(),event.getData().getIndex(),downloaded, event.getData().getSize(),(int)event.getData().getTrack(),(int)event.getData().getTracks(),true,false,event.getData().isCanceled());
            // A per-book event is also broadcast, with this event's book, index, running byte
            // total and size, and the track position cast from long to int.
            Gson gson1 = new Gson();
            String serializedEvent = gson1.toJson(bookDownloadStatus);
            if (serializedEvent != null){
                Bundle mBundle = new Bundle();
                mBundle.putString("type", BookDownloadStatusEvent.type);
                mBundle.putString(BookDownloadStatusEvent.type, serializedEvent);
                Intent broadIntent = new Intent();
                broadIntent.setAction("nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
                broadIntent.putExtras(mBundle);
                sendBroadcast(broadIntent);
            }

        }
    }

    /**
     * The first argument becomes the notification title, the second the body text and the third
     * the sub text. Each call rebuilds the channel and the notification and hands them to
     * startForeground again, replacing what is shown.
     */
    private void startNotification(String contentText, String contentLabel, String subLabel) {
        Intent intent = new Intent(this, QuabeVioMainActivity.class);

        intent.setAction("DoSomething");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent. The
        // intent reopens the main activity without stacking a new copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationInfo notificationInfo = new NotificationInfo(this, 32);
        // Creating a channel that already exists with the same id only updates its name and
        // description, so repeating this on every progress event is allowed. IMPORTANCE_LOW keeps
        // these frequent updates silent.
        NotificationChannel channel = new NotificationChannel(notificationInfo.getChannelID(), notificationInfo.getChannelName(), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(notificationInfo.getChannelDescription());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        final Notification notification = new NotificationCompat.Builder(this, notificationInfo.getChannelID())
            .setContentTitle(contentText) // title for notification
            .setContentText(contentLabel)// message for notification
                .setSubText(subLabel)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent) // clicking notification returns back to app
            .setSmallIcon(R.drawable.ic_file_download_black_24dp) // smallIcon
            .setColorized(true)
            .setAutoCancel(false)
            .build();

        // Repeating startForeground with the same id updates the one ongoing notification. The
        // data-sync type has to match the type declared for the service in the app manifest on
        // recent Android versions.
        ServiceCompat.startForeground(DashAudioDownloadService.this, FOREGROUND_SERVICE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    /**
     * Relays a book-level event to broadcast receivers and shows its progress. It then checks two
     * completion cases: a Bible product with every book recorded triggers a library reload, and a
     * product's last active task finishing triggers a 100/100 event.
     */
    @Subscribe
    public void onEvent(BookDownloadStatusEvent event)
    {

        Gson gson = new Gson();
        String serializedEvent = gson.toJson(event);
        if (serializedEvent != null){
            Bundle mBundle = new Bundle();
            mBundle.putString("type", BookDownloadStatusEvent.type);
            mBundle.putString(BookDownloadStatusEvent.type, serializedEvent);
            Intent broadIntent = new Intent();
            broadIntent.setAction("nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
            broadIntent.putExtras(mBundle);
            sendBroadcast(broadIntent);
        }

        // The title lookup assumes the product id resolves to a document in otLibrary.
        String productTitle = otLibrary.getInstance().getDocument(event.getProduct()).GetTitle();

        String str_status = VerseLocationBase.getBookName(event.getBook())+" "+" "+event.getTrack()+"/"+event.getTracks()+" "+ AudioProductUtil.getInstance().getDownloadedSize(event.getDownloaded())+"/"+ AudioProductUtil.getInstance().getDownloadedSize(event.size());
        if(!event.isCanceled())
            startNotification(productTitle, str_status, service_lable);
        else
            startNotification(productTitle, "In process of canceling", service_lable);

        ProductDownloadStatus status = ProductDownloadStatusInstance.getInstance().get(event.getProduct());
        ProductModel product_model = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(event.getProduct());
        if (product_model != null && product_model.hasBibleFlag()) {
            BibleVerseStore bvs = new BibleVerseStore( (DatabaseConnection) product_model);
            // For Bible products the status is keyed by book, so tracksDownloaded here counts
            // books. A reload fires once that count equals the number of books in the product's
            // sort index.
            if(bvs.bookSortIndexes().size == status.tracksDownloaded())
                updateLibrary();
        }

        long product_id = event.getProduct();
        // Uses getTasksInfo, not the post-queue list used by the monitor handler.
        List<TaskInfo> tasksInfos = controller.getTasksInfo();
        List<TaskInfo> tasksInfos_filtered = new ArrayList<TaskInfo>();
        for (int i = 0; i < tasksInfos.size(); i++) {
            TaskInfo task = tasksInfos.get(i);
            if (task.getProduct()!=product_id)continue;
            if (task.isCancel()) continue;
            tasksInfos_filtered.add(task);
        }
        // Zero or one active task counts as the product's last one. Together with isFinished, this
        // broadcasts a fixed 100 of 100 so receivers mark the product complete whatever byte
        // totals were seen before.
        if(tasksInfos_filtered.size() <= 1)
            if(event.isFinished()) {
                AudioPubDownloadStatusEvent audioPubDownloadStatusEvent = new AudioPubDownloadStatusEvent(event.isCanceled(), product_id, 100, 100);
                String serializedEvent1 = gson.toJson(audioPubDownloadStatusEvent);
                if (serializedEvent1 != null){
                    Bundle mBundle = new Bundle();
                    mBundle.putString("type", AudioPubDownloadStatusEvent.type);
                    mBundle.putString(AudioPubDownloadStatusEvent.type, serializedEvent1);
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
                    broadIntent.putExtras(mBundle);
                    sendBroadcast(broadIntent);
                }
            }
    }

    @Subscribe
    public void onEvent(BibleDownloadStatusEvent event)
    {

    }

    /**
     * Stamps the shared status's byte total into the event before serialising it, so the broadcast
     * carries the status total rather than the sender's figure.
     */
    @Subscribe
    public void onEvent(ProductDownloadStatusEvent event)
    {
        ProductDownloadStatus status = ProductDownloadStatusInstance.getInstance().get(event.getProduct());
        long tracks = status.tracksDownloaded();
        long downloaded_size = status.bytesDownloaded();
        event.setTotalDownloaded(downloaded_size);

        Gson gson = new Gson();
        String serializedEvent = gson.toJson(event);
        // Cancelled events are not broadcast, but they still update the notification below.
        if (serializedEvent != null && !event.isCanceled()){
            Bundle mBundle = new Bundle();
            mBundle.putString("type", ProductDownloadStatusEvent.type);
            mBundle.putString(ProductDownloadStatusEvent.type, serializedEvent);
            Intent broadIntent = new Intent();
            broadIntent.setAction("nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
            broadIntent.putExtras(mBundle);
            sendBroadcast(broadIntent);
        }

        String productTitle = otLibrary.getInstance().getDocument(event.getProduct()).GetTitle();
        final long product_sz = event.size();
        // Uses the same " tracks/total downloaded/size" layout as the track branch of the monitor
        // handler.
        String str_status = " "+tracks+"/"+event.getTracks()+" "+ AudioProductUtil.getInstance().getDownloadedSize(downloaded_size)+"/"+ AudioProductUtil.getInstance().getDownloadedSize(product_sz);
        if(!event.isCanceled())
            startNotification(productTitle, str_status, service_lable); //SERVICE LABLE
        else startNotification(productTitle, "In process of canceling", service_lable);

        // Completion is checked on a separately built ProductDownloadStatus for the product, not
        // the shared instance. The library reloads when its track count equals the product's
        // number of tracks.
        ProductDownloadStatus status1 = new ProductDownloadStatus(event.getProduct());
        ProductModel product_model = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(event.getProduct());
        if (product_model != null && status1.tracksDownloaded()==product_model.getTracks().length) {

            updateLibrary();
        }
    }

    /**
     * Tells the app's library screens to reload. setPackage limits delivery to this app's own
     * package.
     */
    private void updateLibrary() {

        LibraryReloadEvent libraryReloadEvent = new LibraryReloadEvent();

        Gson gson = new Gson();
        String serializedEvent = gson.toJson(libraryReloadEvent);

        if (serializedEvent != null){
            Bundle mBundle = new Bundle();
            mBundle.putString("type", LibraryReloadEvent.type);
            mBundle.putString(LibraryReloadEvent.type, serializedEvent);

            Intent broadIntent = new Intent();
            broadIntent.setAction("nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
            broadIntent.putExtras(mBundle);
            broadIntent.setPackage("quabevio.melvovio");

            sendBroadcast(broadIntent);
        }

    }

    /**
     * Forwards the controller's finished signal and then stops the service. Broadcasting first
     * means receivers hear of it before onDestroy unregisters from the bus.
     */
    @Subscribe
    public void onEvent(DownloadControllerFinishedEvent event) {

        Gson gson = new Gson();
        String serializedEvent = gson.toJson(event);
        if (serializedEvent != null){
            Bundle mBundle = new Bundle();
            mBundle.putString("type", DownloadControllerFinishedEvent.type);
            mBundle.putString(DownloadControllerFinishedEvent.type, serializedEvent);
            Intent broadIntent = new Intent();
            broadIntent.setAction("nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
            broadIntent.putExtras(mBundle);
            sendBroadcast(broadIntent);
        }

        stopSelf();
    }

    /**
     * The service is only ever started, never bound, so binding yields no interface.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * Starts itself as a foreground service and immediately posts a blank notification through
     * startForeground, which Android requires soon after startForegroundService. mServiceStarted
     * is an instance field, so each new instance does this once.
     */
    @Override
    public void onCreate() {

        // Records which service was created last as a crash-report key.
        CrashlyticsDelegate.Companion.setString("SERVICE_LAST_ON_CREATE", getClass().getSimpleName());

        if (!mServiceStarted) {
            ContextCompat.startForegroundService(DashAudioDownloadService.this
                , new Intent(DashAudioDownloadService.this
                    , DashAudioDownloadService.class));

            mServiceStarted = true;

            startNotification("","", service_lable);
        }

        // Register auto bus events
        EventBusAudio.getDefault().register(this);

        if (statusUtil == null)
            statusUtil = new ProcessStatusUtil(this);

        // The Handler is created after registration on the service's main looper.
        handler = new Handler(this.getMainLooper());
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }

    /**
     * Unregisters before super so no more bus events reach a destroyed instance. The static
     * controller is left in place for the next instance.
     */
    @Override
    public void onDestroy() {

        // unregister event bay audio
        EventBusAudio.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every branch returns START_STICKY, so after being killed the system may restart the service
     * with a null intent. That null intent takes the early return and only keeps the service
     * alive.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        if (intent == null || intent.getAction() == null) {

            return START_STICKY;
        }
        // The controller is created lazily on the first intent that has an action, and then shared
        // through the static field.
        if (controller == null)
            controller = new DownloadController(this);

        // A restart request keeps the service only while the controller still holds tasks.
        if (intent.getAction().contentEquals(ACTION_RESTART))
        {
            if ( controller.getTasksInfo().size()==0)
                stopSelf();

        } else  if (intent.getAction().contentEquals(ACTION_DOWNLOAD_PRODUCT))
        {

            // Get data from the intent
            long lastUsedProduct = intent.getExtras().getLong("product", 0);
            // Expects non-null extras. A missing product falls back to 0 and is passed straight to
            // GetAudioBook without a check.
            ProductModel audioBook = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(lastUsedProduct);

            ObjectArray tracks = audioBook.getTracks();

            long sz=0;
            // Adds up every track's FileSize to get the product total. For example, tracks of 10,
            // 20 and 30 MB give sz = 60 MB.
            for (Object track : tracks) {
                TracksTable d = (TracksTable) track;
                sz += d.GetInt64("FileSize");
            }

            // populate notification
            otLibrary library = otLibrary.getInstance();
            String productTitle = library.getDocument(lastUsedProduct).GetTitle();
            long downloaded = 0;
            // The first notification shows 0 of the track count before any downloader reports.
            String str_status = " "+downloaded+"/"+tracks.length+" "+ AudioProductUtil.getInstance().getDownloadedSize(downloaded)+"/"+ AudioProductUtil.getInstance().getDownloadedSize(sz);
            startNotification(productTitle, str_status, service_lable); //SERVICE LABLE

            int idx = 0;
            // Each track is queued with its position (0, 1, 2, …), the track count and the product
            // total, so every TrackDownloader can report product-wide figures.
            for (Object o : tracks) {
                TracksTable d = (TracksTable) o;

                TrackDownloader downloader = new TrackDownloader(lastUsedProduct, tracks.length, d.GetObjectId(), idx,sz,this);
                controller.que(downloader);

                ++idx;
            }

        }else  if (intent.getAction().contentEquals(ACTION_CANCEL_DOWNLOAD_PRODUCT))
        {

            // Get data from the intent
            long lastUsedProduct = intent.getExtras().getLong("product", 0);
            // A product of 0 means the extra was absent. Then nothing is cancelled, but the stop
            // check below still runs.
            if (lastUsedProduct != 0) {
                controller.stopDownloadProduct(lastUsedProduct);

                otLibrary library = otLibrary.getInstance();
                String productTitle = library.getDocument(lastUsedProduct).GetTitle();

                startNotification(productTitle, "canceling!", service_lable); //SERVICE LABLE

            }
            // Stops the service once the controller has no tasks left. If tasks remain, the
            // service stays up for them.
            if (controller.getTasksInfo().size()==0)
                stopSelf();

        }else if (intent.getAction().contentEquals(ACTION_DELETE_PRODUCT))
        {
            // Get data from the intent
            long product = intent.getExtras().getLong("product", 0);
            // Cancels the product's downloads before deleting its cache folder, keyed by the
            // product id as a string.
            if (product != 0) {
                // cancel all tracks for product
                controller.stopDownloadProduct(product);
                // delete files from the device
                AudioCache.getInstance().delete(Long.toString(product));
            }
            // The library reload is broadcast even when no product was given.
            updateLibrary();

            if (controller.getTasksInfo().size()==0)
                stopSelf();

        }
        else if (intent.getAction().contentEquals(ACTION_DOWNLOAD_BOOK_OF_BIBLE))
        {

            long lastUsedProduct = intent.getExtras().getLong("product", 0);
            boolean bible = intent.getExtras().getBoolean("bible", false);
            int book = intent.getExtras().getInt("book", -1);
            int index = intent.getExtras().getInt("index", -1);

            // All four extras must be valid before a book is queued. A request that fails the
            // check is ignored without stopping the service.
            if (lastUsedProduct != 0 && bible && book != -1 && index != -1) {
                ProductModel audioBook = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(lastUsedProduct);
                BibleVerseStore store = new BibleVerseStore( (DatabaseConnection) audioBook);
                // The book's size is the total FileSize of its tracks as reported by the verse
                // store. The downloader uses it for byte totals.
                long sz = store.totalFileSize( book);
                BibleBookDownloader downloader = new BibleBookDownloader(lastUsedProduct,book, index,sz,this);
                controller.que(downloader);

                otLibrary library = otLibrary.getInstance();
                String productTitle = library.getDocument(lastUsedProduct).GetTitle();
                startNotification(productTitle, "" + VerseLocationBase.getBookName(book) + " " + " ", service_lable); //SERVICE LABLE
            }
        }
        else if (intent.getAction().contentEquals(ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE))
        {

            // Get data from the intent
            long lastUsedProduct = intent.getExtras().getLong("product", 0);
            boolean bible = intent.getExtras().getBoolean("bible", false);
            int book = intent.getExtras().getInt("book", -1);
            int index = intent.getExtras().getInt("index", -1);

            if (lastUsedProduct != 0 && bible && book != -1 && index != -1) {
                // Cancels only this book's download. Other books of the same product keep running.
                controller.stopDownloadBook(lastUsedProduct,book);

                otLibrary library = otLibrary.getInstance();
                String productTitle = library.getDocument(lastUsedProduct).GetTitle();
                startNotification(productTitle, "" + VerseLocationBase.getBookName(book) + " " + " canceling!", service_lable); //SERVICE LABLE

            }
            if (controller.getTasksInfo().size()==0)
                stopSelf();

        }
        else if (intent.getAction().contentEquals(ACTION_DELETE_BOOK_OF_BIBLE))
        {

            // Get data from the intent
            long lastUsedProduct = intent.getExtras().getLong("product", 0);
            boolean bible = intent.getExtras().getBoolean("bible", false);
            int book = intent.getExtras().getInt("book", -1);
            int index = intent.getExtras().getInt("index", -1);

            if (lastUsedProduct != 0 && bible && book != -1 && index != -1) {
                controller.stopDownloadBook(lastUsedProduct,book);

                // Drops the book's progress entry so product totals and book counts no longer
                // include it.
                ProductDownloadStatus status = ProductDownloadStatusInstance.getInstance().get(lastUsedProduct);
                status.remove(book);
                ProductModel audioBook = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(lastUsedProduct);
                BibleVerseStore store = new BibleVerseStore( (DatabaseConnection) audioBook);
                // Deletes each cached track file of the book, located by the track row's
                // "Location" value under the product's folder.
                ObjectArray track_book = store.trackIdsForBook(book);
                for(int i =0; i<track_book.length;++i)
                {
                    TracksTable track_table = (TracksTable) track_book.elements[i];
                    String productId = Long.toString(lastUsedProduct);
                    AudioCache.getInstance().delete(productId,track_table.GetString("Location"));
                }
                updateLibrary();
            }
            if (controller.getTasksInfo().size()==0)
                stopSelf();

        }

        else if (intent.getAction().contentEquals(ACTION_GET_SERVICE_DOWNLOAD_STATUS))
        {
            if(controller == null)
                return START_STICKY;

            // Replies with the controller's current task list, limited to this app's package.
            List<TaskInfo> tasksInfos = controller.getTasksInfo();
            TaskInfoEvent taskInfoEvent = new TaskInfoEvent(tasksInfos);
            Gson gson = new Gson();
            String serializedEvent = gson.toJson(taskInfoEvent);

            Bundle mBundle = new Bundle();
            mBundle.putString("type", TaskInfoEvent.type);
            mBundle.putString(TaskInfoEvent.type, serializedEvent);

            Intent broadIntent = new Intent();
            broadIntent.setAction("nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
            broadIntent.putExtras(mBundle);
            broadIntent.setPackage("quabevio.melvovio");

            sendBroadcast(broadIntent);

            // A status query finding no tasks stops the service, so querying alone does not keep
            // it running.
            if (tasksInfos.size() == 0)
                stopSelf();

        } else if (intent.getAction().contentEquals(ACTION_KILL_SERVICE))
        {
            // Stops the service even when tasks are queued. The controller itself is not stopped
            // here.
            stopSelf();
        }

        return START_STICKY;
    }
}
