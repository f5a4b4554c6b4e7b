/*
 * Fragment that hosts a child stack showing the annotations screen inside the split window. How it
 * becomes ready depends on the split window. If the window is open when the view is created, the
 * first layout pass marks the holder ready and posts a HolderReadyEvent; if it is closed, the
 * first OpenSplitEvent does so instead. setup then pushes an AnnotationsSplitFragment that starts
 * on the overview route. OpenNoteInSplitEvent asks that fragment, when it is focused, to switch to
 * the edit route for a given annotation. tearDown empties the stack and clears isActive so setup
 * can run again.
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
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.annotations.AnnotationsSplitFragment;
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum;
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum;
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes;
import quabevio.melvovio.fragments.split.events.OpenNoteInSplitEvent;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.UidUtil;

import org.greenrobot.eventbus.Subscribe;

import unnamed.HolderReadyRunnable;

public class NotesHolder extends Fragment implements HolderInterface {

    View mRootView;
    protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
    HolderStackManager mStackManager;
    protected boolean isActive = false;
    protected boolean isReady = false;
    /**
     * Whether the split window was open at view creation; once it is true, OpenSplitEvent no
     * longer posts a ready event, so each view signals readiness from only one path.
     */
    private boolean state_on_open = false;

    /* ==============================
     *
     * Create, Tear Down & Destroy
     *
     * ==============================
     */

    public static NotesHolder newInstance() {
        final NotesHolder fragment = new NotesHolder();
        Bundle bundle = new Bundle();
        // Same container id that the stack manager and the pushed args use.
        bundle.putInt(FragmentTargetContainers.TargetKey, R.id.notes_holder_fragment_container);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // --- Init Stack Manager ---
        mStackManager = new HolderStackManager(R.id.notes_holder_fragment_container, 2, getChildFragmentManager());

        // Pairs with the unregister in onDestroy.
        UXEventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Read at every view creation, so a recreated view checks the window state again.
        state_on_open = SplitWindowControl.getInstance().isOpen();
        mRootView = (ViewGroup) inflater.inflate(R.layout.nux_fragment_notesholder, container, false);
        if (state_on_open) {
            // The self-removing listener makes readiness and the ready event happen once, after
            // the first layout of this view.
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    isReady = true;
                    UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(NotesHolder.this));
                }
            });
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        UXEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setup(SplitFragment.HolderReadyEvent e) {

        // The guards run in order: already active, event for another holder (a null event passes),
        // then not yet ready.
        if (isActive()) {
            return;
        }

        // --- Is it for this frag? ---
        if (e != null && e.getFragment() != this) {
            return;
        }

        // --- Is it ready to be built? ---
        if (!isReady) {
            // Retries through a HolderReadyRunnable after 100 ms instead of pushing now.
            new Handler().postDelayed(new HolderReadyRunnable(this, e, 22), 100);
            return;
        }


        final long uid = UidUtil.createUID();
        final Bundle args = new Bundle();
        args.putLong("UID", uid);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.notes_holder_fragment_container);
        args.putBoolean("rc", true);
        args.putString("fragment_source", this.getClass().getSimpleName());
        args.putBoolean("is_from_drawer", false);
        args.putInt("WindowID", 2);
        args.putInt("containing_window", ContainingWindowEnum.SPLIT_WINDOW.getId());
        // The StartingRoute, built by the overview screen's withArgs, tells the pushed fragment
        // which screen to open first; each setup also gets a fresh UID.
        args.putString("StartingRoute", AnnotationScreenRoutes.AnnotationOverviewScreen.INSTANCE.withArgs(-1L, -1L, 1L, 1L));

        // Because isActive is set here, any later ready event returns at the first guard until
        // tearDown clears it.
        isActive = true;
        mStackManager.push(
                AnnotationsSplitFragment.class,
                args,
                null);
    }

    @Override
    public void tearDown() {
        // The null check covers a tearDown that runs before onCreate has built the stack manager.
        if (mStackManager != null) {
            mStackManager.popAll();
        }

        isActive = false;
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
        // Covers the window-closed case, where onCreateView added no layout listener. The first
        // OpenSplitEvent marks the holder ready without waiting for a layout pass and posts the
        // ready event.
        if (!state_on_open) {
            state_on_open = true;
            isReady = true;
            UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(NotesHolder.this));
        }
    }

    /* ===============================
     *
     *         EVENT BUS
     *
     * ===============================
     */
    @Subscribe
    public void onEvent(OpenNoteInSplitEvent event) {
        // Acts only when the focused entry is an AnnotationsSplitFragment; with any other
        // fragment, or none, the event is dropped.
        final Fragment fragment = mStackManager.getFocused();
        if(fragment instanceof AnnotationsSplitFragment) {
            // The edit route carries the event's annotation id; the existing fragment switches to
            // it in place rather than the holder pushing a new entry.
            final String startingRoute = AnnotationScreenRoutes.AnnotationEditScreen.INSTANCE.withArgs(
                    event.getAnnotationId(),
                    1,
                    -1L,
                    -1L,
                    AnnotationCreationEnum.NO_CREATION,
                    1L
            );

            ((AnnotationsSplitFragment) fragment).openNotesInSplitWindowEvent(startingRoute);
        }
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

    /* ===============================
     *
     *         STATIC METHODS
     *
     * ===============================
     */

    public static void dispatchSetup(NotesHolder splitHolder, SplitFragment.HolderReadyEvent e) {
        // Static entry point so outside callers can run setup on a given holder.
        splitHolder.setup(e);
    }

}
