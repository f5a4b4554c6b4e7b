/*
 * Schedules work on the Android main thread for the core through a Handler bound to the main
 * looper. The PendingTask overloads wrap the task in a MainThreadRunnable before posting, while
 * the Runnable overloads post directly. assertBackground reports main-thread calls without
 * throwing.
 */
package com.melvovio.bible.bridge;

import android.os.Handler;

import quabevio.melvovio.activities.main.MainThreadRunnable;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;

import core.otFoundation.thread.ThreadDelegate;

import unnamed.PendingTask;
import unnamed.ComparableObject;

public class AndroidThreadDelegate implements ThreadDelegate
{
    private Handler mHandler;


    public AndroidThreadDelegate()
    {
        // Binding to the main looper makes posted work run on the UI thread even when this object
        // is constructed on another thread.
        mHandler = new Handler(android.os.Looper.getMainLooper());
    }


    public void runInMainThread( PendingTask runnable )
    {
        MainThreadRunnable mainThreadRunnable = MainThreadRunnable.obtain(runnable);
        mHandler.post(mainThreadRunnable);
    }


    public void runInMainThreadAfterDelay( PendingTask runnable, int delayMilliSeconds )
    {
        MainThreadRunnable mainThreadRunnable = MainThreadRunnable.obtain(runnable);
        // The delay is in milliseconds and is measured by postDelayed from the moment of posting.
        mHandler.postDelayed(mainThreadRunnable, delayMilliSeconds );
    }


    public void handleNotification( ComparableObject oSender,  String notificationMessage, ComparableObject oTarget)
    {

    }

    @Override
    public void runInMainThread(Runnable runnable)
    {
        mHandler.post(runnable);
    }

    public void runInMainThreadAfterDelay(Runnable runnable, int delayMilliSeconds)
    {
        mHandler.postDelayed( runnable, delayMilliSeconds );
    }

    public void assertBackground(String message)
    {
        // The exception is created only so Crashlytics records a stack trace. It is never thrown,
        // so execution continues on the main thread.
        if(android.os.Looper.getMainLooper().getThread() == java.lang.Thread.currentThread())
        {
            java.lang.RuntimeException exc = new android.os.NetworkOnMainThreadException();

            CrashlyticsDelegate.Companion.log(message);
            CrashlyticsDelegate.Companion.logException(exc);
        }
    }
}
