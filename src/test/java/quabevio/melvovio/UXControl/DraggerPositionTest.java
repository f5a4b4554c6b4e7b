/*
 * Checks that DraggerPosition, requested through getInstance first for one activity and then for a
 * second, recreated one, applies a posted drag event to the split view handed in with the second
 * activity. The event travels over UXEventBus, so the resize has to reach the views from the
 * latest getInstance call and not those from the first.
 */
package quabevio.melvovio.UXControl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import androidx.test.ext.junit.runners.AndroidJUnit4;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import quabevio.melvovio.UXControl.events.UXDraggerPositionEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;

/** The split window's sizing follows the drags of the activity that shows it. */
@RunWith(AndroidJUnit4.class)
public class DraggerPositionTest {

    @Test
    public void aRecreatedActivitySizesItsOwnSplitWindow() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // This first call's views belong to the activity that the second one replaces.
        DraggerPosition.getInstance(first, new View(first), null, new View(first), new View(first));
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        View split = new View(second);
        DraggerPosition.getInstance(second, split, null, new View(second), new View(second));
        // The 500 in this resize event is the height the split view is expected to take.
        UXEventBus.getDefault().post(new UXDraggerPositionEvent(500, Configuration.ORIENTATION_PORTRAIT, DraggerPosition.SPLIT_RESIZE, 0f, true));
        // A view without layout params counts as height 0, so the assertion fails instead of
        // throwing a null pointer.
        assertEquals(500, split.getLayoutParams() == null ? 0 : split.getLayoutParams().height);
    }
}
