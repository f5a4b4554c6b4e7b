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

/**
 * Runnable whose four untyped slots are cast according to kind; callers must pass the types that
 * case expects.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.fourth;
        Object obj2 = this.third;
        Object obj3 = this.second;
        Object obj4 = this.first;
        // Unlisted kinds run the web text engine update.
        switch (i) {
            case 0:
                HttpClient requestSender = (HttpClient) obj4;
                MelvoVioAuthHeaders authHeaders = (MelvoVioAuthHeaders) obj3;
                CancelToken cancelToken = (CancelToken) obj2;
                Callback callback = (Callback) obj;
                ExecutorService executorService = HttpClient.threadPool;
                requestSender.getClass();
                HttpResponse result = null;
                // Errors from the request or the callback are printed, not rethrown. The result is
                // disposed in every case, even after the callback has used it.
                try {
                    result = requestSender.sendRequest(authHeaders, cancelToken);
                    callback.invoke(result);
                    return;
                } catch (Throwable th) {
                    th.printStackTrace();
                    return;
                } finally {
                    if (result != null) {
                        result.Dispose();
                    }
                }
            case 1:
                ((DefaultScheduler) obj4).schedule((TransportContext) obj3, (EventInternal) obj, (TransportScheduleCallback) obj2);
                return;
            case 2:
                ((DownloadNotifier) obj2).dispatchNotification((ComparableObject) obj4, (String) obj3, (DownloadNotifier) obj2, (Activity) obj);
                return;
            case 3:
                ((MediaSourceEventListener) obj3).onUpstreamDiscarded(((MediaSourceEventListener.EventDispatcher) obj4).windowIndex, (MediaSource.MediaPeriodId) obj2, (MediaLoadData) obj);
                return;
            default:
                WebTextEngineFragment.runDeferredUpdate((WebTextEngineFragment) obj4, (ComparableObject) obj3, (String) obj2, (ComparableObject) obj);
                return;
        }
    }

    public DeferredTask(int i, Object obj, Object obj2, Object obj3, Object obj4) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }
}
