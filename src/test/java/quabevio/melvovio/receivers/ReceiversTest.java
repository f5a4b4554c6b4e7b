/*
 * Checks RestartReceiver by sending an explicit broadcast and idling the main looper to deliver
 * it. The receiver must start QuabeVioActivity in a new task and copy the broadcast's url extra
 * onto it. It must start the activity even when the broadcast carries no extras.
 */
package quabevio.melvovio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Test;
import org.junit.runner.RunWith;

import quabevio.melvovio.activities.QuabeVioActivity;

/** The app's broadcast receivers, reached through the broadcasts the manifest registers them for. */
@RunWith(AndroidJUnit4.class)
public class ReceiversTest {

    /**
     * The application context both sends the broadcasts and records the activities they start.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void restartBroadcastStartsTheLauncherWithItsExtras() {
        Intent restart = new Intent(app, RestartReceiver.class).putExtra("url", "melvovio://votd");
        app.sendBroadcast(restart);
        // The broadcast is only delivered once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QuabeVioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("melvovio://votd", started.getStringExtra("url"));
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's non-activity
        // context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void restartBroadcastWithoutExtrasStillStartsTheLauncher() {
        app.sendBroadcast(new Intent(app, RestartReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(QuabeVioActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
