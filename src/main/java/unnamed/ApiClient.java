/*
 * Sends HTTP requests through a shared executor, merging client-wide default headers into each
 * request before handing it to HttpClient's thread pool. sendAsync, send and enqueue all end in
 * dispatch, and sendSync does too but then blocks on a WaitableFlag that its completion task
 * signals. For requests whose mode is 1, dispatch first checks the stored authentication data. If
 * the refresh token there is marked invalid, it completes the request at once with status 1 and
 * never queues network work. The headers map is shared by every request this client dispatches.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.settings.otPasswordManager;
import core.otFoundation.tasks.otTask;

public class ApiClient extends ComparableObject implements FbExtension {

    /**
     * dispatch casts this to HttpClient, so whatever is passed in must be an HttpClient.
     */
    public final TaggedTarget executor;
    /**
     * Default headers keyed by String, copied into each dispatched request that does not already
     * set the same name.
     */
    public final TypedMap headers;

    public ApiClient() {
        this((TaggedTarget) null);
    }

    /**
     * A null executor is replaced by a new HttpClient, so executor is never null after
     * construction.
     */
    public ApiClient(TaggedTarget executor) {
        if (executor != null) {
            this.executor = executor;
        } else {
            HttpClient httpClient = new HttpClient();
            this.executor = httpClient;
        }
        TypedMap map = new TypedMap(String.class);
        this.headers = map;
    }

    /**
     * Builds a POST request to host with the given flags, copies payload into it and dispatches it
     * with the shared CancelToken.INSTANCE, so the call has no caller-held cancel handle.
     */
    public final void sendAsync(String host, TitledLocator payload, int flags, Callback done) {
        CancelToken token = CancelToken.INSTANCE;
        HttpMethod method = HttpMethod.POST;
        String path = host;
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(method, path, flags);
        request.applyRequest(payload);
        dispatch(request, token, done);
    }

    public final HttpResponse send(MelvoVioAuthHeaders request) {
        CancelToken cancel = CancelToken.INSTANCE;
        HttpResponse response = sendSync(request, cancel);
        return response;
    }

    /**
     * Returns the same HttpResponse object it created, which starts as status 204 with a null
     * body; whatever DispatchingTask writes into it before signalling done is what the caller
     * sees.
     */
    public final HttpResponse sendSync(MelvoVioAuthHeaders request, CancelToken cancelSource) {
        if (request == null) {
            String name = "request";
            throw new otArgumentNullException(name);
        } else {
            CancelToken cancel = cancelSource;
            boolean reuse = false;
            WaitableFlag done = new WaitableFlag(reuse);
            HttpResponse response = new HttpResponse(null, 204);
            int action = 9;
            Callback completion = new DispatchingTask(response, done, action);
            dispatch(request, cancel, completion);
            try {
                // Waiting in a loop on signaled covers spurious wakeups; an InterruptedException
                // ends the wait and the response is returned in whatever state it has reached.
                synchronized (done.lock) {
                    for (;;) {
                        boolean signaled = done.signaled;
                        if (signaled) {
                            break;
                        }
                        done.lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                // ignore
            }
            return response;
        }
    }

    public final void enqueue(MelvoVioAuthHeaders request, Callback completion) {
        CancelToken cancel = CancelToken.INSTANCE;
        dispatch(request, cancel, completion);
    }

    public final void dispatch(MelvoVioAuthHeaders request, CancelToken cancelSource, Callback completion) {
        if (request == null) {
            String paramName = "request";
            throw new otArgumentNullException(paramName);
        }
        boolean flag = false;
        // Mode 1 marks a request that needs authentication; only such requests get the
        // refresh-token check, and the flag is passed on to RequestErrorHandler as isAuthRequest.
        if (request.mode == 1) {
            flag = true;
        }
        if (flag) {
            MelvoVioAccountManager am = MelvoVioAccountManager.getInstance();
            otPasswordManager pm = am.passwordManager;
            JsonObjectWrapper data = pm.getAuthentication();
            if (data != null) {
                String key = "refresh_token_invalid";
                boolean invalid = data.isBooleanValue(key);
                // With an invalid refresh token the request is answered locally: the completion
                // runs on a separate task with status 1, and no work is queued.
                if (invalid) {
                    String warnMsg = "Short-circuiting request to '" + request.host
                            + "' because we currently have an invalid refresh token";
                    otLogger logger = otLogger.Instance();
                    logger.LogWarning(warnMsg);
                    int status = 1;
                    Callback deliver = completion;
                    ResponseHandler handler = new ResponseHandler(status, deliver);
                    otTask.Run(handler);
                    return;
                }
            }
        }
        // Copy default headers the request does not set itself
        TypedMap reqHeaders = request.headers.values;
        TypedMap defaults = headers;
        // The request's own values take precedence; for example, defaults {Accept: json} with a
        // request already setting Accept: xml keeps xml, while any other default names are added.
        for (String name : (Iterable<String>) defaults) {
            boolean hasHeader = reqHeaders.map.containsKey(name);
            if (!hasHeader) {
                String val = (String) defaults.getValue(name);
                request.addHeader(name, val);
            }
        }
        Callback callback = completion;
        boolean isAuthRequest = flag;
        RequestErrorHandler handler = new RequestErrorHandler(this, isAuthRequest, request, cancelSource, callback);
        HttpClient client = (HttpClient) executor;
        // The work runs on HttpClient's static threadPool, and RequestErrorHandler, holding this
        // client and the cancel token, receives the outcome and calls completion.
        DeferredTask work = new DeferredTask(0, client, request, cancelSource, handler);
        HttpClient.threadPool.execute(work);
    }
}
