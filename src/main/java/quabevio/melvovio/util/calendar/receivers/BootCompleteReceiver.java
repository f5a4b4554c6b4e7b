/*
 * Logs the received action between separator lines. It then gets the alarm store with the
 * receiver's context, which loads the saved entries if the store does not yet exist. Finally it
 * schedules every stored alarm again.
 */
package quabevio.melvovio.util.calendar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quabevio.melvovio.util.calendar.AlarmNotifications;

import unnamed.StackLogger;

/*
Reschedules all stored alarm notifications when the boot broadcast is received.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StackLogger.getInstance().printCallerWithMessage(" ---------------------------------------------------------------------------- ");
        StackLogger.getInstance().printCallerWithMessage(" " + intent.getAction());
        StackLogger.getInstance().printCallerWithMessage(" ---------------------------------------------------------------------------- ");
        // Passing true reschedules even entries scheduled within the last hour.
        AlarmNotifications.getInstance(context).rescheduleAlarmNotifications(true);
    }
}
