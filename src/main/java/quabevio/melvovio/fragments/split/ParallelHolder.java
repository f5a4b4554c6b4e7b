/*
 * Fragment that hosts a child stack in the split window: a WebTextEngineFragment with an optional
 * LibrarySplitFragment on top. When the split window is open at view creation, the first layout
 * pass pushes the text engine fragment, marks the holder ready and posts a HolderReadyEvent;
 * otherwise the first OpenSplitEvent does the same. setup then uses shared preferences to decide
 * whether to push the library on top. It does so on the first run, or when the stack size saved at
 * the last onPause was above 1. A CloseLibraryEvent pops entries while the stack manager reports
 * the library as visible.
 */
package quabevio.melvovio.fragments.split;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.library.LibrarySplitFragment;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UidUtil;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.HolderReadyRunnable;

public class ParallelHolder extends Fragment implements HolderInterface {

    View mRootView;
    protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
    HolderStackManager mStackManager;
    protected boolean isActive = false;
    protected boolean isReady = false;
    private boolean state_on_open = false;
    /**
     * The preference keys are static, so every ParallelHolder instance reads and writes the same
     * saved stack size and first-run flag.
     */
    private static final String PARRALLEL_STACK_STATE = "PARRALLEL_STACK_STATE";
    private static final String PARRALLEL_FIRST_RUN = "PARRALLEL_FIRST_RUN";

    /* ==============================
     *
     * Create, Tear Down & Destroy
     *
     * ==============================
     */

    public static ParallelHolder newInstance() {
        final ParallelHolder fragment = new ParallelHolder();
        Bundle bundle = new Bundle();
        bundle.putInt(FragmentTargetContainers.TargetKey, R.id.parrellel_holder_fragment_container);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXEventBus.getDefault().register(this);
        // Also registered on the library event bus; both registrations are undone in onDestroy.
        EventBusLibrary.getDefault().register(this);
        mStackManager = new HolderStackManager(R.id.parrellel_holder_fragment_container, 1, getChildFragmentManager());
    }


    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both branches inflate the same layout; only the open-window branch waits for layout to
        // initialise and signal readiness.
        state_on_open = SplitWindowControl.getInstance().isOpen();
        if (!state_on_open) {
            mRootView = inflater.inflate(R.layout.nux_fragment_parrellelholder, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.nux_fragment_parrellelholder, container, false);
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // init runs before isReady is set and the ready event posted, so the text
                    // engine fragment is already on the stack when setup may push the library
                    // above it.
                    ParallelHolder.dispatchInit(ParallelHolder.this);
                    isReady = true;
                    UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(ParallelHolder.this));
                }
            });
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        UXEventBus.getDefault().unregister(this);
        EventBusLibrary.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the stack size at every pause for the next setup to read. For example, text engine
        // plus library gives 2, so the library is pushed again next time; after the library is
        // closed, the saved 1 skips it.
        setStackState(mStackManager.numberElements());
    }

    @Override
    public void setup(SplitFragment.HolderReadyEvent e) {

        if (isActive()) {
            return;
        }

        // --- Is it for this frag? ---
        if (e != null && e.getFragment() != this) {
            return;
        }

        // --- Is it ready to be built? ---
        if (!isReady) {
            new Handler().postDelayed(new HolderReadyRunnable(this, e, 23), 100);
            return;
        }

        final long uid = UidUtil.createUID();
        final Bundle args = new Bundle();
        args.putLong("UID", uid);
        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.parrellel_holder_fragment_container);


        // isFirstRun defaults to true and getStackState to 0 when nothing is stored, so the very
        // first setup pushes the library. The flag is then cleared, leaving only the saved stack
        // size to decide later runs.
        if (isFirstRun() || getStackState() > 1) {
            mStackManager.push(
                    LibrarySplitFragment.class,
                    args,
                    null);

            isFirstRun(false);
        }

        // isActive is set whether or not the library was pushed, so later ready events return at
        // the first guard.
        isActive = true;
    }


    /**
     * Carries no data; its arrival alone triggers onEvent(CloseLibraryEvent).
     */
    public static class CloseLibraryEvent {

    }

    /**
     * Leaves the stack and isActive unchanged.
     */
    @Override
    public void tearDown() {

    }


    /* ==============================
     *
     * Logic & Event Handling
     *
     * ==============================
     */

    // --- On Split Open Event ---
    @Subscribe
    public void onEvent(OpenSplitEvent event) {
        // Window-closed case: the first OpenSplitEvent pushes the text engine fragment and signals
        // readiness without waiting for a layout pass; setting state_on_open keeps this from
        // repeating.
        if (!state_on_open) {
            state_on_open = true;
            init();
            isReady = true;
            UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(ParallelHolder.this));
        }
    }

    @Subscribe
    public void onEvent(CloseLibraryEvent event) {

        // The size check runs once; after that the loop keeps popping for as long as
        // isLibraryVisable returns true.
        if(mStackManager.numberElements() > 1) {
            while(mStackManager.isLibraryVisable()) {
                mStackManager.pop();
            }
        }
    }

    /* ===============================
     *
     *         STATIC METHODS
     *
     * ===============================
     */

    public static void isFirstRun(boolean isFirstRun) {
        // Writes go to the main activity's default SharedPreferences; apply saves asynchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PARRALLEL_FIRST_RUN, isFirstRun);
        editor.apply();
    }

    public static boolean isFirstRun() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        // Returns true until isFirstRun(false) has been written.
        return prefs.getBoolean(PARRALLEL_FIRST_RUN, true);
    }


    public static void dispatchSetup(ParallelHolder splitHolder, SplitFragment.HolderReadyEvent e) {
        splitHolder.setup(e);
    }

    /**
     * Static access to the private init, used from the layout listener.
     */
    public static void dispatchInit(ParallelHolder parallelHolder) {
        parallelHolder.init();
    }



    public static void setStackState(long stackSize) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PARRALLEL_STACK_STATE, stackSize);
        editor.apply();
    }

    public static long getStackState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        // Returns 0 when no size has been saved, which never passes the greater-than-1 check in
        // setup.
        return prefs.getLong(PARRALLEL_STACK_STATE, 0);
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
    public HolderStackManager getStackManager() {
        return mStackManager;
    }

    /* ================================
     *
     * Private Methods
     *
     * ================================
     */

    private void init() {
        // Pushes the text engine fragment with a fresh UID into this holder's container; it runs
        // before the ready event is posted, so a library pushed by setup lands above it.
        final long uid = UidUtil.createUID();
        final Bundle args = new Bundle();
        args.putLong("UID", uid);
        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.parrellel_holder_fragment_container);

        mStackManager.push(
                WebTextEngineFragment.class,
                args,
                null
        );
    }
}
