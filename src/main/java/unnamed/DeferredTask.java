package unnamed;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;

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
