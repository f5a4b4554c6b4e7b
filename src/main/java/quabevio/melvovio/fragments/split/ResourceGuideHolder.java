/*
 * Hosts the first split-window tab, showing either a related-content page or a download
 * placeholder inside its own child-fragment stack. onCreateView waits for the first layout pass,
 * then posts a HolderReadyEvent that SplitFragment routes back into setup. setup asks
 * FirstRunUtil.checkDownloads which case applies, and the callback pushes the matching child
 * fragment. A ProductDownloadFinished notification arriving through the core bridge swaps the
 * placeholder for the related-content page. tearDown empties the stack and clears isActive so a
 * later setup can rebuild it.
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
import quabevio.melvovio.UXControl.events.SplitTabSelectedEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.study.RelatedContentFragment;
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.relatedcontent.EntityDbDownloadCallback;
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback;
import quabevio.melvovio.relatedcontent.NeedsDownloadFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;
import quabevio.melvovio.util.UidUtil;

import core.otRelatedContent.entity.RCEntityDatabase;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.ComparableObject;
import unnamed.BookProduct;

/**
 * SplitFragment drives this holder through HolderInterface: it calls setup when its tab is
 * current, tearDown on low memory, and getStackManager for back presses.
 */
public class ResourceGuideHolder extends androidx.fragment.app.Fragment implements HolderInterface, OTBridgeableObject {

    /**
     * Set true when a RelatedContentFragment is pushed and false in tearDown; the event-driven
     * show path returns early while it is true, so repeated ready or tab events don't stack
     * duplicates.
     */
    protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
    protected boolean isActive = false;
    /**
     * Stays false until the first global layout pass, since child fragments are placed into a
     * container inside that layout.
     */
    protected boolean isReady = false;
    HolderStackManager mStackManager;
    View mRootView;
    private OTBridgeObject mBridge;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists; it manages children of this fragment's child fragment
        // manager in the container that onCreateView inflates.
        mStackManager = new HolderStackManager(R.id.resourceguide_holder_fragment_container, 0, getChildFragmentManager());
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.nux_fragment_resourceguideholder, container, false);
        // The listener removes itself on its first call, so each created view posts exactly one
        // ready event.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                isReady = true;
                // The event carries this holder so showResourceGuideFragment can ignore ready
                // events posted by other holders.
                UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(ResourceGuideHolder.this));
            }
        });

        // Registers for the download-finished notification, which arrives in HandleNotification
        // and is released in onDestroy.
        mBridge = new OTBridgeObject(this);
        mBridge.RegisterForNotification("ProductDownloadFinished");


        // Subscribes for SplitTabSelectedEvent; unregistered in onDestroy.
        UXEventBus.getDefault().register(this);
        return mRootView;
    }

    @Override
    public void setup(SplitFragment.HolderReadyEvent event) {
        // Only the already-downloaded case shows related content; each other outcome shows the
        // needs-download placeholder.
        EntityDbDownloadCallback callback = new EntityDbDownloadCallback() {
            @Override
            public void onAlreadyDownloaded() {                                             // got it start biz
                showResourceGuideFragment(event);
            }

            @Override
            public void onDownloading() {                                                   // downloading NDE
                showNeedsDownloadFragment();
            }

            @Override
            public void onNoConnection() {                                                  // no network get dat
                showNeedsDownloadFragment();
            }

            @Override                                                                       // alert user and download
            public void onDataConnection(@NotNull List<Long> ids) {
                showNeedsDownloadFragment();
                // The dialog is offered only while FirstRunUtil reports it has not been shown; its
                // result lambda must return Unit for the Kotlin callback, and the result is
                // discarded.
                if (!FirstRunUtil.Companion.getAlreadyShowedDataDownloadDialog()) {
                    DownloadEntityDBDialog.Companion.showDataDownloadDialog(ActivityManager.Instance().GetAsQuabeVioMainActivity(), ids , p -> ignoreDownloadResult(p));
                }
            }

            private Unit ignoreDownloadResult(Boolean p) {
                return Unit.INSTANCE;
            }
        };

        FirstRunUtil.Companion.checkDownloads(callback, false);
    }

    private void showResourceGuideFragment(SplitFragment.HolderReadyEvent event) {
        if (isActive()) {
            return;
        }
        // A null event (tab-selection path) or this holder's own event proceeds; another holder's
        // ready event does nothing.
        if (event == null || event.getFragment() == this) {
            if (!isReady) {
                // layout not finished yet, retry the setup a bit later
                Handler handler = new Handler();
                // Reruns the whole setup, including the download check, 100 ms later on the
                // calling thread's looper, repeating until the layout pass has set isReady.
                handler.postDelayed(() -> showResourceGuideFromEvent(event), 100);
            } else {
                showResourceGuideFragment();
            }
        }
    }

    public void showResourceGuideFragment() {
        // if we got here the product is installed, so remove the Need Download fragment.
        removeNeedsDownloadFragment();

        // Every push gets a fresh UID; WindowID 2 and the target key tell the pushed fragment
        // which window and container it belongs to.
        long uid = UidUtil.createUID();
        Bundle args = new Bundle();
        args.putLong("UID", uid);
        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.resourceguide_holder_fragment_container);
        args.putBoolean("rc", true);

        // Set before pushing so a re-entrant event-driven call returns at the isActive check.
        isActive = true;
        mStackManager.push(RelatedContentFragment.class, args, this);
        Fragment frag = mStackManager.getFocused();
        // After the push the focused fragment is normally the new page; reloadIfNeeded refreshes
        // it.
        if (frag instanceof RelatedContentFragment) {
            ((RelatedContentFragment) frag).reloadIfNeeded();

        }
    }

    @Override
    public void HandleNotification(ComparableObject sender, String Notification, ComparableObject Arg) {
        // getActivity is needed to reach the UI thread, so notifications arriving while detached
        // are dropped.
        if (!isAdded() || isDetached() || this.getActivity() == null) {
            return;
        }
        this.getActivity().runOnUiThread(() -> handleNotificationOnUi(Arg, Notification));
    }

    private void handleNotificationOnUi(ComparableObject arg, String notification) {
        if (!(arg instanceof BookProduct)) {
            return;
        }

        // Pops the top entry (the placeholder) and shows related content when either the product
        // id matches or an installed entity database file is present; other products and
        // notifications are ignored.
        if ("ProductDownloadFinished".equals(notification)) {
            if (((BookProduct) arg).primaryProductId == 17530L ||
                    RCEntityDatabase.GetInstalledFile() != null) {
                mStackManager.pop();
                showResourceGuideFragment();
            }
        }
    }

    private void showResourceGuideFromEvent(SplitFragment.HolderReadyEvent evt) {
        setup(evt);
    }


    @Override
    public void tearDown() {
        // Null before onCreate; clearing isActive afterwards lets the next setup push again.
        if (mStackManager != null) {
            mStackManager.popAll();
        }
        isActive = false;
    }


    public static ResourceGuideHolder newInstance() {
        ResourceGuideHolder fragment = new ResourceGuideHolder();
        Bundle args = new Bundle();

        args.putInt(FragmentTargetContainers.TargetKey,
                R.id.resourceguide_holder_fragment_container);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public HolderStackManager getStackManager() {
        return mStackManager;
    }

    @Override
    public OTBridgeObject getCoreBridge() {
        return mBridge;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    private void removeNeedsDownloadFragment(){
        // Removes the placeholder only when it is the sole stack entry; a deeper stack is left as
        // is.
        if(mStackManager != null && mStackManager.numberElements() == 1){
            Fragment peek = mStackManager.peek(0);
            if(peek instanceof NeedsDownloadFragment){
                mStackManager.pop(peek);
            }
        }
    }

    private void showNeedsDownloadFragment() {
        // Empties the stack so the placeholder becomes its only entry, matching the single-entry
        // case removeNeedsDownloadFragment looks for.
        if( mStackManager.numberElements() > 0){
            mStackManager.popAll();
        }
        Bundle args = new Bundle();
        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey,
                R.id.resourceguide_holder_fragment_container);
        mStackManager.push(NeedsDownloadFragment.class, args, this);
    }

    @Override
    public void onDestroy() {
        // mBridge is non-null only if onCreateView ran, which is also when the event-bus
        // registration happened, so both are undone together.
        if (mBridge != null) {
            UXEventBus.getDefault().unregister(this);
            mBridge.UnregisterForNotification("ProductDownloadFinished");
        }
        mBridge = null;
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(SplitTabSelectedEvent event) {
        // Position 0 is this holder's tab in SplitPagerAdapter; selections of other tabs are
        // ignored.
        if (event.getPosition() != 0) {
            return;
        }
        // Rechecks downloads with a callback that holds the context weakly, then refreshes the
        // related-content page if it is focused.
        FirstRunUtil.Companion.checkDownloads(new FirstRunEntityDbCallback(new WeakReference<>(getContext())), false);
        Fragment frag = mStackManager.getFocused();
        if (frag instanceof RelatedContentFragment) {
            ((RelatedContentFragment) frag).reloadIfNeeded();
        }
    }
}
