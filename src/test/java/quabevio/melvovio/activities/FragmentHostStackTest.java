/*
 * Drives the app's fragment-host activities in Robolectric. A plain caller activity launches each
 * host, and the host is then built from the intent that the launch recorded. The
 * OTFragmentActivity tests read the shared stack through getTopStack and numberElements. The popup
 * and dialog tests read the stacks of OTFragmentPopup and OTFragmentDialog and check which
 * window's view is visible. Further tests cover FragmentStackManager's windows in the main
 * activity, HolderStackManager, NavActivity, ManualSyncActivity and ScreenState's keyboard state.
 * The stacks are static, so setUp and several tests clear them first. The main looper is idled
 * wherever fragment transactions or delayed hiding must finish before the asserts.
 */
package quabevio.melvovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.library.LibrarySplitFragment;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.search.SearchCommandFragment;
import quabevio.melvovio.fragments.search.SearchCommandInfoFragment;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.search.SearchHistoryFragment;
import quabevio.melvovio.fragments.search.SearchOptionsFragment;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.keyboard.ScreenState;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

/**
 * The fragment-host activities: OTFragmentActivity keeps one shared stack of the fragments its
 * activities host (push launches the next host, pop and back take the top one off and close it);
 * OTFragmentPopup and OTFragmentDialog keep their own stacks and show only their top window;
 * NavActivity shows the navigation graph its caller hands it, and ManualSyncActivity its one
 * question.
 */
@RunWith(AndroidJUnit4.class)
public class FragmentHostStackTest {

    /**
     * A bare activity that the tests launch hosts from; a new one is made in setUp.
     */
    private Activity caller;

    @Before
    public void setUp() {
        // The host stack is static and outlives a single test, so it is emptied before each one.
        OTFragmentActivity.clearStacks(null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private OTFragmentActivity host(Class<?> fragmentClass, Bundle args) {
        // launch only records the start on the caller; start then builds the host from that
        // recorded intent.
        OTFragmentActivity.launch(caller, fragmentClass, args);
        return start(shadowOf(caller).getNextStartedActivity());
    }

    private static OTFragmentActivity start(Intent intent) {
        // setup runs create, start, post-create and resume, so the hosted fragment's view exists
        // when this returns.
        return Robolectric.buildActivity(OTFragmentActivity.class, intent).setup().get();
    }

    private static Bundle args(String key, String value, boolean popTree) {
        Bundle args = new Bundle();
        args.putString(key, value);
        // popTree marks a host for popToRoot: in the pop-to-root tests, the hosts given true close
        // and the root given false stays.
        args.putBoolean("popTree", popTree);
        return args;
    }

    @Test
    public void launchedHostShowsTheFragmentWithTheCallersArguments() {
        OTFragmentActivity host = host(SearchCommandFragment.class, args("current_search", "grace", false));

        // The fragment in the container must be the same object as the one on top of the shared
        // stack.
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
        assertTrue(shown instanceof SearchCommandFragment);
        assertSame(shown, OTFragmentActivity.getTopStack().getfragment());
        SearchView search = shown.requireView().findViewById(R.id.search_view);
        // The current_search argument reaches the fragment's search view as its query.
        assertEquals("grace", search.getQuery().toString());
    }

    @Test
    public void pushFromTheFragmentStartsTheNextHostAndBackPopsIt() {
        OTFragmentActivity first = host(SearchCommandFragment.class, args("current_search", "", false));
        RecyclerView commands = first.mFragment.requireView().findViewById(R.id.recycler_view);
        // A RecyclerView adds its rows only once it is measured and laid out, so without these
        // calls getChildAt(0) would return null.
        commands.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        commands.layout(0, 0, 480, 800);
        // the info button of the first command (AND)
        ((ViewGroup) commands.getChildAt(0)).getChildAt(1).performClick();

        // The info click pushes from the host, which starts the next host with the fragment class
        // name and the command as extras.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SearchCommandInfoFragment.class.getName(), next.getStringExtra("fragmentClassName"));
        assertEquals("AND", next.getStringExtra("command"));
        OTFragmentActivity second = start(next);
        // numberElements counts the shared stack, so the second host sees both entries.
        assertEquals(2, second.numberElements());
        assertSame(second.mFragment, OTFragmentActivity.getTopStack().getfragment());

        // Back on the second host pops its entry and finishes it, and the first host becomes the
        // top again.
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        assertEquals(1, first.numberElements());
        assertSame(first.mFragment, OTFragmentActivity.getTopStack().getfragment());
    }

    @Test
    public void popToRootClosesTheFlaggedHostsAndKeepsTheRoot() {
        OTFragmentActivity root = host(SearchCommandFragment.class, args("current_search", "", false));
        OTFragmentActivity middle = host(SearchCommandInfoFragment.class, args("command", "OR", true));
        OTFragmentActivity top = host(SearchCommandInfoFragment.class, args("command", "NOT", true));

        // popToRoot is called on the top host with that host's own fragment.
        top.popToRoot(top.mFragment);

        assertTrue(top.isFinishing());
        assertTrue(middle.isFinishing());
        assertFalse(root.isFinishing());
        assertEquals(1, root.numberElements());
        assertSame(root.mFragment, OTFragmentActivity.getTopStack().getfragment());
    }

    @Test
    public void audioTabletPopToRootRemovesTheFlaggedScreensAndKeepsTheRoot() {
        // OTAudioTabletActivity keeps its own static stack, which setUp does not clear, so it is
        // purged here.
        OTAudioTabletActivity.stack.purge();
        OTAudioTabletActivity.launch(caller, SearchCommandFragment.class, args("current_search", "", false));
        OTAudioTabletActivity tablet = Robolectric.buildActivity(OTAudioTabletActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        Fragment root = tablet.mFragment;
        // Unlike the multi-host tests, these pushes stay inside the one tablet activity and pass
        // ready-made fragment instances along with their arguments.
        Fragment top = new Fragment(R.layout.nux_dialog);
        tablet.push(Fragment.class, args("command", "OR", true), new Fragment(R.layout.nux_dialog));
        tablet.push(Fragment.class, args("command", "NOT", true), top);
        // Idling commits the fragment transactions of both pushes.
        shadowOf(Looper.getMainLooper()).idle();

        tablet.popToRoot(top);
        shadowOf(Looper.getMainLooper()).idle();

        // The pops happen inside the tablet, so it keeps running with only its root fragment in
        // the container.
        assertFalse(tablet.isFinishing());
        assertEquals(1, tablet.numberElements());
        assertSame(root, tablet.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container));
    }

    @Test
    public void searchBroughtForwardToAHostOfAnotherScreenOpensInItsOwnHost() {
        OTFragmentActivityWithOrentationChange.launch(caller, SearchCommandFragment.class, args("current_search", "", false));
        ActivityController<OTFragmentActivityWithOrentationChange> other = Robolectric.buildActivity(
                OTFragmentActivityWithOrentationChange.class, shadowOf(caller).getNextStartedActivity()).setup();
        // the search's reorder flag hands its intent to the host of the other screen
        OTFragmentActivityWithOrentationChange.launch(other.get(), SearchFragment.class, new Bundle());
        // newIntent hands the search launch to the host that is already running.
        other.newIntent(shadowOf(other.get()).getNextStartedActivity());

        Intent search = shadowOf(other.get()).getNextStartedActivity();
        assertNotNull(search);
        assertEquals(SearchFragment.class.getName(), search.getStringExtra("fragmentClassName"));
        // The intent that host starts must have the reorder flag cleared, so the search opens in a
        // new host of its own instead of bringing another one forward.
        assertEquals(0, search.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void readingPlansOpenInANavActivityOnTheGraphTheCallerNames() {
        Bundle args = new Bundle();
        // The graph is passed in the arguments, and NavActivity must inflate exactly that graph.
        args.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation);
        args.putString("source", "url");
        // The null is cast to View to choose the overload that takes a View.
        NrpUtil.INSTANCE.navToReadingPlans(caller, (View) null, args);

        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), intent.getComponent().getClassName());
        NavActivity nav = Robolectric.buildActivity(NavActivity.class, intent).setup().get();
        // Idling lets NavHostFragment set its graph and add the start destination.
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment navHost = (NavHostFragment) nav.getSupportFragmentManager().findFragmentById(R.id.root);
        assertEquals(R.id.readingPlanFeaturedFragment,
                navHost.getNavController().getCurrentDestination().getId());
        // The caller's arguments reach the start destination's fragment unchanged.
        assertEquals("url", navHost.getChildFragmentManager().getPrimaryNavigationFragment()
                .requireArguments().getString("source"));

        // back on the graph's first screen leaves the activity
        navHost.getChildFragmentManager().getPrimaryNavigationFragment().requireView()
                .findViewById(R.id.back).performClick();
        assertTrue(nav.isFinishing());
    }

    @Test
    public void navActivityWithoutAGraphCloses() {
        Intent intent = new Intent(caller, NavActivity.class);
        // With no graph extra, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(NavActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void manualSyncHostShowsTheQuestionAndCancelGoesToTheMainScreen() {
        ManualSyncActivity sync = Robolectric.buildActivity(ManualSyncActivity.class).setup().get();
        // The question fragment is found by its tag.
        Fragment question = sync.getSupportFragmentManager().findFragmentByTag("manual-sync");
        question.requireView().findViewById(R.id.cancel).performClick();

        Intent main = shadowOf(sync).getNextStartedActivity();
        // Cancel starts the main activity by explicit component.
        assertEquals(QuabeVioMainActivity.class.getName(), main.getComponent().getClassName());
    }

    private static View popupView(OTFragmentPopup popup) {
        // The first child of the content frame is the popup's root view, and its visibility shows
        // whether the popup is displayed.
        return ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
    }

    private OTFragmentPopup popup(Activity from, Class<?> fragmentClass, Bundle args) {
        OTFragmentPopup.launch(from, fragmentClass, args);
        return startedPopup(from);
    }

    private static OTFragmentPopup startedPopup(Activity from) {
        // Builds the popup from the latest start that the given activity recorded.
        OTFragmentPopup popup = Robolectric.buildActivity(OTFragmentPopup.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // the popup below a new one is hidden once the new one shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return popup;
    }

    /** Popups open over the main activity, which registers itself with ActivityManager. */
    private QuabeVioMainActivity main() {
        // The popup stack is static, so it is emptied before each main activity is made.
        OTFragmentPopup.clearStacks(null);
        // Only built, not set up, so its lifecycle callbacks do not run; the ActivityManager
        // constructor is given the activity here instead.
        QuabeVioMainActivity main = Robolectric.buildActivity(QuabeVioMainActivity.class).get();
        new ActivityManager(main);
        // the launcher reports the screen's visible frame on its first layout
        ScreenState.getInstance().layoutChange(new Rect(0, 0, 480, 800));
        return main;
    }

    @Test
    public void popupPushedOverAnotherHidesItAndBackShowsItAgain() {
        OTFragmentPopup first = popup(main(), SearchCommandFragment.class, args("current_search", "", false));
        // Pushing on a popup starts another popup activity, which startedPopup builds from the
        // start recorded on first.
        first.push(SearchCommandInfoFragment.class, args("command", "OR", false), first.mFragment);
        OTFragmentPopup second = startedPopup(first);
        // getStackSize counts both popups.
        assertEquals(2, OTFragmentPopup.getStackSize());
        // The covered popup's root view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, popupView(first).getVisibility());

        second.onBackPressed();
        assertTrue(second.isFinishing());
        // After back, the first popup is the current dialog again and its view is shown.
        assertSame(first, OTFragmentPopup.getCurrentDialog());
        assertEquals(View.VISIBLE, popupView(first).getVisibility());
    }

    @Test
    public void popupPopToRootKeepsTheRootPopupShown() {
        OTFragmentPopup root = popup(main(), SearchCommandFragment.class, args("current_search", "", false));
        // Each popup is launched from the one below it, so each start is recorded on that popup.
        OTFragmentPopup middle = popup(root, SearchCommandInfoFragment.class, args("command", "OR", true));
        OTFragmentPopup top = popup(middle, SearchCommandInfoFragment.class, args("command", "NOT", true));

        top.popToRoot(top.mFragment);

        assertTrue(top.isFinishing());
        assertTrue(middle.isFinishing());
        // Only the root entry is left on the popup stack.
        assertEquals(1, OTFragmentPopup.getStackSize());
        assertSame(root, OTFragmentPopup.getCurrentDialog());
        assertEquals(View.VISIBLE, popupView(root).getVisibility());
    }

    @Test
    public void dialogPopToRootKeepsTheRootDialogShown() {
        // main() clears only the popup stack, so the dialog stack is cleared here.
        OTFragmentDialog.clearStacks(null);
        QuabeVioMainActivity main = main();
        OTFragmentDialog.launch(main, SearchCommandFragment.class, args("current_search", "", false));
        OTFragmentDialog root = startedDialog(main);
        root.push(SearchCommandInfoFragment.class, args("command", "OR", true), root.mFragment);
        OTFragmentDialog middle = startedDialog(root);
        middle.push(SearchCommandInfoFragment.class, args("command", "NOT", true), middle.mFragment);
        OTFragmentDialog top = startedDialog(middle);
        // Two levels up, the root dialog's view is already hidden.
        assertEquals(View.INVISIBLE, ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0).getVisibility());

        top.popToRoot(top.mFragment);

        assertTrue(top.isFinishing());
        assertTrue(middle.isFinishing());
        assertEquals(1, OTFragmentDialog.getStackSize());
        assertSame(root, OTFragmentDialog.getCurrentDialog());
        assertEquals(View.VISIBLE, ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0).getVisibility());
    }

    private static OTFragmentDialog startedDialog(Activity from) {
        // Builds the dialog from the latest start that the given activity recorded.
        OTFragmentDialog dialog = Robolectric.buildActivity(OTFragmentDialog.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // the dialog below a new one is hidden once the new one shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return dialog;
    }

    private static Bundle window(int id) {
        Bundle args = new Bundle();
        // WindowID selects the window that a pushed screen goes into.
        args.putInt("WindowID", id);
        return args;
    }

    @Test
    public void windowPushShowsTheScreenOnceAndBackReturnsToThePreviousOne() {
        OTFragmentPopup.clearStacks(null);
        // The main activity is set up here because the pushed screens must land in its window
        // container.
        QuabeVioMainActivity main = Robolectric.buildActivity(QuabeVioMainActivity.class).setup().get();
        // as the main activity makes it, the engine of window 1 is that window's base
        Fragment engine = WebTextEngineFragment.newInstance(1);
        // Its pushes land in this main activity's fragment manager, as the next asserts check.
        FragmentStackManager windows = FragmentStackManager.Instance();

        windows.push(SearchOptionsFragment.class, window(1), null);
        shadowOf(Looper.getMainLooper()).idle();
        // peekTop(1) returns the top screen of window 1.
        Fragment options = windows.peekTop(1);
        assertTrue(options instanceof SearchOptionsFragment);
        assertSame(options, main.getSupportFragmentManager().findFragmentById(R.id.main_window_fragment_container));
        windows.push(SearchHistoryFragment.class, window(1), null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment history = windows.peekTop(1);
        assertTrue(history instanceof SearchHistoryFragment);
        assertTrue(history.isVisible());

        // the same class again is not added twice: the one in the window comes back on top
        windows.push(SearchOptionsFragment.class, window(1), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(options, windows.peekTop(1));
        // Counting across all of the activity's fragments shows that no second
        // SearchOptionsFragment was added.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchOptionsFragment).count());
        assertTrue(options.isVisible());
        assertTrue(history.isHidden());

        // a screen that was hidden below comes back shown
        windows.push(SearchHistoryFragment.class, window(1), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(history, windows.peekTop(1));
        assertTrue(history.isVisible());
        assertTrue(options.isHidden());

        // back closes the top screen and shows the one below, then the window's engine
        assertTrue(windows.onBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(history.isAdded());
        assertSame(options, windows.peekTop(1));
        assertTrue(options.isVisible());
        // The second back pops the options screen, which leaves the engine as window 1's top.
        assertTrue(windows.onBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(options.isAdded());
        assertSame(engine, windows.peekTop(1));
        // With only the engine left, back is not handled and returns false.
        assertFalse(windows.onBackPressed());
    }

    @Test
    public void screenInTheSplitWindowClosesOnBack() {
        Robolectric.buildActivity(QuabeVioMainActivity.class).setup();
        FragmentStackManager windows = FragmentStackManager.Instance();
        // WindowID 2 places the screen in the split window.
        windows.push(SearchHistoryFragment.class, window(2), null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment history = windows.peekTop(2);
        assertTrue(history instanceof SearchHistoryFragment);

        // Back also handles a screen that is in the split window.
        assertTrue(windows.onBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(history.isAdded());
    }

    @Test
    public void screenPushedInTheParallelHolderOverItsLibraryOpens() {
        OTFragmentPopup.clearStacks(null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // The manager is built over a plain FragmentActivity's fragment manager and the parallel
        // container's id.
        HolderStackManager parallel = new HolderStackManager(R.id.parrellel_holder_fragment_container, 1,
                activity.getSupportFragmentManager());
        parallel.push(LibrarySplitFragment.class, window(2), null);
        // The second push, made over the library screen, must become the focused screen.
        parallel.push(SearchHistoryFragment.class, window(2), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(parallel.getFocused() instanceof SearchHistoryFragment);
    }

    @Test
    public void keyboardStaysShownWhenTheWindowLaysOutAgain() {
        ScreenState screen = ScreenState.getInstance();
        // The first frame sets the full height, so the shorter frame that follows counts as the
        // keyboard opening.
        screen.layoutChange(new Rect(0, 0, 480, 800));
        // the keyboard opens, then the window lays out again at the same height
        screen.layoutChange(new Rect(0, 0, 480, 500));
        screen.layoutChange(new Rect(0, 0, 480, 500));
        // A repeated frame at the same height must not turn the state back to hidden.
        assertEquals(KeyBoardStateChangeEvent.KEYBOARD_VISABLE, screen.getState());
    }
}
