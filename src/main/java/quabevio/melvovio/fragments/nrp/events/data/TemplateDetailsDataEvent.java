package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.TemplateDetailsData;

/**
 * This event arrives when data is loaded and fragment can be updated.
 */
public class TemplateDetailsDataEvent {
    /**
     * cookie passed to query for this callback. we may have multiple query in progress and we will confirm data with specific cookie id.
     */
    private final int ThreadID;
    /**
     *  Template details object  decoded from the query
     */
    private final TemplateDetailsData decoded;

    private final long templateID;
    /**
     * Stored as given by the caller; this class never checks or derives it.
     */
    private final int relatedCount;

    /**
     * The template id and related count are carried alongside the data so a subscriber can match
     * the result to the template it asked for.
     */
    public TemplateDetailsDataEvent(int threadID, TemplateDetailsData decoded, long templateID, int related_count)
    {
        ThreadID = threadID;
        this.decoded = decoded;
        this.templateID = templateID;
        relatedCount = related_count;
    }

    /**
     * Get decoded data
     */
    public TemplateDetailsData getData()
    {
        return decoded;
    }

    /**
     * Returns the count passed to the constructor, unchanged.
     */
    public int getRelatedCount() { return relatedCount; }

    /**
     * Get template id associated with callback for this request
     * @return template ID for related request
     */
    public long getTemplateID()
    {
        return templateID;
    }
    /**
     * Get ID associated with callback for this request
     * @return cookie id for related request
     */
    public int getThreadID()
    {
        return ThreadID;
    }
}
