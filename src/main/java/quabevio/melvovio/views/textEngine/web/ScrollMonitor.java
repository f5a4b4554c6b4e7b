/*
 * Tracks scrolling, touch and animation activity on a BibleWebView and tells the page, through
 * webTextView.setCanPrepend, whether it may prepend content: false while the user is active, true
 * once activity stops. A background AsyncTask started in the constructor polls the shared flags
 * and timestamps about every 100 ms. scrolling, setTouchState and setmAnimationState record events
 * and wake it early. Only changes in the combined state are published to the UI thread.
 */
package quabevio.melvovio.views.textEngine.web;

import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import quabevio.melvovio.fragments.reader.view.BibleWebView;
import quabevio.melvovio.util.PlatformTaskExecutor;

import java.util.concurrent.Executor;

import unnamed.MultiCallRunnable;

public class ScrollMonitor {
    private final BibleWebView mWebview;
    private boolean mTouchState = false;
    private boolean mAnimationState = false;
    /**
     * Timestamps in milliseconds; each counts as activity for 250 ms after it is set.
     */
    private long mLastScrollEvent = 0;
    private long mLastTouchEvent = 0;
    private long mLastAnimationEvent = 0;
    ScrollMonitorTask task;

    public ScrollMonitor(final BibleWebView webView) {
        mWebview = webView;
        // The polling task runs on PlatformTaskExecutor until it is cancelled.
        task = new ScrollMonitorTask();
        final Executor executor = PlatformTaskExecutor.get();
        Void[] voids = new Void[1];
        task.executeOnExecutor(executor, voids);
    }

    public static boolean getAnimationState(final ScrollMonitor monitor) {
        return monitor.mAnimationState;
    }

    public static long getLastAnimationEvent(final ScrollMonitor monitor) {
        return monitor.mLastAnimationEvent;
    }

    public static long getLastScrollEvent(final ScrollMonitor monitor) {
        return monitor.mLastScrollEvent;
    }

    public static long getLastTouchEvent(final ScrollMonitor monitor) {
        return monitor.mLastTouchEvent;
    }

    public static boolean getTouchState(final ScrollMonitor monitor) {
        return monitor.mTouchState;
    }

    public static BibleWebView getWebview(final ScrollMonitor monitor) {
        return monitor.mWebview;
    }

    public void scrolling() {
        mLastScrollEvent = System.currentTimeMillis();
        task.updateNow();
    }

    public void setTouchState(final boolean state) {
        mTouchState = state;
        mLastTouchEvent = System.currentTimeMillis();
        // Only a press wakes the task; a release is seen on a regular tick once its 250 ms grace
        // has passed.
        if (state) {
            task.updateNow();
        }
    }

    public void setmAnimationState(final boolean mAnimationState) {
        this.mAnimationState = mAnimationState;
        this.mLastAnimationEvent = System.currentTimeMillis();
        if (mAnimationState) {
            task.updateNow();
        }
    }

    public class ScrollMonitorTask extends AsyncTask<Void, Boolean, Void> {
        private final ConditionVariable mWaitCondition = new ConditionVariable(false);
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean prevState = false;

        private final Runnable mWaitRunnable = new MultiCallRunnable(mWaitCondition, 7);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(final Void... unused) {
            Thread.currentThread().setName("ScrollMonitorTask");
            boolean scrollingState;
            boolean touchState, animationState;
            long now;

            while (!this.isCancelled()) {
                now = System.currentTimeMillis();
                // Example: last scroll at 1000 with no touch or animation; at 1200 the view is
                // active (200 ≤ 250), and at 1300 it becomes inactive, so false is published once.
                scrollingState = ((now - getLastScrollEvent(ScrollMonitor.this)) <= 250);
                touchState = getTouchState(ScrollMonitor.this) || (now - getLastTouchEvent(ScrollMonitor.this) <= 250);
                animationState = getAnimationState(ScrollMonitor.this) || (now - getLastAnimationEvent(ScrollMonitor.this) <= 250);

                boolean monitorState = scrollingState || touchState || animationState;
                // Publishing only on change avoids a JavaScript call on every tick.
                if (monitorState != prevState) {
                    publishProgress(monitorState);
                }
                prevState = monitorState;
                Wait(100);
            }

            return null;
        }

        @Override
        public void onPostExecute(final Void unused) {
            super.onPostExecute(unused);
        }

        @Override
        public void onProgressUpdate(final Boolean... values) {
            super.onProgressUpdate(values);
            boolean isScrolling = values[0];
            // Runs on the UI thread; prepending is allowed only when the view is idle.
            getWebview(ScrollMonitor.this)._runJavascriptOnPage("webTextView.setCanPrepend(" + (!isScrolling) + ");");

        }

        /**
         * Waits up to the delay: the delayed runnable on the main handler is given the condition,
         * updateNow opens it early, and close() re-arms it for the next wait.
         */
        private void Wait(final long millisecondsToWait) {
            mHandler.postDelayed(mWaitRunnable, millisecondsToWait);
            mWaitCondition.block();
            mWaitCondition.close();
        }

        public void cancel() {
            this.cancel(false);
        }

        public void updateNow() {
            // Wakes the polling loop so new activity is checked without waiting for the 100 ms
            // tick.
            mWaitCondition.open();
        }
    }
}
