package quabevio.melvovio.util.calendar.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.util.calendar.AlarmNotifications;

/**
 * The boot receiver re-arms the reminders AlarmNotifications keeps. (Alone in its class: the
 * AlarmNotifications singleton keeps the first Application it is given, and Robolectric gives each
 * test method a new one.)
 */
@RunWith(AndroidJUnit4.class)
public class BootCompleteReceiverTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void bootReArmsTheStoredReadingPlanReminders() {
        AlarmNotifications.getInstance(app);
        // a reminder on Mondays at 7:30 for plan 700
        NrpUtil.INSTANCE.scheduleAlarm(2, 7, 30, app, 700L, 3);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        // the reboot forgets the registered alarm
        alarmManager.cancel(scheduled.operation);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // the manifest names the receiver for the boot broadcast, which the system delivers to it
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        boolean registered = false;
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            registered |= BootCompleteReceiver.class.getName().equals(receiver.activityInfo.name);
        }
        assertTrue(registered);
        app.sendBroadcast(boot.setClass(app, BootCompleteReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm rearmed = alarms.peekNextScheduledAlarm();
        assertEquals(scheduled.getTriggerAtMs(), rearmed.getTriggerAtMs());
        assertEquals(7L * 24 * 60 * 60 * 1000, rearmed.getIntervalMs());
        assertEquals(shadowOf(scheduled.operation).getSavedIntent().getLongExtra("PLAN_ID", 0),
                shadowOf(rearmed.operation).getSavedIntent().getLongExtra("PLAN_ID", -1));
    }
}
