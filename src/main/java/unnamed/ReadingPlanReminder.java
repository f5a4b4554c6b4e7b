/*
 * Stores a reminder time as day, hour and minute columns in one row per parent reading plan and
 * template session. The schema is built lazily into a static TableBuilder, and both the table name
 * and GetTableName read it from there. findOrCreate searches for an existing row linked to the
 * parent plan through the manager's mapping table and falls back to create when none is found.
 */
package unnamed;

public final class ReadingPlanReminder extends ManagedDataObject {
    public static TableBuilder tableModel = null;

    /**
     * With a null manager the row is bound to a null data context.
     */
    public ReadingPlanReminder(long databaseId, DailyReadingManager manager) {
        super(databaseId, TableName(), manager == null ? null : manager.GetManagedDataContext());
    }

    /**
     * Allocates a new row id, links it to the parent plan, writes the defaults day 0, hour 10 and
     * minute 0 (a 10:00 reminder) plus the session id, and saves before returning.
     */
    public static ReadingPlanReminder create(ReadingPlanRecord parentPlan, long idBookSession) {
        long randomBand = DailyReadingManager.getInstance().GetManagedDataContext().createObject(TableName(), null);
        ReadingPlanReminder plan = new ReadingPlanReminder(randomBand, DailyReadingManager.getInstance());
        DailyReadingManager.getInstance().AssociateManagedDataObjects(plan, parentPlan);
        plan.putInt64AtColumnNamed("day", 0L);
        plan.putInt64AtColumnNamed("hour", 10L);
        plan.putInt64AtColumnNamed("minute", 0L);
        plan.putInt64AtColumnNamed("template_session_id", idBookSession);
        plan.Save();
        return plan;
    }

    @Override
    public final OtString GetTableName() {
        return tableModel.GetTableName();
    }

    /**
     * The column that holds the parent plan's id comes from the mapping entry between the plan
     * table and the reminder table.
     */
    public static ReadingPlanReminder findOrCreate(ReadingPlanRecord parentPlan, long idBookSession) {
        String remindersTableName = DailyReadingManager.getInstance().GetMappingTableStringsForTables(ReadingPlanRecord.TableName(), TableName()).primarySortColumn;
        OtString remindersTableNameOT = remindersTableName == null ? null : new OtString(remindersTableName);
        // For parent id 7 and session 3, this yields "SELECT id FROM <table> WHERE <parent column>
        // = 7 AND template_session_id = 3".
        OtString query = OtString.format("SELECT id FROM %1$s WHERE %2$s = %3$d AND %4$s = %5$d",
                TableName().value, remindersTableNameOT.value,
            parentPlan.GetObjectId(), "template_session_id", idBookSession);
        SqliteRowReader reader = DailyReadingManager.getInstance().GetManagedDataContext().database.executeQuery(query, null);
        long rid = 0L;

        ReadingPlanReminder plan;
        try {
            // Only the first row's id is read. A missing reader or an empty result leaves rid at
            // 0.
            if (reader != null && reader.hasValidRow()) {
                rid = reader.readLong(0);
            }
        } catch (Throwable error) {
            reader.Dispose();
            throw error;
        }

        // The reader is disposed on both the normal path and the exception path.
        if (reader != null) {
            reader.Dispose();
        }

        // Any id of 0 or less is treated as not found, so a new reminder is created.
        if (rid > 0L) {
          plan = new ReadingPlanReminder(rid, DailyReadingManager.getInstance());
          return plan;
        } else {
          plan = create(parentPlan, idBookSession);
          return plan;
        }
    }

    /**
     * Builds the schema once and returns the cached builder on later calls. Each attachSqlColumn
     * call takes the configured column and returns the next column, which is then set up in turn.
     */
    public static TableBuilder TableModel() {
        if (tableModel == null) {
            tableModel = new TableBuilder("reading_plan_reminders", false);
            SqlColumn Column0 = new SqlColumn();
            Column0.columnName = "day";
            Column0.sqlType = 2;
            Column0.nullable = false;
            Column0.setLongValue(0L);
            Column0.primaryKey = false;
            SqlColumn Column1 = PathBuilderUtils.attachSqlColumn(tableModel, Column0);
            Column1.columnName = "hour";
            Column1.sqlType = 2;
            Column1.nullable = false;
            Column1.setLongValue(0L);
            Column1.primaryKey = false;
            SqlColumn Column2 = PathBuilderUtils.attachSqlColumn(tableModel, Column1);
            Column2.columnName = "minute";
            Column2.sqlType = 2;
            Column2.nullable = false;
            Column2.setLongValue(0L);
            Column2.primaryKey = false;
            tableModel.addColumn(Column2);
            // The level is set to 2 before the nullable template_session_id column is added and is
            // reset to 1 afterwards.
            tableModel.setLevel(2);
            SqlColumn Column = new SqlColumn();
            Column.columnName = "template_session_id";
            Column.sqlType = 2;
            Column.nullable = true;
            Column.primaryKey = false;
            Column.setLongValue(0L);
            tableModel.addColumn(Column);
            tableModel.setLevel(1);
        }

        return tableModel;
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }
}
