/*
 * A row of the analytics_events table, holding one analytics event. The connection-only
 * constructor makes a new record and fills defaults: a random UUID id, "{}" parameters, the
 * current timestamp and handled set to false. The id constructor wraps an existing row and sets
 * nothing. Parameters are stored as JSON text, built by letting each AnalyticsParam write itself
 * into one object. The table model is kept in the lazy holder sTableModel and returned by
 * TableModel.
 */
package core.otFoundation.analytics;

/**
 * Represents an analytics event
 */
public class otAnalyticsEvent extends unnamed.DatabaseRecord {
    private static final String TABLE_NAME = "analytics_events";
    public static final String EventContextColName = "eventContext";
    public static final String EventHandledColName = "eventHandled";
    public static final String EventIdColName = "eventId";
    public static final String EventNameColName = "eventName";
    public static final String EventParamsColName = "eventParams";
    public static final String EventTimestampColName = "eventTimestamp";

    /**
     * These defaults mean a new event has an id, a timestamp and valid JSON parameters before any
     * setter is called.
     */
    public otAnalyticsEvent(unnamed.DatabaseConnection connection) {
        super(connection);
        SetEventId(new unnamed.RandomIdentity().uuid.toString());
        SetEmptyEventParams();
        SetEventTimestamp(unnamed.CalendarDate.now());
        SetEventHandled(false);
    }

    public void SetEventParams(AnalyticsParam ... params){
        // Wraps the varargs in a sequence and reuses the sequence overload.
        SetEventParams(new unnamed.ObjectArray(AnalyticsParam.class, params));
    }

    public void SetEventParams(unnamed.IndexedSequence params){
        // A null argument falls back to "{}", so this method never leaves the column empty. An
        // empty sequence stores an object with no keys.
        if(params != null) {
            unnamed.JsonObjectWrapper paramObject = new unnamed.JsonObjectWrapper();
            // The cast assumes every item in the sequence is an AnalyticsParam.
            for(AnalyticsParam entry : (Iterable<AnalyticsParam>) params){
                entry.SetToJsonObject(paramObject);
            }
            PutString(EventParamsColName, paramObject.json.toString());
        } else {
            SetEmptyEventParams();
        }
    }

    public otAnalyticsEvent(long id, unnamed.DatabaseConnection connection){
        // Loads the row with the given id and applies no defaults.
        super(id, connection);
    }

    public static unnamed.TableBuilder NewTableModel() {
        return CreateTableModel();
    }

    public static unnamed.TableBuilder CreateTableModel() {
        unnamed.TableBuilder results = unnamed.PathBuilderUtils.newTableModel(TABLE_NAME, 1, EventIdColName, true, 2);
        results.addColumn(1, 2, EventNameColName);
        results.addColumn(1, 2, EventParamsColName);
        // Uses the same column type code, 5, as the date columns in otAnalyticsExperimentEntity.
        // It is read back with GetDate.
        results.addColumn(5, 2, EventTimestampColName);
        results.addColumn(2, 2, EventHandledColName);
        results.addColumn(1, 2, EventContextColName);
        return results;
    }

    public static unnamed.TableBuilder TableModel() {
        return (unnamed.TableBuilder) sTableModel.get();
    }

    public static String TableName() {
        return TABLE_NAME;
    }

    public String EventContext() {
        return GetString(EventContextColName);
    }

    public boolean EventHandled() {
        return GetBool(EventHandledColName);
    }

    public String EventId() {
        return GetString(EventIdColName);
    }

    public String EventName() {
        return GetString(EventNameColName);
    }

    public String EventParams() {
        return GetString(EventParamsColName);
    }

    public unnamed.CalendarDate EventTimestamp() {
        return GetDate(EventTimestampColName);
    }

    @Override
    public String GetTableName() {
        return TableName();
    }

    public void SetEmptyEventParams(){
        // "{}" is an empty JSON object, so code that parses this column always gets an object.
        PutString(EventParamsColName, "{}");
    }

    public void SetEventContext(final String value) {
        PutString(EventContextColName, value);
    }

    public void SetEventHandled(final boolean value) {
        PutBool(EventHandledColName, value);
    }

    public void SetEventId(final String value) {
        PutString(EventIdColName, value);
    }

    public void SetEventName(final String value) {
        PutString(EventNameColName, value);
    }

    public void SetEventTimestamp(final unnamed.CalendarDate value) {
        PutDate(EventTimestampColName, value);
    }

    /**
     * Read by TableModel, which casts the held value.
     */
    public static unnamed.LazyValue sTableModel = new unnamed.LazyValue(new unnamed.MultiplexAdapter(21));
}
