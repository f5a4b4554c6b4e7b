/*
 * A row of the analytics_experiments table, linking an experiment id and a customer id to a
 * variant, with a last-updated date and an optional local-forced marker. The new-entity
 * constructor sets variant 0 and a last-updated time of now. The id constructor loads an existing
 * row unchanged. Ids and the variant are stored as 64-bit values and narrowed to int on read. The
 * local_forced column is added to older databases by the version 2 migration in
 * otAnalyticsContext.
 */
package core.otFoundation.analytics;

public class otAnalyticsExperimentEntity extends unnamed.DatabaseRecord{
    private static final String TABLE_NAME = "analytics_experiments";
    public static final String CustomerIdColName = "customerId";
    public static final String ExperimentIdColName = "experimentId";
    public static final String ExperimentVariantColName = "experimentVariant";
    public static final String LastUpdatedColName = "lastUpdated";
    public static final String LocalForcedColName = "local_forced";

    public otAnalyticsExperimentEntity(final int experimentId, final long customerId, unnamed.DatabaseConnection connection){
        super(connection);
        SetExperimentId(experimentId);
        SetCustomerId(customerId);
        SetLastUpdated(unnamed.CalendarDate.now());
        // New entities start at variant 0 until a variant is set.
        SetExperimentVariant(0);
    }

    public otAnalyticsExperimentEntity(long id, unnamed.DatabaseConnection connection){
        super(id, connection);
    }

    public static unnamed.TableBuilder NewTableModel(){
        return CreateTableModel();
    }

    public static unnamed.TableBuilder CreateTableModel(){
        unnamed.TableBuilder results = new unnamed.TableBuilder(TABLE_NAME, true);
        results.addLongColumn(2, 2, 0L, ExperimentIdColName);
        results.addLongColumn(2, 2, 0L, CustomerIdColName);
        results.addLongColumn(2, 2, 0L, ExperimentVariantColName);
        results.addColumn(5, 2, LastUpdatedColName);
        // Declared here for new tables. The version 2 migration adds it as TEXT to existing
        // tables.
        results.addColumn(5, 0, LocalForcedColName);
        return results;
    }

    public static unnamed.TableBuilder TableModel(){
        return (unnamed.TableBuilder)sTableModel.get();
    }

    public static String TableName(){
        return TABLE_NAME;
    }

    public long CustomerId(){
        return GetInt64(CustomerIdColName);
    }

    public int ExperimentId(){
        // The narrowing cast is lossless for values written by SetExperimentId, because they come
        // from an int.
        return (int)GetInt64(ExperimentIdColName);
    }

    public int ExperimentVariant(){
        return (int)GetInt64(ExperimentVariantColName);
    }

    /**
     * The flag comes from whether a date is present: any stored date reads as true and null as
     * false. The date itself is not exposed.
     */
    public boolean GetLocalForced(){return GetDate(LocalForcedColName) != null;}

    @Override
    public String GetTableName() {
        return TableName();
    }

    public unnamed.CalendarDate LastUpdated(){
        return GetDate(LastUpdatedColName);
    }

    public void SetCustomerId(final long value){
        PutInt64(CustomerIdColName, value);
    }

    public void SetExperimentId(final int value){
        PutInt64(ExperimentIdColName, value);
    }

    public void SetExperimentVariant(final int value){
        PutInt64(ExperimentVariantColName, value);
    }

    public void SetLastUpdated(final unnamed.CalendarDate value){
        PutDate(LastUpdatedColName, value);
    }

    public void SetLocalForced(final boolean value) {
        // Setting true stores the current time, so setting it again refreshes that time. Setting
        // false clears the column to null.
        if (value) {
            PutDate(LocalForcedColName, unnamed.CalendarDate.now());
        }
        else {
            PutNull(LocalForcedColName);
        }
    }

    /**
     * Read by TableModel, which casts the held value.
     */
    public static unnamed.LazyValue sTableModel = new unnamed.LazyValue(new unnamed.MultiplexAdapter(22));
}
