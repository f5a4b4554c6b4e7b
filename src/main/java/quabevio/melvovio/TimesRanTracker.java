/*
 * Counts how many times the app has come to the foreground and keeps the total in default shared
 * preferences under key. A start while no activity is started increments the stored total and logs
 * it. Each stop lowers the in-memory count, so only a move from zero started activities to one is
 * counted.
 */
package quabevio.melvovio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import org.jetbrains.annotations.NotNull;

import unnamed.StackLogger;

public class TimesRanTracker implements Application.ActivityLifecycleCallbacks {
    private static final TimesRanTracker ourInstance = new TimesRanTracker();
    public static String key = "KEY_TIMES_RAN";
    private long numStarted = 0;

    private TimesRanTracker() {
    }

    public static long get () {

        Context context = QuabeVioApplication.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when nothing has been stored yet.
        return prefs.getLong(key, 0);
    }

    public static TimesRanTracker getInstance() {
        return ourInstance;
    }

    private static long inc() {

        // Reads the value, adds one and writes it back. apply updates the in-memory preferences at
        // once and writes to disk later, so a following get already sees the new value. Example:
        // if 4 is stored, inc stores and returns 5.
        long num = get();
        num++;
        set(num);
        return num;
    }

    private static void set(long num) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance()).edit();
        editor.putLong(key, num);
        editor.apply();
    }

    @Override
    public void onActivityCreated(@NotNull Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(@NotNull Activity activity) {
        if (numStarted == 0) {
            long num = inc();
            StackLogger.getInstance().printCallerWithMessage(" number times run -------- >> " + num);
        }
        numStarted++;
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
        numStarted--;
    }

    @Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {

    }


}
