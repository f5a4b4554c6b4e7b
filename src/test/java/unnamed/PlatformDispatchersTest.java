package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.SparseArray;
import android.view.View;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import quabevio.melvovio.store.adapters.StoreListAdapter;

/** The app's cases of the shared listener classes, built with the case numbers the screens pass. */
@RunWith(AndroidJUnit4.class)
public class PlatformDispatchersTest {

    @Test
    public void fragmentActivityInsetsListenerPadsItsRootWithTheSystemBars() {
        View root = new View(ApplicationProvider.getApplicationContext());
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build();
        // OTFragmentActivity wires kind 17, OTFragmentDialog kind 18
        assertSame(insets, new MultiRoleAdapter(17).onApplyWindowInsets(root, insets));
        assertEquals(24, root.getPaddingTop());
        assertEquals(48, root.getPaddingBottom());
        View dialogContent = new View(ApplicationProvider.getApplicationContext());
        // the dialog consumes them, so its children are not padded twice
        assertSame(WindowInsetsCompat.CONSUMED, new MultiRoleAdapter(18).onApplyWindowInsets(dialogContent, insets));
        assertEquals(48, dialogContent.getPaddingBottom());
    }

    @Test
    public void playbackSpeedBarLabelsEveryOtherSection() {
        SparseArray labels = new SparseArray();
        labels.put(1, "stale");
        // PlaybackFooterFragment wires kind 23 as the speed bar's section texts
        new MultiRoleAdapter(23).onCustomize(9, labels);
        assertEquals(5, labels.size());
        assertEquals("0.5x", labels.get(0));
        assertEquals("1.0x", labels.get(2));
        assertEquals("3.0x", labels.get(8));
    }

    @Test
    public void storeListRestoreRowStartsARestore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View row = new View(activity);
        // StoreListAdapter wires case 22 with the row's view holder
        new ViewClickRouter(new StoreListAdapter.ViewHolder(row), 22).onClick(row);
        assertEquals("Attempting to restore purchases", ShadowToast.getTextOfLatestToast());
    }
}
