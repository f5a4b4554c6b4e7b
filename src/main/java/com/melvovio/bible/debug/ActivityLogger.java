/*
 * Tracks activity lifecycles for the whole app. Created activities are kept on a stack so that
 * popup screens can be finished later. Start and stop counts decide when the app has gone to the
 * background or come back. A return after every activity was stopped either adds the gap to the
 * current session's sleep time or resets the session, depending on the gap's length. Resumes mark
 * the process as in the foreground through a status helper that is built lazily.
 */
package com.melvovio.bible.debug;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.dash.downloaders.service.activities.DashDownloadServiceIntentHandler;
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.util.Stack;

import core.otFoundation.logging.otSessionStatus;

import org.jetbrains.annotations.NotNull;

public class ActivityLogger implements Application.ActivityLifecycleCallbacks {

    /**
     * Shared instance, created on the first Instance() call and reused afterwards.
     */
    private static ActivityLogger mInstance = null;

    /**
     * Holds activities in creation order; popAllPopups walks it from its last index down.
     */
    private final Stack<Activity> mStack = new Stack<>("Activity Stack");
    /**
     * Number of activities that are started but not yet stopped. When it drops to zero, mTime is
     * stamped.
     */
    private int mNumberRunning = 0;
    private int numStarted = 0;
    /**
     * Stays true until the first start, so the app's launch is not treated as a return from the
     * background.
     */
    private boolean mFirstRun = true;
    /**
     * Wall-clock time in milliseconds at which the running count last reached zero.
     */
    private long mTime = 0;

    private ActivityLogger(){
    }

    public static ActivityLogger Instance() {
        if(mInstance == null){
            mInstance = new ActivityLogger();
        }
        return mInstance;
    }

    public int getCount() {
        return mNumberRunning;
    }

    @Override
    public void onActivityCreated(@NotNull Activity activity, Bundle bundle) {
        mStack.push(activity);
    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {
        // Removes the newest entry; it does not look up the activity that was destroyed.
        mStack.pop();
    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
        // The download handler activity is ignored, so it neither builds the helper nor marks the
        // process as foreground.
        if(activity instanceof DashDownloadServiceIntentHandler){
            return;
        }
        if(statusUtil == null){
            statusUtil = new ProcessStatusUtil(activity);
        }
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
        if(activity instanceof DashDownloadServiceIntentHandler){
            return;
        }
        if(statusUtil == null){
            statusUtil = new ProcessStatusUtil(activity);
        }
        statusUtil.setQuabeVioForgroundStatus(true);
        QuabeVioApplication.getInstance().handleForegroundReturn();
    }

    private ProcessStatusUtil statusUtil;

    @Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NotNull Activity activity)
    {
        if(mNumberRunning == 0 && !mFirstRun)
        {
            // Example: mTime is 1,000,000 ms and the time now is 1,125,000 ms, which gives 125 s.
            // That is under 600 s, so it is added as sleep time; a gap of 600 s or more resets the
            // session timer.
            int Seconds = (int)((System.currentTimeMillis() - mTime)/1000);
            if(Seconds < 10 * 60){
                // add to the existing session
                otSessionStatus.Instance().AddToSessionSleepTime(Seconds);
            }
            else {
                otSessionStatus.Instance().ResetSessionTimer();
            }
        }
        mNumberRunning ++;
        mFirstRun = false;
        // The first activity started after a full stop clears the Crashlytics "background" flag.
        if(numStarted == 0){
            CrashlyticsDelegate.Companion.setBool("background", false);
        }
        ++numStarted;
    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
        // Pre-decrement: the timestamp is taken only on the stop that brings the count to zero.
        if (--mNumberRunning == 0){
            mTime = System.currentTimeMillis();
        }
        if(--numStarted == 0){
            CrashlyticsDelegate.Companion.setBool("background", true);
        }
    }

    public void popAllPopups(){
        // Walks from the highest index down. Popup and dialog activities are finished and the walk
        // goes on; a QuabeVioActivity is finished and ends the walk; any other activity ends it
        // untouched.
        for(int i = mStack.size() -1; i >= 0; --i ) {
            Activity item = mStack.peek(i);
            final String simpleName = item.getClass().getSimpleName();
            if (simpleName.equals("OTFragmentPopup") || simpleName.equals("OTFragmentDialog")){
                item.finish();
            }
            else if(simpleName.equals("QuabeVioActivity")){
                item.finish();
                break;
            }
            else {
                break;
            }
        }
    }
}
