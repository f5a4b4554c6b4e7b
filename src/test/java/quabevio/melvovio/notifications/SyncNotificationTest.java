/*
 * Checks the sync notification. After init, the sync bridge's post must show exactly one ongoing
 * notification on a created channel, opening the main activity, and cancelAll must remove it. When
 * a regular sync notification follows the manual-sync one, the intent of the notification held
 * under the shared id must not ask for a manual sync.
 */
package quabevio.melvovio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNotificationManager;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.bridge.SyncEventNotifier;

/** The ongoing notification that a running sync shows, as the sync bridge posts it. */
@RunWith(AndroidJUnit4.class)
public class SyncNotificationTest {

    @Test
    public void syncShowsAnOngoingNotificationThatOpensTheMainScreenUntilCancelled() {
        Application app = ApplicationProvider.getApplicationContext();
        // Both tests call init before posting anything.
        NotificationHandler.init();
        SyncEventNotifier.postSyncNotification();
        // Idling runs any main-looper work the post queued before the manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Exactly one notification must be posted.
        assertEquals(1, notifications.size());
        Notification sync = notifications.getAllNotifications().get(0);
        // FLAG_ONGOING_EVENT is the flag that keeps the notification from being swiped away.
        assertTrue((sync.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // from API 26 a notification shows only on a channel the app has created
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannels().stream()
                .anyMatch(channel -> channel.getId().equals(sync.getChannelId())));
        assertEquals(QuabeVioMainActivity.class.getName(),
                shadowOf(sync.contentIntent).getSavedIntent().getComponent().getClassName());

        // cancelAll must leave no notifications.
        NotificationHandler.cancelAll();
        assertEquals(0, notifications.size());
    }

    @Test
    public void syncNotificationPostedAfterTheManualSyncOneDoesNotAskForAManualSync() {
        NotificationHandler.init();
        NotificationHandler.notifyManualSync();
        NotificationHandler.notifySync();

        // The test expects the later notifySync post to be the one held under this id.
        Notification sync = shadowOf(ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class))
                .getNotification(0x100);
        // A missing extra reads as false, so the assertion also passes when the intent carries no
        // flag at all.
        assertFalse(shadowOf(sync.contentIntent).getSavedIntent().getBooleanExtra("sync-force-manual", false));
    }
}
