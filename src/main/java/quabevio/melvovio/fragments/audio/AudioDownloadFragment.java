/*
 * Shows the downloadable rows of one audio product (the books of a Bible product, or the tracks of
 * any other product) with their download state, and lets the user download everything, cancel,
 * toggle edit mode or offload the product. onCreate reads the arguments and registers on the audio
 * event bus. onCreateView builds the views and the adapter. Each onResume calls reload, which
 * starts a ContentLoader that builds the rows off the main thread, publishes them as items and the
 * adapter's list, then starts the download service with its status action. Bus events then update
 * single rows by index in items and toggle the download and cancel buttons.
 */
package quabevio.melvovio.fragments.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.audio.adapters.AudioDownloadsAdapter;
import quabevio.melvovio.audio.dash.downloaders.service.DashAudioDownloadService;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TaskInfo;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.TaskInfoEvent;
import quabevio.melvovio.audio.dash.executors.AudioDownloadExecutor;
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil;
import quabevio.melvovio.audio.data.DownloadItem;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.DownloadProductUtils;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.util.StorageUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otBook.library.otLibrary;
import core.otFoundation.analytics.AnalyticsParam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.DatabaseConnection;
import unnamed.BibleVerseStore;
import unnamed.ProductModel;
import unnamed.CompositeHandler;
import unnamed.TracksTable;
import unnamed.VerseLocationBase;
import unnamed.ObjectArray;
import unnamed.LongArrayList;
import unnamed.LibraryProduct;
import unnamed.OtString;

public class AudioDownloadFragment extends OTFragment {

    /**
     * The current loader; reload cancels the previous one before replacing it, so only the newest
     * task publishes rows.
     */
    ContentLoader loader;

    private View mProductInfo;
    private BaseTextView mDownloadButton;
    private BaseTextView mDownloadCancelButton;
    /**
     * Flipped by the edit button and pushed to the adapter, which redraws every row.
     */
    private boolean isEditing;
    private TextView mEdit;
    /**
     * Read from the "ProductID" argument (default 0); events and tasks for any other product id
     * are ignored.
     */
    private long mProductID;
    private ImageView mCoverImage;
    private TextView mTitle;
    private AudioDownloadsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Replaced wholesale on the main thread by each ContentLoaderTask that finishes, together with
     * the adapter's list; the event handlers index into it by position, so it must line up with
     * the adapter rows.
     */
    List<DownloadItem> items = null;
    /**
     * From the "isOffload" argument; in this mode the offload button and message show, and the
     * download button never becomes visible, not even after a cancel or a finished download.
     */
    private boolean isOffload;
    private boolean isBible;
    /**
     * Bound to the main looper so the delayed reload after an offload runs on the UI thread;
     * onDestroy clears its pending callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mOffloadMessage;

    /**
     * The event's index is used as the position both in items and in the adapter. Flags map to row
     * state as follows: finished, not canceled and successful gives downloaded; neither finished
     * nor canceled gives downloading. For example, finished=true, canceled=false, success=false
     * leaves the row neither downloaded, downloading nor canceled.
     */
    @Subscribe
    public void onEvent(BookDownloadStatusEvent event) {
        if(event.getProduct() == mProductID) {
            DownloadItem item = items.get(event.getIndex());
            item.setCurrentSize(event.getDownloaded());
            item.setDownloaded(event.isFinished() && !event.isCanceled() && event.isSuccess());
            item.setDownloading(!event.isFinished() && !event.isCanceled());
            item.setCanceled(event.isCanceled());
            mAdapter.notifyItemChanged(event.getIndex());
        }
    }

    /**
     * Restores the idle button state. INVISIBLE on the cancel button keeps its layout space,
     * unlike GONE.
     */
    @Subscribe
    public void onEvent(DownloadControllerFinishedEvent event) {
        if(!isOffload) {
            mDownloadButton.setVisibility(View.VISIBLE);
        }
        mDownloadCancelButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks as downloading each row that has a task for this product. Tasks with book -1 are
     * skipped; track rows are built with -1 as their book id.
     */
    @Subscribe
    public void onEvent(TaskInfoEvent event) {
        List<TaskInfo> tasks = event.getTasks();

        for (int x = 0; x < tasks.size(); x++) {
            TaskInfo task = tasks.get(x);

            if (task.getProduct() == mProductID && task.getBook() != -1) {
                DownloadItem item  = items.get(task.getIndex());
                item.setDownloading(true);
                item.setDownloaded(false);
                item.setCanceled(false);
                mAdapter.notifyItemChanged(task.getIndex());
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to product 0 and to normal (non-offload) mode.
        mProductID = requireArguments().getLong("ProductID", 0);
        isOffload = requireArguments().getBoolean("isOffload", false);
        // This registration lasts until onDestroy.
        EventBusAudio.getDefault().register(this);
    }

    /**
     * The container type picks the layout: the tablet audio activity and OTFragmentActivity get
     * the main layout, and every other container gets the alternate one.
     */
    private View inflateCorrectXml(LayoutInflater inflater, ViewGroup container) {
        OTFragmentContainerInterface containerInterface = getContainer();

        if(containerInterface instanceof OTAudioTabletActivity || containerInterface instanceof OTFragmentActivity) {
            return inflater.inflate(R.layout.nux_audio_download_fragment, container, false);
        } else {
            return inflater.inflate(R.layout.nux_audio_download_fragment_alt, container, false);
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflateCorrectXml(inflater, container);
        View closeButton = mRootView.findViewById(R.id.close);

        mCoverImage = mRootView.findViewById(R.id.cover_image);
        mTitle = mRootView.findViewById(R.id.title);
        mEdit = mRootView.findViewById(R.id.edit);
        mDownloadButton = mRootView.findViewById(R.id.download_complete_button);
        mDownloadCancelButton = mRootView.findViewById(R.id.download_cancel_button);
        mProductInfo = mRootView.findViewById(R.id.product_info);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mOffloadMessage = mRootView.findViewById(R.id.offload_message);
        View offloadAllButton = mRootView.findViewById(R.id.offload_all);
        OTFragmentContainerInterface containerInterface = getContainer();

        if(containerInterface instanceof OTFragmentActivity) {
            OTFragmentActivity activity = (OTFragmentActivity)containerInterface;
            activity.hideToolbar();
            activity.hideToolbarShadow();
        }

        closeButton.setOnClickListener(v -> onCloseClick(v));

        mEdit.setOnClickListener(v -> toggleEditing(v));

        // One-shot listener that removes itself on the first layout. On tablets inside
        // OTFragmentActivity it sets the product info's side margins to 20% of the root width
        // each, so a width of 1000 px gives margins of 200 px.
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mRootView.removeOnLayoutChangeListener(this);
                OTFragmentContainerInterface containerInterface = getContainer();

                if (containerInterface instanceof OTFragmentActivity && UIUtils.isTablet()) {
                    float margin = (mRootView.getWidth() * 0.2f);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mProductInfo.getLayoutParams();
                    params.leftMargin = (int) margin;
                    params.rightMargin = (int) margin;
                }
            }
        });

        // Setting a listener makes the root clickable, so taps on empty areas are consumed there
        // rather than reaching views beneath.
        mRootView.setOnClickListener(v -> ignoreClick(v));

        mDownloadCancelButton.setOnClickListener(v -> cancelAllDownloads(v));

        mDownloadButton.setOnClickListener(v -> downloadAll(v));

        offloadAllButton.setOnClickListener(v -> offloadProduct(v));

        // Offload mode hides the cover, title, edit and download controls and shows the offload
        // button and the size message instead.
        if(isOffload) {
            offloadAllButton.setVisibility(View.VISIBLE);
            mOffloadMessage.setVisibility(View.VISIBLE);
            mCoverImage.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.GONE);
        } else {
            offloadAllButton.setVisibility(View.GONE);
            mOffloadMessage.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.VISIBLE);
            mEdit.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mDownloadButton.setVisibility(View.VISIBLE);
        }

        // From the "product_size" argument (default 0). It only fills the offload message.
        long mProductSize = requireArguments().getLong("product_size", 0);

        populateProductSize(mProductSize);

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The adapter is created here, before onResume's reload, so the loader always has an
        // adapter to publish into.
        setupAdapter();
        return wrapper;
    }


    public void onCloseClick(View v) {
        onBackPressed();
    }

    /**
     * Toggles the label between Done and Edit and rebinds every row, because edit mode changes how
     * each row looks.
     */
    public void toggleEditing(View v) {
        isEditing = !isEditing;
        int res = isEditing ? R.string.done : R.string.edit;
        mEdit.setText(res);
        mAdapter.setIsEditing(isEditing);
        mAdapter.notifyDataSetChanged();
    }

    public static void ignoreClick(View v) {

    }

    /**
     * Requests cancellation, then marks every adapter row as canceled and not downloading right
     * away, without waiting for bus events. This assumes items has at least as many entries as the
     * adapter has rows.
     */
    public void cancelAllDownloads(View v) {
        DownloadProductUtils.cancelDownloadProduct(getContext(), mProductID);
        for(int x=0; x <mAdapter.getItemCount(); x++) {
            items.get(x).setDownloading(false);
            items.get(x).setCanceled(true);
            mAdapter.notifyItemChanged(x);
        }
        if(!isOffload) {
            mDownloadButton.setVisibility(View.VISIBLE);
        }
        mDownloadCancelButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Position callback from downloadAll. It clears the canceled flag so a row canceled earlier
     * shows as downloading again.
     */
    public void markItemDownloading(int position) {
        items.get(position).setDownloading(true);
        items.get(position).setCanceled(false);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Starts all downloads through DownloadProductUtils, which reports each queued position back
     * to markItemDownloading. The download button goes invisible, and the cancel button appears
     * outside offload mode. The analytics event name depends on the product's Bible flag; nothing
     * is logged when the book lookup returns null.
     */
    public void downloadAll(View v) {
        DownloadProductUtils.downloadAll(getContext(), mProductID, position -> markItemDownloading(position));
        mDownloadButton.setVisibility(View.INVISIBLE);

        if(!isOffload) {
            mDownloadCancelButton.setVisibility(View.VISIBLE);
        }

        CompositeHandler book = AudioUtil.INSTANCE.GetAudioBook(mProductID);

        if(book != null && ((ProductModel) book).hasBibleFlag()) {
            AnalyticsDelegate.Companion.logEvent("audio", "download_whole_bible", new AnalyticsParam[]{new AnalyticsParam("product_id", mProductID)});
        } else if(book != null && !((ProductModel) book).hasBibleFlag()) {
            AnalyticsDelegate.Companion.logEvent("audio", "download_audio_book", new AnalyticsParam[]{new AnalyticsParam("product_id", mProductID)});
        }
    }

    /**
     * Deletes the product's downloads and logs the offload. The row list is rebuilt after 1000 ms
     * by a reload on the main-thread handler, which onDestroy cancels if the screen closes first.
     */
    public void offloadProduct(View v) {
        DownloadProductUtils.deleteProduct(getContext(), mProductID);
        AnalyticsDelegate.Companion.logEvent("library_offload", "offload_product", new AnalyticsParam[]{new AnalyticsParam("product_id", mProductID)});
        mHandler.postDelayed(() -> reload(), 1000);
    }

    /**
     * The bundle supplies "ProductID", "isOffload" and "product_size", which are read in onCreate
     * and onCreateView.
     */
    public static AudioDownloadFragment newInstance(Bundle bundle) {
        AudioDownloadFragment fragment = new AudioDownloadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Formats the byte count with StorageUtils and substitutes it into the named placeholder of
     * the offload explanation string.
     */
    private void populateProductSize(long product_size) {
        OtString outString = OtString.formatNamed(getResources().getString(R.string.offload_book_explanation),
                new OtString(StorageUtils.formatSize(product_size)));

        mOffloadMessage.setText(outString.value);
    }

    /**
     * Loads the row data off the main thread. Each task fills a list of its own, so a canceled
     * task never touches the list that the screen shows.
     */
    public class ContentLoader {
        /**
         * Held around each task's whole row build. It belongs to this loader instance, and reload
         * creates a new loader each time.
         */
        private final Object lock = new Object();
        ContentLoaderTask task;
        /**
         * Tasks run on this executor instead of AsyncTask's default serial one.
         */
        private final Executor threadPoolExecutor = AudioDownloadExecutor.get();

        public class ContentLoaderTask extends AsyncTask<Void, Void, Void> {
            Context context = QuabeVioApplication.getInstance();
            long product;
            /**
             * Built off the main thread; onPostExecute publishes it as the fragment's items.
             */
            List<DownloadItem> items;
            /**
             * Set on the main thread by cancel(). It is checked before each row is added and again
             * before publishing.
             */
            boolean canceled = false;

            public ContentLoaderTask(long product) {
                this.product = product;
            }

            public void cancel() {
                this.canceled = true;
            }

            /**
             * A Bible product gives one row per book, in the store's sort-index order, with size
             * from the verse store and progress from ProductDownloadStatus. Any other product
             * gives one row per track.
             */
            @Override
            public Void doInBackground(Void... params) {
                CompositeHandler book;
                synchronized (lock) {
                    items = new ArrayList<>(100); //change that number if you want

                    book = AudioUtil.INSTANCE.GetAudioBook(product);

                    if (((ProductModel) book).hasBibleFlag()) {
                        BibleVerseStore bibleVerseStore = new BibleVerseStore((DatabaseConnection) book);
                        LongArrayList bookList = bibleVerseStore.bookSortIndexes();

                        ProductDownloadStatus book_downloads = new ProductDownloadStatus(mProductID);

                        // Rows are added until the flag is set, so a canceled task leaves a
                        // partial list, which it never publishes.
                        for (int i = 0; i < bookList.size && !canceled; i++) {
                            String bookTitle = VerseLocationBase.getBookName((int) bookList.values[i]);
                            // The book id is narrowed to int and widened back to long, so it
                            // matches the int passed to the store and to DownloadItem.
                            long bookId = (int) bookList.values[i];
                            float bookSize = bibleVerseStore.totalFileSize((int) bookId);
                            // The status pair holds the downloaded flag in first and the bytes
                            // already present in second.
                            boolean isDownloaded = book_downloads.get(bookId).first;
                            float currentSize = book_downloads.get(bookId).second;

                            // The row's position i is its index in items, the same index that
                            // status events use.
                            items.add(new DownloadItem(context, product, (int) bookId, i, bookTitle, bookSize, currentSize, isDownloaded, false));
                        }
                    } else {
                        String productStr = Long.toString(mProductID);
                        ObjectArray tracks = ((ProductModel) book).getTracks();

                        // Track rows use -1 as their book, and their current size is the full file
                        // size. The downloaded flag comes from TrackDownloadStatusUtil.valid() for
                        // the track's Location.
                        for (int i = 0; i < tracks.length && !canceled; i++) {
                            TracksTable track = (TracksTable) tracks.elements[i];
                            String title = track.GetString("Title");
                            float size = (float) track.GetInt64("FileSize");
                            float currentSize = (float) track.GetInt64("FileSize");

                            TrackDownloadStatusUtil downloadStatus = new TrackDownloadStatusUtil(productStr, track.GetString("Location"));
                            items.add(new DownloadItem(context, product, -1, i, title, size, currentSize, downloadStatus.valid(), false));
                        }
                    }
                }

                return null;
            }

            /**
             * Runs on the main thread. Unless the task was canceled, it installs its own list as
             * the fragment's items and the adapter's list, then starts DashAudioDownloadService as
             * a foreground service with the status action.
             */
            @Override
            public void onPostExecute(Void result) {
                if(!canceled) {

                    AudioDownloadFragment.this.items = items;
                    mAdapter.swapList(items);
                    mAdapter.notifyDataSetChanged();

                    Intent intent = new Intent(getContext(), DashAudioDownloadService.class);
                    intent.setAction(DashAudioDownloadService.ACTION_GET_SERVICE_DOWNLOAD_STATUS);

                    ContextCompat.startForegroundService(requireContext(), intent);
                }
            }
        }
        /**
         * Only sets the flag; the background loop stops at its next check, and onPostExecute then
         * skips publishing.
         */
        public void cancel() {
            if(task != null) {
                task.cancel();
            }
        }
        /**
         * Replaces the tracked task with a new one for the given product and runs it on the
         * loader's executor.
         */
        public void download(long product) {
            task = new ContentLoaderTask(product);
            task.executeOnExecutor(threadPoolExecutor, new Void[1]);
        }
    }

    /**
     * One TypedValue is reused for both theme attributes; each color is read from its data field
     * right after its own resolve. Nested scrolling is turned off on the list.
     */
    private void setupAdapter() {
        TypedValue typedValue = new TypedValue();

        requireActivity().getTheme().resolveAttribute(R.attr.otBlackOrWhiteForeground, typedValue, true);
        int otBlackOrWhiteForeground = typedValue.data;

        requireActivity().getTheme().resolveAttribute(R.attr.otDownloadFadedText, typedValue, true);
        int otDownloadFadedText = typedValue.data;

        mAdapter = new AudioDownloadsAdapter(otBlackOrWhiteForeground, otDownloadFadedText);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Runs on every onResume and after an offload. The cover and title are set only when the
     * library finds the product; the previous loader is canceled in any case before a fresh load
     * starts.
     */
    public void reload() {
        LibraryProduct product = otLibrary.getInstance().getDocument(mProductID);

        if(product  != null) {
            byte [] data = product.getCoverImage().GetSourceData();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            mCoverImage.setImageBitmap(bitmap);

            mTitle.setText(product.GetTitle());
        }

        if(loader != null) {
            loader.cancel();
        }

        loader = new ContentLoader();
        loader.download(mProductID);
    }

    /**
     * The delayed reload and a load still running end with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no further bus events reach this fragment.
        EventBusAudio.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        if(loader != null) {
            loader.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The rows are rebuilt on each resume, so download state changed while paused shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        reload();
    }
}
