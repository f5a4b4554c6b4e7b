/*
 * Runs a background loop that reports queued per-key update counts to the sync status endpoint and
 * broadcasts the server's answer. Producers call queueUpdate, which records the count under
 * updateLock and wakes the loop, while pause and resume set the paused flag under the loop's begin
 * condition. Each pass of _doServiceLoop starts at once when updates are pending, or otherwise
 * waits up to queryTimeoutMs. It then calls syncWithServer unless cancelled, paused or sync is
 * disallowed, and finally wakes waiters on the done condition.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

import java.util.ArrayList;

/**
 * Background service that queries the sync server status, sending the queued update counts,
 * and posts the result as a notification.
 */
public class SyncStatusThread extends ServiceTask {
    public final Object updateLock;
    /**
     * Wait between passes in milliseconds. It starts at 4800 and is replaced by the server's
     * sync_client_query_timeout times 1000.
     */
    public int queryTimeoutMs;
    /**
     * Maps a key to its count and is guarded by updateLock together with hasPendingUpdates.
     */
    public final TypedMap pendingUpdates;
    public boolean hasPendingUpdates;
    public final ApiClient httpClient;

    public SyncStatusThread() {
        this.updateLock = new Object();
        this.mPaused = false;
        this.queryTimeoutMs = 4800;
        this.pendingUpdates = new TypedMap(Long.class);
        setServiceSyncronizerPriority(1);
        this.hasPendingUpdates = false;
        this.httpClient = new ApiClient();
    }
    public final void pause() {
        synchronized (this.mServiceLoopBeginCondition) {
            this.mPaused = true;
            this.mServiceLoopBeginCondition.notifyAll();
        }
    }

    /**
     * Notifying the begin condition after releasing updateLock lets a loop that is waiting out its
     * timeout start a pass straight away.
     */
    public final void queueUpdate(OtString otString, long value) {
        synchronized (this.updateLock) {
            this.pendingUpdates.put(otString.value, value);
            this.hasPendingUpdates = true;
        }
        synchronized (this.mServiceLoopBeginCondition) {
            this.mServiceLoopBeginCondition.notifyAll();
        }
    }

    public final void resume() {
        synchronized (this.mServiceLoopBeginCondition) {
            this.mPaused = false;
            this.mServiceLoopBeginCondition.notifyAll();
        }
    }

    public final void syncWithServer() {
        String str;
        TimestampedValueMap timestampedValueMap = new TimestampedValueMap();
        MutableText mutableText = new MutableText(UrlBuilder2.getSyncStatusUrl());
        // Counts of -1 are skipped and the rest are joined as key:count, so {a=5, b=-1, c=7} gives
        // &update_count=a:5,c:7 in the map's key order. The entries stay in the map and only the
        // pending flag is cleared, so they are sent again on later passes.
        synchronized (this.updateLock) {
            int i = 0;
            for (String next : (Iterable<String>) this.pendingUpdates) {
                if (next != null) {
                    long longValue = (Long) this.pendingUpdates.getValue(next);
                    if (longValue != -1) {
                        if (i == 0) {
                            str = "&update_count=";
                        } else {
                            str = ",";
                        }
                        mutableText.appendString(str);
                        mutableText.appendString(next);
                        mutableText.appendString(":");
                        mutableText.appendLong(longValue);
                        i++;
                    }
                }
            }
            this.hasPendingUpdates = false;
        }
        mutableText.appendString("&do_not_lock=true&sync_client_protocol_version=");
        mutableText.appendInt(ManagedDataSync.getProtocolVersion());
        MelvoVioAuthHeaders apiRequest = new MelvoVioAuthHeaders(mutableText.buffer.toString(), 1);
        ApiClient apiClient = this.httpClient;
        HttpResponse httpResponseSendSync = apiClient.sendSync(apiRequest, CancelToken.INSTANCE);
        try {
            JsonObjectWrapper jsonObjectWrapper = ComparableObject.asType(httpResponseSendSync.getJson(), JsonObjectWrapper.class);
            // A 401 posts HTTPAuthenticationFailed but does not stop processing. A failed or
            // non-JSON response still leads to the status notification, with the status field set
            // only for a 503.
            if (httpResponseSendSync.statusCode == 401) {
                otNotificationCenter instance = otNotificationCenter.Instance();
                instance.PostNotification(this, "HTTPAuthenticationFailed");
            }
            if (jsonObjectWrapper == null || !httpResponseSendSync.isSuccess()) {
                if (httpResponseSendSync.statusCode == 503) {
                    timestampedValueMap.seed = 12298;
                }
            } else {
                JsonObjectWrapper jsonObjectWrapperObject = jsonObjectWrapper.getObject("customer");
                JsonObjectWrapper jsonObjectWrapperObject2 = jsonObjectWrapper.getObject("server");
                JsonObjectWrapper jsonObjectWrapperObject3 = jsonObjectWrapperObject == null ? null : jsonObjectWrapperObject.getObject("master_sequence_numbers");
                if (jsonObjectWrapperObject3 != null) {
                    for (OtString key : (ArrayList<OtString>) jsonObjectWrapperObject3.keys().items) {
                        // Per-key sequence numbers from the customer object become primary values,
                        // skipping user_id and any value that is not positive.
                        if (!key.equalsWithCase("user_id", true)) {
                            long j = jsonObjectWrapperObject3.getLong(key.value);
                            if (j > 0) {
                                timestampedValueMap.setPrimaryValue(key, j);
                            }
                        }
                    }
                }
                if (jsonObjectWrapperObject2 != null) {
                    OtString otString = new OtString(jsonObjectWrapperObject2.getString("system_status"));
                    if (otString.equalsWithCase("online", true)) {
                        timestampedValueMap.seed = 12289;
                    } else if (otString.equalsWithCase("offline", true)) {
                        timestampedValueMap.seed = 12298;
                    }
                    JsonScalarValue jsonScalarValue2 = ComparableObject.asType(jsonObjectWrapperObject2.getValue("min_sync_version"), JsonScalarValue.class);
                    if (jsonScalarValue2 != null) {
                        jsonScalarValue2.intValue();
                    }
                    JsonScalarValue jsonScalarValue3 = ComparableObject.asType(jsonObjectWrapperObject2.getValue("sync_client_push_update_wait"), JsonScalarValue.class);
                    if (jsonScalarValue3 != null) {
                        // The server gives this wait in seconds, so 30 becomes 30000 in the cursor
                        // field.
                        timestampedValueMap.cursor = jsonScalarValue3.intValue() * 1000;
                    }
                    JsonScalarValue jsonScalarValue4 = ComparableObject.asType(jsonObjectWrapperObject2.getValue("sync_client_query_timeout"), JsonScalarValue.class);
                    if (jsonScalarValue4 != null) {
                        synchronized (this.updateLock) {
                            int timeoutSeconds = jsonScalarValue4.intValue();
                            // A reported timeout of 0 restores the 4800 ms default, and any other
                            // value, say 10, sets 10000 ms.
                            if (timeoutSeconds == 0) {
                                this.queryTimeoutMs = 4800;
                            } else {
                                this.queryTimeoutMs = timeoutSeconds * 1000;
                            }
                        }
                    }
                    for (OtString key : (ArrayList<OtString>) jsonObjectWrapperObject2.keys().items) {
                        // Server keys such as notes_update_count become secondary values under the
                        // prefix, here notes.
                        if (key.endsWithText("_update_count", false)) {
                            MutableText mutableTextFromOTString = MutableText.fromOTString(key);
                            mutableTextFromOTString.replaceAll2("_update_count", "", false);
                            timestampedValueMap.setSecondaryValue(new OtString(mutableTextFromOTString), jsonObjectWrapperObject2.getLong(key.value));
                        }
                    }
                }
            }
        } finally {
            // The response is disposed even if JSON handling throws, but in that case the
            // notification below is skipped because the exception propagates.
            httpResponseSendSync.Dispose();
        }
        otNotificationCenter instance2 = otNotificationCenter.Instance();
        // Every pass that reaches here posts the map, which stays as constructed when the request
        // failed with a status other than 503.
        instance2.PostNotification(null, "SyncServerStatusUpdate", timestampedValueMap);
    }

    @Override
    public final String TaskName() {
        return "com.example.reader.syncManager.statusThread";
    }

    @Override
    public final void _doServiceLoop() {
        // The loop ends only when the cancellation token is set, and an interrupt during the wait
        // is swallowed so the pass proceeds.
        while (!this.mCancelationToken.cancelled.get()) {
            boolean shouldRun = false;
            try {
                synchronized (this.mServiceLoopBeginCondition) {
                    shouldRun = super.canContinue();
                    synchronized (this.updateLock) {
                        // A pass is deferred while the base class refuses to continue, no updates
                        // are pending, or the thread is paused. After the wait ends, by notify or
                        // by timeout, the pass runs anyway and the checks below decide whether to
                        // sync.
                        if (!shouldRun || (!this.hasPendingUpdates && !this.mCancelationToken.cancelled.get()) || this.mPaused) {
                            shouldRun = false;
                        }
                    }
                    if (!shouldRun) {
                        this.mServiceLoopBeginCondition.wait(this.queryTimeoutMs);
                    }
                }
            } catch (InterruptedException e) {
            }

            beginServicing();
            if (!this.mCancelationToken.cancelled.get() && !this.mPaused && SyncManager.getInstance().isSyncAllowed()) {
                syncWithServer();
            }
            // The flag is cleared even when syncing was skipped. The queued counts stay in the map
            // and go out with the next sync that does run.
            this.hasPendingUpdates = false;
            endServicing();
            // Waiters on the done condition are woken after every pass, whether or not it synced.
            synchronized (this.mServiceLoopDoneCondition) {
                this.mServiceLoopDoneCondition.notifyAll();
            }
        }
    }
}
