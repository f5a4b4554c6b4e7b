/*
 * Relaunches QuabeVioActivity in a new task when its broadcast arrives, passing on any extras the
 * broadcast carried.
 */
package quabevio.melvovio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.activities.QuabeVioActivity;

/**
 * Relaunches QuabeVioActivity, forwarding the broadcast's extras.
 */
public class RestartReceiver extends BroadcastReceiver {

    public static final int RESTART_DELAY_IN_MILLIS = 100;

    @Override
    public void onReceive(Context context, Intent fromIntent) {
        Bundle extras = fromIntent.getExtras();
        Intent intent = new Intent(context.getApplicationContext(), QuabeVioActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an activity.
        // setFlags replaces any earlier flags instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
}
