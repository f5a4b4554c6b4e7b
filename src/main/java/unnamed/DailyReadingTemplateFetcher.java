/*
 * Asks the server at most once per 24-hour window whether the stored daily-reading templates have
 * newer revisions. It gathers the ids and stored revision numbers of non-plan templates, saves the
 * check time in setting 1362, and enqueues an asynchronous GET. The callback receives this object,
 * the id list and the revision lookup.
 */
package unnamed;

import core.otFoundation.device.otDevice;

import java.util.ArrayList;

public final class DailyReadingTemplateFetcher extends ComparableObject {
    // Helper object for looping over available daily reading templates
    public static final Cache cache = new Cache(new ObjectFactory(18));
    public Object templateFactory;
    /**
     * Must be set before fetchTemplateVersions is called, which reads the template list from it.
     */
    public DailyReadingManager readingManager;
    public ObjectSet seenIds;
    public final Object lock = new Object();
    // The template ids the server reports as newer than the stored revisions, and the ids whose
    // template download has not finished yet; both are guarded by lock.
    public final ObjectSet updatedTemplateIds = new ObjectSet(new Long[0]);
    public final ObjectSet pendingIds = new ObjectSet(new Long[0]);

    public final void fetchTemplateVersions() {
        long currentTime = otDevice.getInstance().getTotalStorage();
        // A stored 0 means the check has never run, so the first call always proceeds; otherwise,
        // with a last value of 100000, a current value of 186400 passes (a gap of exactly 86400)
        // and 186399 does not.
        long lastCheckedTime = SettingsManager.getInstance().readInt64(1362, 0);
        // Dont update more than once every 24 hours.
        boolean canUpdate = lastCheckedTime == 0 ||
                currentTime - lastCheckedTime >= 24 * 3600;

        if (canUpdate) {
            ObjectList2 templatesList = this.readingManager.getTemplateList();
            if (templatesList != null) {
                ArrayList<ReadingTemplate> templates = (ArrayList<ReadingTemplate>) templatesList.items;

                if (templates.size() > 0) {
                    // The time is saved before the request is sent, so a failed request still
                    // waits a full window before the next try; an empty template list leaves the
                    // time unchanged.
                    SettingsManager.getInstance().saveInt64(1362, true, currentTime);

                    ElementList templateIdsList = new ElementList();

                    TypedMap storedVersionsLookup = new TypedMap(Long.class);
                    for (ReadingTemplate dailyReadingTemplate : templates) {
                        // Dont do anything with plan templates
                        if (dailyReadingTemplate.GetProductId() > 0)
                            continue;

                        long templateId = dailyReadingTemplate.templateId;
                        templateIdsList.add(new LongValue(templateId));
                        storedVersionsLookup.put(templateId, dailyReadingTemplate.getRevisionNumber());
                    }


                    // The ids are joined with commas, so ids 3 and 7 give "template_ids=3,7"; if
                    // every template is a plan template the list is empty and the request is still
                    // sent.
                    String urlStr =
                            UrlBuilder2.buildUrl(
                                    "www.",
                                    "readerapp.example",
                                    "/api/",
                                    "daily_reading_v2.php?",
                                    "type=template_versions&supportsDevotionalPlans=true&template_ids=",
                                    templateIdsList.joinWithSeparator(",").value);

                    ApiClient apiClient = new ApiClient();
                    MultiTaskCallback callback = new MultiTaskCallback(this, templateIdsList, storedVersionsLookup, this, 2);
                    apiClient.enqueue(new MelvoVioAuthHeaders(HttpMethod.GET, urlStr, 0), callback);
                }
            }
        }
    }
}
