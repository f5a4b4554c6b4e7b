/*
 * Represents one reading-plan template day, identified by id, and reads its fields from the
 * template database on demand. Assignments and day number are fetched on first request and cached
 * in fields. Completion checks go to the daily reading manager's data context, keyed by a hash of
 * the day id and date.
 */
package unnamed;

public final class TemplateDay extends ComparableObject implements StateMarker {
	public final TemplateDatabaseSchema database;
	/**
	 * Null until getAssignments first runs; stays null when no database was given.
	 */
	public ObjectList2 assignments;
	public final long id;
	public OtString tableName;
	/**
	 * -1 means not yet loaded.
	 */
	private long dayNumber;

	public TemplateDay(long id, TemplateDatabaseSchema database) {
		this.database = database;
		this.assignments = null;
		this.id = id;
		this.tableName = null;
		this.dayNumber = -1L;
	}

	public final DailyReadingAssignment getFirstIncompleteAssignment(long date_in_millis) {
		ObjectList2 assignments2 = getAssignments();
		if (assignments2 != null) {
			// Returns the first assignment, in list order, whose reading for this date is missing
			// or has date_completed of zero or less; null when all are done or the list is empty.
			for (int assignment_index = 0; assignment_index < assignments2.items.size(); assignment_index++) {
				DailyReadingAssignment assignment = (DailyReadingAssignment) assignments2.get(assignment_index);
				ReadingPlanAssignment dailyReading = assignment.getOrCreateDayReading(date_in_millis);
				if (dailyReading == null || dailyReading.getInt64AtColumnNamed("date_completed") <= 0L) {
					return assignment;
				}
			}
		}
		return null;
	}

	public final ObjectList2 getAssignments() {
		if (this.assignments == null && this.database != null) {
			this.assignments = new ObjectList2(SharedMarker.class);
			TemplateDatabaseSchema databaseSchema = this.database;
			Object[] formatData = new Object[]{new OtString("template_assignments").value, "template_day_id", Long.valueOf(this.id), "assignment_order"};
			String sql = String.format("SELECT id FROM %1$s WHERE %2$s = %3$d ORDER BY %4$s", formatData);
			// The list is created empty before the query, so it exists even when no rows match;
			// rows go to an ActionDispatcher built with this day and code 21.
			databaseSchema.Query(sql, new ActionDispatcher(this, 21));
		}
		return this.assignments;
	}

	/** The day's description text from template_days; null when the row has none. */
	public final String getDescription() {
		OtString description = this.database.lookupStringColumn("description", this.id, "template_days");
		return description == null ? null : description.value;
	}

	public final long getDayNumber() {
		// A stored negative day number is read again on every call, since it stays below zero.
		if (this.dayNumber < 0L) {
			this.dayNumber = this.database.database.GetInt64ForColumn(this.id, "template_days", "day_number");
		}
		return this.dayNumber;
	}

	public final ReadingPlanDayRecord findTemplateDay(long reading_day) {
		ReadingPlanDayRecord result;
		// Reuses the existing plan-day record for this template day; otherwise creates one only if
		// a plan loads for reading_day, and returns null if none does.
		ReadingPlanDayRecord prev_day = ReadingPlanDayRecord.findByTemplateDay(reading_day, this);
		if (prev_day == null) {
			ReadingPlanRecord plan = ReadingPlanRecord.load(reading_day);
			if (plan == null) {
				result = prev_day;
				return result;
			}
			result = ReadingPlanDayRecord.createForPlan(plan, this);
			return result;
		}
		result = prev_day;
		return result;
	}

	public static OtString TableName() {
		return new OtString("template_days");
	}

	public final boolean isCompleted(long date_in_millis) {
		// Completion is per date: the plan-day row id is a hash of this day's id and
		// date_in_millis.
		long day_id = HashUtil.hashLong(this.id, date_in_millis);
		String sql = String.format("SELECT id FROM %1$s WHERE id = ? AND %2$s > 0", new Object[]{ReadingPlanDayRecord.TableName().value, "date_completed"});
		SelectQuery query = new SelectQuery(ReadingPlanDayRecord.TableName());
		query.setCustomSqlText(sql, ItemList.fromId(day_id));
		return DailyReadingManager.getInstance().GetManagedDataContext().queryIuids(query, false).items.size() > 0;
	}

	@Override
	public final boolean IsEqual(ComparableObject x) {
		StateMarker day = ComparableObject.asType(x, StateMarker.class);
		if (day != null) {
			// Equality compares ids only, after casting the StateMarker to TemplateDay.
			TemplateDay cast = (TemplateDay) day;
			if (this.id == cast.id) {
				return true;
			}
		}
		return false;
	}
}
