/*
 * Runs one library update request. If cancellation was already requested, it stops there.
 * Otherwise it builds a POST request object for the library URL with a form body of device
 * parameters. It reads the saved account state under the host's file lock to decide on an
 * If-Modified-Since header. It then dispatches the request with a manifest task that continues
 * with the same host, token, time, directory and listener.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

public final class LibraryUpdateTask implements VoidAction {
    public final CancelToken callback;
    public final boolean forceUpdate;
    public final AccountSubscriptionSync host;
    public final DispatchingTask listener;
    public final long lastUpdateTime;
    public final FileDirectory storage;

    public LibraryUpdateTask(AccountSubscriptionSync accountSubscriptionSync, CancelToken cancelToken, DispatchingTask dispatchingTask, FileDirectory fileDirectory, boolean forceUpdate, long lastUpdateTime) {
        this.host = accountSubscriptionSync;
        this.callback = cancelToken;
        this.listener = dispatchingTask;
        this.storage = fileDirectory;
        this.forceUpdate = forceUpdate;
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override // unnamed.VoidAction
    public final void invoke() {
        AccountSubscriptionSync accountSubscriptionSync = this.host;
        DispatchingTask dispatchingTask = this.listener;
        CancelToken cancelToken = this.callback;
        FileDirectory fileDirectory = this.storage;
        boolean forceUpdate = this.forceUpdate;
        long lastUpdateTime = this.lastUpdateTime;
        // An early cancel reports a null, false result to the listener and sends no request.
        if (cancelToken.cancelled.get()) {
            otLogger.Instance().LogInfo("Library updater skipping update because cancel has been requested (early)");
            dispatchingTask.invoke_3(null, false);
            return;
        }
        String BuildFullUrl = UrlBuilder2.buildUrl("www.", "melvovio.com", "/store/br5/app/json/store/", "library");
        MelvoVioAuthHeaders melvoVioAuthHeaders = new MelvoVioAuthHeaders(HttpMethod.POST, BuildFullUrl, 1);
        melvoVioAuthHeaders.applyRequest(new FormBodyBuilder(true));
        // The lock keeps this read of account_state.json from overlapping other code that locks
        // the same fileLock. The request itself is dispatched after the lock is released.
        synchronized (accountSubscriptionSync.fileLock) {
            DatabaseStore fileForName = fileDirectory == null ? null : fileDirectory.getFile("account_state.json");
            ProgressRecord accountState;
            if (fileForName != null) {
                AbstractFile stream = AbstractFile.CreateInstance();
                try {
                    stream.Open(fileForName, 0);
                    new AccountParser();
                    accountState = AccountParser.parseAccount(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.Dispose();
                    }
                    throw th;
                }
                stream.Dispose();
            } else {
                accountState = null;
            }
            // The conditional header is only sent when not forced and the stored state matches the given time
            boolean conditional = !forceUpdate;
            if (accountState != null && lastUpdateTime > 0 && lastUpdateTime != accountState.duration) {
                conditional = false;
            }
            // No directory, no saved file or a null status all mean the header is not sent.
            CalendarDate status = accountState != null ? accountState.status : null;
            if (status != null && conditional) {
                melvoVioAuthHeaders.headers.putValue("If-Modified-Since", status.formatWith("EEE, dd MMM yyyy HH:mm:ss z"));
            }
        }
        new ApiClient().dispatch(melvoVioAuthHeaders, cancelToken, new ProductManifestTask(accountSubscriptionSync, cancelToken, lastUpdateTime, fileDirectory, dispatchingTask));
    }
}
