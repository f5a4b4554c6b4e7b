/*
 * Fragment that hosts a child fragment stack and fills it depending on whether the entity data is
 * already downloaded. After its first layout pass it marks itself ready and posts a
 * HolderReadyEvent. setup then asks FirstRunUtil to check downloads. The result either pushes a
 * needs-download fragment or a RelatedContentFragment for the query held in the shared
 * LookupDataObject singleton. A LookupEvent replaces the top of the stack with a fragment for a
 * new query, and a ProductDownloadFinished notification through the bridge replaces the top with
 * the lookup view once the matching product finishes. isActive becomes true only when a lookup
 * fragment is pushed, and tearDown clears it.
 */
package quabevio.melvovio.fragments.split;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.LookupEvent;
import quabevio.melvovio.UXControl.events.SplitTabSelectedEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.lookup.LookupListFragment;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.split.util.LookupDataObject;
import quabevio.melvovio.fragments.study.RelatedContentFragment;
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.relatedcontent.EntityDbDownloadCallback;
import quabevio.melvovio.relatedcontent.NeedsDownloadFragment;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UidUtil;

import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.ComparableObject;
import unnamed.DebugLogger;
import unnamed.HolderReadyRunnable;
import unnamed.BookProduct;

public class LookUpHolder extends Fragment implements HolderInterface, OTBridgeableObject {

    View mRootView;
    HolderStackManager mStackManager;
    /**
     * True once a RelatedContentFragment has been pushed; showLookupFragment(e) returns early
     * while it is set, so tearDown must clear it before another setup can push a lookup fragment.
     */
    protected boolean isActive = false;
    /**
     * Set only in the first global-layout callback; until then showLookupFragment(e) schedules a
     * retry instead of pushing.
     */
    protected boolean isReady = false;
    /**
     * Created in onCreateView and nulled in onDestroy, so getCoreBridge returns null before the
     * view exists and after destruction.
     */
    private OTBridgeObject mBridge;


    /* ==============================
     *
     * Create, Tear Down & Destroy
     *
     * ==============================
     */

    public static LookUpHolder newInstance() {

        final LookUpHolder fragment = new LookUpHolder();
        Bundle bundle = new Bundle();
        // The container id stored under TargetKey is the same one the stack manager and every
        // pushed fragment use.
        bundle.putInt(FragmentTargetContainers.TargetKey, R.id.lookup_holder_fragment_container);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // --- Init Stack Manager ---
        mStackManager = new HolderStackManager(R.id.lookup_holder_fragment_container, 3, getChildFragmentManager());
        // Pairs with the unregister in onDestroy, so the @Subscribe handlers stay live for the
        // whole fragment lifetime, including while no view exists.
        UXEventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // --- Create View ---
        mRootView = (ViewGroup) inflater.inflate(R.layout.nux_fragment_lookupholder, container, false);

        // The listener removes itself on its first call, so readiness is flagged and the ready
        // event posted once per created view, and only after the container has been laid out.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                isReady = true;
                UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(LookUpHolder.this));
            }
        });

        // The bridge routes ProductDownloadFinished notifications to HandleNotification; the same
        // name is unregistered in onDestroy.
        mBridge = new OTBridgeObject(this);
        mBridge.RegisterForNotification("ProductDownloadFinished");

        return mRootView;
    }

    @Override
    public void onDestroy() {
        UXEventBus.getDefault().unregister(this);
        // mBridge is still null if onCreateView never ran, so the guard avoids dereferencing it.
        if (mBridge != null) {
            mBridge.UnregisterForNotification("ProductDownloadFinished");
        }
        mBridge = null;
        super.onDestroy();
    }

    @Override
    public void setup(SplitFragment.HolderReadyEvent e) {
        // Every outcome except onAlreadyDownloaded shows the needs-download fragment; only the
        // already-downloaded path can reach the lookup fragment.
        FirstRunUtil.Companion.checkDownloads(new EntityDbDownloadCallback() {
            @Override
            public void onDownloading() {
                dispatchShowNeedsDownload(LookUpHolder.this);
            }

            @Override
            public void onAlreadyDownloaded() {
                dispatchShowLookup(LookUpHolder.this, e);
            }

            @Override
            public void onNoConnection() {
                dispatchShowNeedsDownload(LookUpHolder.this);
            }

            @Override
            public void onDataConnection(@NotNull List<Long> products) {
                dispatchShowNeedsDownload(LookUpHolder.this);
                // The dialog's result callback does nothing, so a later switch to the lookup view
                // can only come through HandleNotification.
                DownloadEntityDBDialog.Companion.showDataDownloadDialog(requireContext(), products, result -> {
                    return Unit.INSTANCE;
                });
            }
        }, false);
    }

    /**
     * These static dispatchers let the anonymous callbacks and outside callers reach instance
     * methods through an explicitly passed holder.
     */
    public static void dispatchSetup(LookUpHolder holder, SplitFragment.HolderReadyEvent e) {
        holder.setup(e);
    }

    public static void dispatchShowLookup(LookUpHolder holder, SplitFragment.HolderReadyEvent e) {
        holder.showLookupFragment(e);
    }

    public static void dispatchShowNeedsDownload(LookUpHolder holder) {
        holder.showNeedsDownloadFragment();
    }

    @Override
    public void tearDown() {
        // popAll empties the child stack; clearing isActive afterwards lets a later setup push a
        // lookup fragment again.
        mStackManager.popAll();

        isActive = false;
    }

    /* ==============================
     *
     * Logic & Event Handling
     *
     * ==============================
     */

    // --- NUX Tab Item Selected ---
    @Subscribe
    public void onEvent(SplitTabSelectedEvent event) {
        // Only tab position 3 is handled; every other tab selection is ignored.
        if (event.getPosition() != 3) { return; }

        LookupDataObject lookDO = LookupDataObject.getInstance();

        // --- Don't reload current query ---
        if (lookDO.getData() != null) { return; }

        // Only the already-downloaded outcome acts here; downloading and no-connection do nothing,
        // and data connection only shows the download dialog.
        FirstRunUtil.Companion.checkDownloads(new EntityDbDownloadCallback() {
            @Override
            public void onDownloading() {
                // Nothing...
            }

            @Override
            public void onAlreadyDownloaded() {
                // Initial selections launch nothing. Otherwise LookupListFragment opens as a full
                // activity in the activity container on phones and as a popup elsewhere. In the
                // popup case the args bundle stays empty.
                if ( !event.isInit() ) {
                    final Bundle args = new Bundle();
                    if (UIUtils.isPhone() ) {
                        args.putInt("WindowID", 4);
                        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
                        OTFragmentActivity.launch(
                                getActivity(),
                                LookupListFragment.class,
                                args
                        );
                    } else {
                        OTFragmentPopup.launch(
                                getActivity(),
                                LookupListFragment.class,
                                args,
                                true
                        );
                    }
                }
            }

            @Override
            public void onNoConnection() {
                // Nothing to do...
            }

            @Override
            public void onDataConnection(@NotNull List<Long> products) {
                DownloadEntityDBDialog.Companion.showDataDownloadDialog(requireContext(), products, result -> {
                    return Unit.INSTANCE;
                });
            }
        }, false);

    }

    @Subscribe
    public void onEvent(LookupEvent event) {
        DebugLogger.getInstance().log(" ------------------------------- >> " + event);

        String query = event.getLookup();

        // --- Assign Query to Data Object ---
        LookupDataObject lookDO = LookupDataObject.getInstance();
        // The query is stored before the stack changes so showLookupFragment can read it; once it
        // is set, the tab handler stops launching the list.
        lookDO.setData(query);

        // Popping and then pushing replaces the current top with a fragment for the new query. An
        // IllegalStateException from either call is swallowed, so the stored query can be ahead of
        // what is shown.
        try {
            mStackManager.pop();
            pushLookupFragmentWithTopic(query);
        } catch ( IllegalStateException iae ) {
            // Ignored
        }
    }

    @Override
    public void HandleNotification(ComparableObject prod, String propName, ComparableObject notificationValue)
    {
        // Only ProductDownloadFinished with a BookProduct whose primaryProductId is 17530 acts;
        // that case pops the top entry and pushes the lookup fragment for the stored query.
        if ( !"ProductDownloadFinished".equals(propName) ) { return; }

        if ( notificationValue instanceof BookProduct) {
            if (((BookProduct) notificationValue).primaryProductId == 17530L) {
                mStackManager.pop();
                showLookupFragment();
            }
        }
    }

    private void showLookupFragment() {
        // Reads the query from the singleton rather than from an event, so it shows whatever
        // LookupEvent stored last; the value is null if nothing was stored.
        final String query = LookupDataObject.getInstance().getData();
        pushLookupFragmentWithTopic(query);
    }

    private void showLookupFragment(SplitFragment.HolderReadyEvent e) {
        // The guards run in order: already active, event addressed to another holder (a null event
        // passes), then not yet laid out.
        if ( isActive() ) { return; }

        // --- Is it for this frag? ---
        if ( e != null && e.getFragment() != this ) { return; }

        // --- Is it ready to be built? ---
        if ( !isReady ) {
            // Schedules a HolderReadyRunnable with this holder and event after 100 ms and returns
            // without pushing anything on this call.
            new Handler().postDelayed(new HolderReadyRunnable(this, e, 21), 100);
            return;
        }

        showLookupFragment();

    }

    /* =================================
     *
     * Public Methods - Useful To Have
     *
     * =================================
     */

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public OTBridgeObject getCoreBridge() {
        return mBridge;
    }

    @Override
    public HolderStackManager getStackManager() {
        return mStackManager;
    }

    /* ==============================
     *
     * Methods
     *
     * ==============================
     */

    private void pushLookupFragmentWithTopic(String query) {

        // Each push gets a freshly created UID plus this holder's container id, so the fragment
        // lands in the holder's own container.
        final long uid = UidUtil.createUID();
        final Bundle args = new Bundle();
        args.putLong("UID", uid);
        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.lookup_holder_fragment_container);
        args.putString("TOPIC", query);
        args.putBoolean("rc", true);

        // isActive is set only on this path; showNeedsDownloadFragment leaves it false, so a later
        // setup can still reach the lookup fragment.
        isActive = true;
        mStackManager.push(
                RelatedContentFragment.class,
                args,
                this);
    }

    /**
     * Carries only the window and container ids, with no UID or topic, and leaves isActive
     * untouched.
     */
    private void showNeedsDownloadFragment () {
        final Bundle args = new Bundle();

        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.lookup_holder_fragment_container);

        mStackManager.push(
                NeedsDownloadFragment.class,
                args,
                this);
    }


}
