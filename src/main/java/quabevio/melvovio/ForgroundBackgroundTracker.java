/*
 * Counts started activities to detect the app coming back to the foreground. When the app returns
 * after more than ten seconds with no activity started, it schedules asynchronous work through
 * GenericAsyncTask. A single shared instance is reached through getInstance, and its counter and
 * timestamp are changed only by the start and stop callbacks. reportSession separately records an
 * anonymous telemetry session and sends any failure to crash logging.
 */
package quabevio.melvovio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.tasks.GenericAsyncTask;

import core.otFoundation.application.otTelemetry;

import org.jetbrains.annotations.NotNull;

import unnamed.MultiDispatcher;

public class ForgroundBackgroundTracker implements Application.ActivityLifecycleCallbacks {
    private static final ForgroundBackgroundTracker ourInstance = new ForgroundBackgroundTracker();
    private long numStarted = 0;
    /**
     * Seconds since the epoch when the app was last seen with no started activity. It is set when
     * the instance is constructed and again whenever the count drops back to zero.
     */
    private long base = 0;

    {
        base = System.currentTimeMillis()/1000;
    }

    private ForgroundBackgroundTracker() {
    }

    private static void consumeValue(Object value) {

    }

    public static void consume(Object value) {

        consumeValue(value);
    }

    public static Object reportSession() {

        return reportSessionBody();
    }

    /**
     * Telemetry errors are passed to crash logging, and a failure of that logging is itself
     * swallowed, so callers never see an exception. The method always returns null.
     */
    private static Object reportSessionBody() {

        try {
            otTelemetry.Instance().SetPlatform("android");
            otTelemetry.Instance().LogAnonymousSession();

        } catch (Throwable t) {
            try {
                CrashlyticsDelegate.Companion.logException(t);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static ForgroundBackgroundTracker getInstance() {
        return ourInstance;
    }

    @Override
    public void onActivityCreated(@NotNull Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(@NotNull Activity activity) {
        // Example: the last stop sets base to 100 s. A start at 105 s gives 5, which is not over
        // 10, so nothing runs; a start at 115 s gives 15, so the work runs. Seconds are truncated
        // by integer division. Since base is also set at construction, a start within ten seconds
        // of the instance being created never triggers the work.
        if (numStarted == 0 &&  (System.currentTimeMillis()/1000-base) > 10) { // this is the first one

            GenericAsyncTask.Companion.runAsync(new MultiDispatcher(25),new MultiDispatcher(26));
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

        if (numStarted == 0) {
            base = System.currentTimeMillis()/1000;
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {

    }


}
