package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.TemplatesForSearchData;

public class TemplatesForSearchDataEvent {

    /**
     * cookie passed to query for this callback. we may have multiple query in progress and we will confirm data with specific cookie id.
     */
    private final int ThreadID;
    /**
     *  TemplatesForSearch object decoded from the query
     */
    private final TemplatesForSearchData decoded;

    /**
     * The query text that produced these results, so a subscriber can drop results for a query
     * that is no longer current.
     */
    private final String searchQuery;
    /**
     * The data and query are stored as given; either may be null.
     */
    public TemplatesForSearchDataEvent(int threadID, TemplatesForSearchData templatesforsearchData, String query)
    {
        ThreadID = threadID;
        decoded = templatesforsearchData;
        searchQuery = query;
    }

    /**
     * Get decoded data
     */
    public TemplatesForSearchData getData()
    {
        return decoded;
    }

    public String getSearchQuery()
    {
        return searchQuery;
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
