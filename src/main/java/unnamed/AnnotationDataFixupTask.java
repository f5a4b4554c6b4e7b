/*
 * Checks the sync server once for annotation data it lists as possibly bad, and reconciles each
 * listed annotation that also exists locally. The loop waits on the begin condition until the task
 * may continue or is cancelled, then brackets all work between beginServicing and endServicing and
 * finally wakes everyone waiting on the done condition. The annotation manager comes from the weak
 * dataSource holder, and setting 1344 records that the check has been done, so later runs skip the
 * request. For each entry the title is reconciled first and the content only if the title call
 * returns true.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

// Fetches the list of possibly bad server-side annotations and resolves them against the local copies.
public final class AnnotationDataFixupTask extends ServiceTask {
    /**
     * Its referent is cast to AnnotationManager; if it has already been collected, the run does
     * nothing between beginServicing and endServicing.
     */
    public WeakFileHolder dataSource;

    @Override
    public final String TaskName() {
        return "com.melvovio.biblestudy.annotations.annotationServerDataFixup";
    }

    @Override
    public final void _doServiceLoop() {
        // An interrupt ends the wait early and is swallowed, so the method carries on to
        // beginServicing as if the wait had finished.
        try {
            synchronized (this.mServiceLoopBeginCondition) {
                while (mCancelationToken.cancelled.get() ? false : !super.canContinue()) {
                    this.mServiceLoopBeginCondition.wait();
                }
            }
        } catch (InterruptedException e) {
        }

        beginServicing();
        try {

        if (!mCancelationToken.cancelled.get()) {
            AnnotationManager annotationManager = (AnnotationManager) dataSource.reference.get();
            if (annotationManager != null) {
                SettingsManager settings = SettingsManager.getInstance();
                int i = 0;
                // Setting 1344 defaults to false; once it is saved as true, every later run skips
                // the whole server check.
                if (!settings.readBool(1344, false)) {
                    otLogger.Instance().LogInfo("Checking for invalid server-side annotation data");

                    String urlStr = UrlBuilder2.buildUrl(
                            "sync.",
                            "readerapp.example",
                            "/syncables/get_possibly_bad_annotation_data.json"
                    );
                    OtString url = new OtString(urlStr);
                    // The request is sent synchronously, so this service thread blocks until the
                    // response arrives.
                    HttpResponse httpResponse = new ApiClient().sendSync(new MelvoVioAuthHeaders(url.value, 1), CancelToken.INSTANCE);

                    JsonValueNode json;
                    try {
                        // The JSON is read before the response is disposed, and the finally
                        // releases the response even when getJson throws.
                        json = httpResponse.getJson();
                    } finally {
                        httpResponse.Dispose();
                    }

                    // When the payload does not come back as an object, the flag stays unset and
                    // the next run asks the server again.
                    JsonObjectWrapper annotationsObj = ComparableObject.asType(json, JsonObjectWrapper.class);
                    if (annotationsObj != null) {
                        JsonArrayList remoteBadAnnotationData = annotationsObj.getArray("annotations");
                        if (remoteBadAnnotationData != null) {
                            // The flag is saved as soon as an annotations array is present, before
                            // any entry is handled, so an empty array or a failure partway through
                            // still counts as done.
                            SettingsManager.getInstance().saveBool(1344, true, false);
                        }
                        for (; remoteBadAnnotationData != null && i < remoteBadAnnotationData.array.length(); i++) {
                            JsonObjectWrapper annotationData = remoteBadAnnotationData.getObjectAt(i);
                            if (annotationData != null) {
                                long annotationId = annotationData.getLong("annotation_id");
                                Annotation annotation = annotationManager.loadAnnotation(annotationId);
                                // Because of the short-circuit ||, a false title result skips the
                                // content call; ids with no local annotation are skipped without
                                // logging.
                                if (annotation != null
                                        && (!annotationManager.resolveAnnotationConflict("title", annotationData, annotation)
                                        || !annotationManager.resolveAnnotationConflict("content", annotationData, annotation))) {
                                    otLogger.Instance().LogInfo(String.format("Discovered invalid server data. Marked local data dirty for syncing on next sync with server. %1$d", Long.valueOf(annotationId)));
                                }
                            }
                        }
                    }
                }
            }
        }

        } finally {
            // These steps run in finally, so threads waiting on the done condition are woken even
            // when the request or parsing throws.
            endServicing();

            synchronized (mServiceLoopDoneCondition) {
                mServiceLoopDoneCondition.notifyAll();
            }
        }
    }
}
