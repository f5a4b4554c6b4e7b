/*
 * Maps rows of reading_plan_assignments, whose schema is built once, on first use, into a static
 * field. findById asks the shared DailyReadingManager context whether the id exists and returns a
 * wrapper only when it does.
 */
package unnamed;

public final class ReadingPlanAssignment extends ManagedDataObject {
	public static TableBuilder tableModel;

	public static OtString TableName() {
		return TableModel().GetTableName();
	}

	public static ReadingPlanAssignment findById(long id) {
		DailyReadingManager readingManager = DailyReadingManager.getInstance();
		// Availability is checked before construction, so an unknown id yields null rather than a
		// wrapper around a missing row.
		if (readingManager.GetManagedDataContext().isObjectAvailable(id, TableName(), false)) {
			return new ReadingPlanAssignment(id, readingManager);
		}
		return null;
	}

	public static TableBuilder TableModel() {
		if (tableModel == null) {
			tableModel = new TableBuilder("reading_plan_assignments", true);
			// reading_time and date_completed are non-null, use sqlType 2, and are given 0L
			// through setLongValue. zz_template_assignment_id is non-null with no value set.
			SqlColumn attr = new SqlColumn();
            attr.columnName = "reading_time";
            attr.sqlType = 2;
            attr.nullable = false;
            attr.setLongValue(0L);
            attr.primaryKey = false;
			attr = PathBuilderUtils.attachSqlColumn(tableModel, attr);
            attr.columnName = "date_completed";
            attr.sqlType = 2;
            attr.nullable = false;
            attr.setLongValue(0L);
            attr.primaryKey = false;
			attr = PathBuilderUtils.attachSqlColumn(tableModel, attr);
            attr.columnName = "zz_template_assignment_id";
            attr.sqlType = 2;
            attr.nullable = false;
            attr.primaryKey = false;
			tableModel.addColumn(attr);
		}
		return tableModel;
	}

	@Override
	public final OtString GetTableName() {
		return tableModel.GetTableName();
	}

	/**
	 * Calls TableName(), so creating a row also builds the schema if needed, which GetTableName
	 * relies on.
	 */
	public ReadingPlanAssignment(long id, DailyReadingManager readingManager) {
		super(id, TableName(), readingManager.GetManagedDataContext());
	}
}
