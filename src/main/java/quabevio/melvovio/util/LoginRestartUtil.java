/*
 * Ends a login screen: cancelling finishes the activity, and success either finishes it or starts
 * the main activity when a restart is requested.
 */
package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Intent;

import quabevio.melvovio.activities.QuabeVioMainActivity;

public class LoginRestartUtil {

    public static void onCancel(Activity activity) {
        activity.finish();
    }
    public static void onSuccess(Activity activity, boolean restart) {
        if (restart) {
            final Intent userChangeIntent = new Intent(activity, QuabeVioMainActivity.class);
            // The main activity receives this boolean extra set to true.
            userChangeIntent.putExtra("reinit-annotations-reboot", true);
            activity.startActivity(userChangeIntent);
        } else
            activity.finish();
    }
}
