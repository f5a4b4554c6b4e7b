/*
 * Record whose active state comes from its related receipt requests and whose paused state comes
 * from a stored flag. isActive walks the related ReceiptRequests rows newest first by rowid and
 * reports true at the first one with non-empty ResponseContents.
 */
package unnamed;

/**
 * Database record for the ServiceResponses table, including the stored consent value.
 */
public final class ServiceResponseRecord extends DatabaseRecord implements BooleanStateSource {
    public static final Cache factory = new Cache(new ObjectFactory(25));

    public ServiceResponseRecord(long id, DatabaseConnection databaseConnection) {
        super(id, databaseConnection);
    }

    @Override
    public final boolean isActive() {
        LazyValue cache = ConsentReceiptRequest.holder;
        // The result is read as a list of row ids; with no rows the loop never runs and the answer
        // is false.
        TextRunIterable results = this.mContext.Query(this, "ReceiptRequests", String.format("%1$s.rowid DESC", "ReceiptRequests"));
        for (int i = 0; i < ((LongArrayList) results).size; i++) {
            if (!OtString.isNullOrEmpty(new ConsentReceiptRequest(((LongArrayList) results).values[i], this.mContext).GetString("ResponseContents"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isPaused() {
        // Paused simply mirrors the ConsentValue column.
        return GetBool("ConsentValue");
    }

    @Override
    public final String GetTableName() {
        return "ServiceResponses";
    }
}
