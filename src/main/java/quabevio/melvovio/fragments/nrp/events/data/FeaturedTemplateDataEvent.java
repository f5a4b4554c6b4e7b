package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData;

/**
 * This event arrives when data is loaded and fragment can be updated.
 */
public class FeaturedTemplateDataEvent {
    /**
     * cookie passed to query for this callback. we may have multiple query in progress and we will confirm data with specific cookie id.
     */
    private final int ThreadID;
    /**
     *  Template objects decoded from the query
     */
    private final FeaturedTemplatesData decoded;

    /**
     * Both values are fixed at construction; the decoded data may be null if the loader produced
     * none.
     */
    public FeaturedTemplateDataEvent(int threadID, FeaturedTemplatesData decoded)
    {
        // Compared by subscribers against the cookie of their pending query so that results from
        // an older query can be ignored.
        ThreadID = threadID;
        this.decoded = decoded;
    }

    /**
     * Get decoded data
     */
    public FeaturedTemplatesData getData()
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
