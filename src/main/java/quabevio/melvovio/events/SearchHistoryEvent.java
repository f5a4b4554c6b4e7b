/*
 * Carries a search history id with its query string, both immutable after construction. The query
 * may be null if null was passed in.
 */
package quabevio.melvovio.events;

public class SearchHistoryEvent {
    private final long mHistoryId;
    private final String mQurery ;


    public SearchHistoryEvent( long id, String qurery) {
        mHistoryId = id;
        mQurery = qurery;
    }

    public long getId() {
        return mHistoryId;
    }

    public String getQurery() {
        return mQurery;
    }
}
