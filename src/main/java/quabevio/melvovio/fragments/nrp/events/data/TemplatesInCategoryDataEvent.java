package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.TemplatesInCategoryData;

/**
 * Unlike the other data events these fields are not final, though nothing in the class changes
 * them after construction.
 */
public class TemplatesInCategoryDataEvent {

    /**
     * cookie passed to query for this callback. we may have multiple query in progress and we will confirm data with specific cookie id.
     */
    private int ThreadID;

    /**
     * The category the results belong to, used alongside the cookie to match a result to its
     * request.
     */
    private long categoryId;
    /**
     *  Template objects decoded from the query
     */
    private TemplatesInCategoryData decoded;
    /**
     * All three values are stored as given, with no checks.
     */
    public TemplatesInCategoryDataEvent(int threadID, TemplatesInCategoryData decoded, long categoryId)
    {
        ThreadID = threadID;
        this.decoded = decoded;
        this.categoryId = categoryId;
    }

    public long getCategoryId()
    {
        return categoryId;
    }
    /**
     * Get decoded data
     */
    public TemplatesInCategoryData getData()
    {
        return decoded;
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
