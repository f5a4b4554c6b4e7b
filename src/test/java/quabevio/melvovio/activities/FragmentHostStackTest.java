package quabevio.melvovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.search.SearchCommandFragment;
import quabevio.melvovio.fragments.search.SearchCommandInfoFragment;

/**
 * The fragment-host activities: OTFragmentActivity keeps one shared stack of the fragments its
 * activities host (push launches the next host, pop and back take the top one off and close it),
 * NavActivity shows the navigation graph its caller hands it, and ManualSyncActivity its one question.
 */
@RunWith(AndroidJUnit4.class)
public class FragmentHostStackTest {

    private Activity caller;

    @Before
    public void setUp() {
        OTFragmentActivity.clearStacks(null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private OTFragmentActivity host(Class<?> fragmentClass, Bundle args) {
        OTFragmentActivity.launch(caller, fragmentClass, args);
        return start(shadowOf(caller).getNextStartedActivity());
    }

    private static OTFragmentActivity start(Intent intent) {
        return Robolectric.buildActivity(OTFragmentActivity.class, intent).setup().get();
    }

    private static Bundle args(String key, String value, boolean popTree) {
        Bundle args = new Bundle();
        args.putString(key, value);
        args.putBoolean("popTree", popTree);
        return args;
    }

    @Test
    public void launchedHostShowsTheFragmentWithTheCallersArguments() {
        OTFragmentActivity host = host(SearchCommandFragment.class, args("current_search", "grace", false));

        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
        assertTrue(shown instanceof SearchCommandFragment);
        assertSame(shown, OTFragmentActivity.getTopStack().getfragment());
        SearchView search = shown.requireView().findViewById(R.id.search_view);
        assertEquals("grace", search.getQuery().toString());
    }

    @Test
    public void pushFromTheFragmentStartsTheNextHostAndBackPopsIt() {
        OTFragmentActivity first = host(SearchCommandFragment.class, args("current_search", "", false));
        RecyclerView commands = first.mFragment.requireView().findViewById(R.id.recycler_view);
        commands.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        commands.layout(0, 0, 480, 800);
        // the info button of the first command (AND)
        ((ViewGroup) commands.getChildAt(0)).getChildAt(1).performClick();

        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SearchCommandInfoFragment.class.getName(), next.getStringExtra("fragmentClassName"));
        assertEquals("AND", next.getStringExtra("command"));
        OTFragmentActivity second = start(next);
        assertEquals(2, second.numberElements());
        assertSame(second.mFragment, OTFragmentActivity.getTopStack().getfragment());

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

        top.popToRoot(top.mFragment);

        assertTrue(top.isFinishing());
        assertTrue(middle.isFinishing());
        assertFalse(root.isFinishing());
        assertEquals(1, root.numberElements());
        assertSame(root.mFragment, OTFragmentActivity.getTopStack().getfragment());
    }

    @Test
    public void readingPlansOpenInANavActivityOnTheGraphTheCallerNames() {
        Bundle args = new Bundle();
        args.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation);
        args.putString("source", "url");
        NrpUtil.INSTANCE.navToReadingPlans(caller, (View) null, args);

        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), intent.getComponent().getClassName());
        NavActivity nav = Robolectric.buildActivity(NavActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment navHost = (NavHostFragment) nav.getSupportFragmentManager().findFragmentById(R.id.root);
        assertEquals(R.id.readingPlanFeaturedFragment,
                navHost.getNavController().getCurrentDestination().getId());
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
        assertTrue(Robolectric.buildActivity(NavActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void manualSyncHostShowsTheQuestionAndCancelGoesToTheMainScreen() {
        ManualSyncActivity sync = Robolectric.buildActivity(ManualSyncActivity.class).setup().get();
        Fragment question = sync.getSupportFragmentManager().findFragmentByTag("manual-sync");
        question.requireView().findViewById(R.id.cancel).performClick();

        Intent main = shadowOf(sync).getNextStartedActivity();
        assertEquals(QuabeVioMainActivity.class.getName(), main.getComponent().getClassName());
    }
}
