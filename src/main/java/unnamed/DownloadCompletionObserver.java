/*
 * Tracks reading-template download requests and reacts when the inherited download machinery
 * reports a finished task. `requestDownload` records the resource id in `pendingIds`, guarded by
 * `lock2`, so repeated requests for the same id are ignored until a result clears it. It then
 * starts a definition download. `onResult` handles the two task kinds: a definition task either
 * leaves the id pending, because its documents still need their files, or reports failure. A file
 * download task installs the template file when it has the expected name, and clears the id.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

import java.util.Iterator;

public class DownloadCompletionObserver extends DocumentDownloadManager {
    public final Object lock2 = new Object();
    /**
     * Created lazily on first `getInstance` call and reused afterwards.
     */
    public static DownloadCompletionObserver instance;
    public final ObjectSet pendingIds = new ObjectSet(new Long[0]);

    public static DownloadCompletionObserver getInstance() {
        if (instance == null)
            instance = new DownloadCompletionObserver();
        return instance;
    }

    /**
     * Ids below 1 are ignored. An id already pending returns without starting a second request;
     * the check and the insert share one lock so two callers cannot both add it.
     */
    public final void requestDownload(long resourceId) {
        if (resourceId < 1)
            return;

        synchronized (lock2) {
            if (pendingIds.set.contains(resourceId))
                return;
            pendingIds.add(resourceId);
        }

        ReadingTemplateRequest request = new ReadingTemplateRequest(resourceId, true);
        startDefinitionDownload(request);
    }

    @Override
    public final void onResult(PendingTask task, int status) {
        // The base class handles the result first; this override only adds template bookkeeping.
        super.onResult(task, status);

        long resourceId;

        DocumentDownloadTask downloadTask = ComparableObject.asType(task, DocumentDownloadTask.class);
        if (downloadTask != null) {
            BookProduct doc = downloadTask.document;

            if (doc == null)
                return;

            DatabaseStore file = null;
            resourceId = doc.templateId;

            ObjectList fileList = doc.files;
            DocumentDownloadItem ditem = null;
            // Only the product's first file is considered; a product with no files leaves `file`
            // null.
            if (fileList != null && fileList.items.size() != 0)
                ditem = (DocumentDownloadItem) fileList.getItem(0);
            if (ditem != null) {
                StorageFolder dir = ditem.getDirectory();
                OtString filepath = ditem.getContentPath();
                file = ((FileDirectory) dir).getFile(filepath.value);
            }

            boolean success = false;
            if (file != null) {
                DailyReadingManager manager = DailyReadingManager.getInstance();
                OtString contentPath = ditem.getContentPath();
                // The file must exist, and its content path must start with "readingtemplate_"
                // (ignoring case) and end with ".sqlite". For example, "readingtemplate_12.sqlite"
                // qualifies, while a ".db" file does not.
                success = contentPath.startsWithIgnoreCase("readingtemplate_") && contentPath.endsWithText(".sqlite", false);
            }

            if (success) {
                // Install the reading plan data from the template file.
                DailyReadingManager.getInstance().installTemplateFile(file, false);

                // Remove the resource id from the template fetcher's pending set.
                DailyReadingTemplateFetcher fetcher = (DailyReadingTemplateFetcher) DailyReadingTemplateFetcher.cache.get();
                long templateId = doc.templateId;
                synchronized (fetcher.lock) {
                    fetcher.pendingIds.remove(templateId);
                }
            } else if (file == null && doc.templateId > 0) {
                otNotificationCenter.Instance().PostNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION", new LongValue(doc.templateId));
            }

            // The pending id is cleared in every case, so a later `requestDownload` for the same
            // id can start a new request.
            synchronized (lock2) {
                pendingIds.remove(resourceId);
            }
        }

        DocumentDefinitionTask definitionTask = ComparableObject.asType(task, DocumentDefinitionTask.class);
        if (definitionTask != null) {
            TypedMap docs = definitionTask.documentsById;
            if (docs != null) {
                Iterator iterator = docs.iterator();
                while (iterator.hasNext()) {
                    Long id = (Long) iterator.next();
                    // When any returned document reports `allReadingPlanTemplates`, the id stays
                    // pending so the file download's result can clear it. A null map or no such
                    // document counts as failure.
                    if (((BookProduct) docs.getValue(id)).allReadingPlanTemplates()) {
                        return;
                    }
                }
            }
            synchronized (lock2) {
                pendingIds.remove(definitionTask.productId);
            }
            otNotificationCenter.Instance().PostNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION", new LongValue(definitionTask.productId));
            return;
        }
    }
}
