/*
 * A Runnable holding a kind selector and four objects. run casts the objects for the chosen kind
 * and makes one call: an HTTP request whose response goes to a callback, a transport event
 * scheduling, a download notification, an ExoPlayer upstream-discarded event, or a deferred web
 * text engine update.
 */
package unnamed;

import android.app.Activity;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.DownloadNotifier;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.util.concurrent.ExecutorService;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override
    public final void run() {
        int i = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (i) {
            case 0:
                HttpClient requestSender = (HttpClient) first;
                MelvoVioAuthHeaders authHeaders = (MelvoVioAuthHeaders) second;
                CancelToken cancelToken = (CancelToken) third;
                Callback callback = (Callback) fourth;
                ExecutorService executorService = HttpClient.threadPool;
                // Throws a NullPointerException on a null sender before any request is made.
                requestSender.getClass();
                HttpResponse result = null;
                try {
                    // Any Throwable from either the request or the callback is printed and
                    // swallowed.
                    result = requestSender.sendRequest(authHeaders, cancelToken);
                    callback.invoke(result);
                    return;
                } catch (Throwable th) {
                    th.printStackTrace();
                    return;
                } finally {
                    // Runs even after the return inside try, so a response that was received is
                    // disposed whether or not the callback succeeded.
                    if (result != null) {
                        result.Dispose();
                    }
                }
            case 1:
                ((DefaultScheduler) first).schedule((TransportContext) second, (EventInternal) fourth, (TransportScheduleCallback) third);
                return;
            case 2:
                ((DownloadNotifier) third).dispatchNotification((ComparableObject) first, (String) second, (DownloadNotifier) third, (Activity) fourth);
                return;
            case 3:
                ((MediaSourceEventListener) second).onUpstreamDiscarded(((MediaSourceEventListener.EventDispatcher) first).windowIndex, (MediaSource.MediaPeriodId) third, (MediaLoadData) fourth);
                return;
            // Every kind above 3, and any negative kind, ends here.
            default:
                WebTextEngineFragment.runDeferredUpdate((WebTextEngineFragment) first, (ComparableObject) second, (String) third, (ComparableObject) fourth);
                return;
        }
    }

    public DeferredTask(int kind, Object first, Object second, Object third, Object fourth) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
