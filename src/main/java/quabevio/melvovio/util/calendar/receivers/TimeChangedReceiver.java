/*
 * Logs the received action and then force-reschedules every stored alarm, so each one is
 * registered again against the current clock.
 */
package quabevio.melvovio.util.calendar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quabevio.melvovio.util.calendar.AlarmNotifications;

import unnamed.StackLogger;

public class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StackLogger.getInstance().printCallerWithMessage(" ---------------------------------------------------------------------------- ");
        StackLogger.getInstance().printCallerWithMessage(" " + intent.getAction());
        StackLogger.getInstance().printCallerWithMessage(" ---------------------------------------------------------------------------- ");
        AlarmNotifications.getInstance(context).rescheduleAlarmNotifications(true);
    }
}
