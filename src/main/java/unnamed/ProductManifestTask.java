/*
 * Holds five captured values that serve two separate entry points. invoke(response) reads them as
 * a subscription sync, a cancel token and a completion task, and applies an HTTP response under
 * the sync's file lock. invoke() reads them as a DRM manager, a form body and a callback, then
 * downloads, verifies and installs a product manifest. Each path casts the fields to its own
 * types, so an instance can only be driven through the entry point its constructor arguments were
 * built for.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

public final class ProductManifestTask implements VoidAction, Callback {
    public final ComparableObject library;
    public final ComparableObject cancelToken;
    public final long customerId;
    public final FileDirectory folder;
    public final Object callback;

    @Override
    public void invoke(Object response) {
        AccountSubscriptionSync accountSubscriptionSync = (AccountSubscriptionSync) this.library;
        CancelToken cancelToken = (CancelToken) this.cancelToken;
        long customerId = this.customerId;
        FileDirectory dataStore = this.folder;
        DispatchingTask dispatchingTask = (DispatchingTask) this.callback;

        boolean success = false;
        ProgressRecord record = null;
        // Cancellation is checked once, inside fileLock, before the sync starts. A cancel raised
        // after that check does not stop the sync.
        synchronized(accountSubscriptionSync.fileLock) {
            if (!cancelToken.cancelled.get()) {
                record = accountSubscriptionSync.syncSubscriptions((HttpResponse) response, customerId, dataStore);
                // Success means either a parsed record or a 304 status. So an unchanged feed still
                // counts as success, with a null record.
                if (record != null || ((HttpResponse) response).statusCode == 304) {
                    success = true;
                }
            } else {
                otLogger.Instance().LogInfo("Library updater skipping update because cancel has been requested (late)");
            }
        }

        // The completion task runs outside both locks. It is told the outcome even after a cancel,
        // in which case it gets a null record and false.
        dispatchingTask.invoke_3(record, success);
        synchronized(accountSubscriptionSync.tokenLock) {
            // The shared token is cleared only if it is still this task's token, so a newer
            // request registered in the meantime keeps its own.
            if (cancelToken == accountSubscriptionSync.currentToken) {
                accountSubscriptionSync.currentToken = null;
            }
        }
    }


    @Override
    public void invoke() {
        FormBodyBuilder formBodyBuilder = (FormBodyBuilder) cancelToken;
        long customerId = this.customerId;
        FileDirectory dataStore = this.folder;
        LazyValue drmHolder = DRMManager.instanceHolder;

        DRMManager drmManager = (DRMManager) library;
        StorageFolder dataStoreT = AppServices.getAppData().GetTemporaryFolder();
        // A random UUID in the temporary file name keeps concurrent downloads from sharing one
        // file.
        String manifestFileName = String.format("tmp_manifest_%1$s", new RandomIdentity().uuid.toString());
        boolean success = false;
        try {
            String url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/store/product_manifest");
            MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
            request.applyRequest(formBodyBuilder);
            DocumentFileDownloadTask downloadTask = new DownloadTask();
            downloadTask.request = request;
            downloadTask.folder = dataStoreT;
            downloadTask.fileName = manifestFileName;
            downloadTask.downloadToFile(CancelToken.INSTANCE, null);

            DatabaseStore manifestFile = ((FileDirectory) dataStoreT).getFile(manifestFileName);
            // Only a manifest that reads and verifies for this customer is attached to the data
            // store as manifest.json. The success flag then comes from updateManifest.
            if (drmManager.manifestLoader.readAndVerifyManifest(customerId, (FileEntry2) manifestFile, 2) != null) {
                ((FileEntry2) manifestFile).attachWithFlag(dataStore, "manifest.json", true);
                success = drmManager.updateManifest(customerId);
            } else if (manifestFile != null) {
                ((FileEntry2) manifestFile).exists();
                otLogger.Instance().LogError(String.format("Failed to parse downloaded manifest for customer ID %1$d. Rejecting.", customerId), "DRM");
            }
        } catch (otException err) {
            otLogger.Instance().LogError(String.format("Error downloading manifest: %1$s", err.GetErrorMessage()), "DRM");
        }

        // A null callback is allowed. Otherwise the callback receives true only when the manifest
        // verified and updateManifest returned true.
        Callback callback = (Callback) this.callback;
        if (callback != null) {
            callback.invoke(success);
        }
    }

    public ProductManifestTask(ComparableObject drmManager, ComparableObject cancelToken, long customerId, FileDirectory dataStore, Object callback) {
        library = drmManager;
        this.cancelToken = cancelToken;
        this.customerId = customerId;
        folder = dataStore;
        this.callback = callback;
    }

}
