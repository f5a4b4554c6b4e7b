/*
 * Database record for one row of the Services table. Its lookups read the service's
 * ServiceResponses rows newest first, ordered by descending rowid.
 */
package unnamed;

public final class ServiceRecord extends DatabaseRecord {
    public static final LazyValue instanceCache = new LazyValue(new ObjectFactory(24));

    @Override
    public final String GetTableName() {
        return "Services";
    }

    /**
     * Walks the responses from newest to oldest and returns the first one that is either not
     * consented or consented and still active. A consented but inactive response is skipped. The
     * result is null when there are no responses or when every response is consented and inactive.
     */
    public final ServiceResponseRecord findConsentedResponse() {
        LazyValue lazyValue = ServiceResponseRecord.factory;
        TextRunIterable Query = mContext.Query(this, "ServiceResponses", String.format("%1$s.rowid DESC", "ServiceResponses"));
        for (int i = 0; i < ((LongArrayList) Query).size; i++) {
            ServiceResponseRecord responseRecord = new ServiceResponseRecord(((LongArrayList) Query).values[i], mContext);
            if (!responseRecord.GetBool("ConsentValue") || (responseRecord.GetBool("ConsentValue") && responseRecord.isActive())) {
                return responseRecord;
            }
        }
        return null;
    }

    public final ServiceResponseRecord findLatestResponse() {
        LazyValue lazyValue = ServiceResponseRecord.factory;
        TextRunIterable Query = mContext.Query(this, "ServiceResponses", String.format("%1$s.rowid DESC", "ServiceResponses"));
        // Only the first id is read, which is the newest by rowid; an empty result gives null.
        if (((LongArrayList) Query).size > 0) {
            return new ServiceResponseRecord(((LongArrayList) Query).values[0], mContext);
        }
        return null;
    }

    public ServiceRecord(long id, DatabaseConnection context) {
        super(id, context);
    }
}
