/*
 * Wraps one row of the reading-plan table and derives plan state from that row, the reading
 * template it points to, and the plan's per-day rows. Plans are created from a template by create,
 * or opened by id through load or loadFrom. Most queries resolve the template through getTemplate,
 * which caches it under lock; HandleNotification clears that cache when the template is deleted.
 * Progress, pace and missed-day figures combine countCompletedDays, getTotalDays and the goal
 * columns. Calendar-locked plans filter template days by today's date using buildDateFilter, which
 * requires a template that has a database.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.math.otMath;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public final class ReadingPlanRecord extends ManagedDataObject {

	/**
	 * Shared holder whose built table object supplies the table name returned by TableName.
	 */
	public static final LazyValue tableNameHolder = new LazyValue(new TableFactory2(5));
	/**
	 * Guards only reads and writes of cachedTemplate; the template fetch itself runs outside it.
	 */
	public final Object lock = new Object();
	/**
	 * Filled lazily by getTemplate and reset to null by HandleNotification.
	 */
	public ReadingPlanObject cachedTemplate = null;

	/**
	 * Passes a null data context to the superclass when manager is null, then subscribes to
	 * template-deletion notifications so the cached template can be dropped.
	 */
	public ReadingPlanRecord(long objectId, DailyReadingManager manager) {
		super(objectId, ReadingPlanRecord.TableName(), (manager == null ? ((ManagedDataContext) null)
				: manager.GetManagedDataContext()));

		otNotificationCenter notificationCenter = otNotificationCenter.Instance();
		notificationCenter.RegisterObjectForNotification(this,
				"TEMPLATE_DELETED_NOTIFICATION");
	}

	/**
	 * Uses the shared manager and returns null when no row with that id is available.
	 */
	public static ReadingPlanRecord load(long objectId) {
		return ReadingPlanRecord.loadFrom(objectId, DailyReadingManager.getInstance());
	}

	public static ReadingPlanRecord loadFrom(long objectId, DailyReadingManager manager) {
		boolean available = manager.GetManagedDataContext().isObjectAvailable(objectId,
				ReadingPlanRecord.TableName(), false);

		if (available) {
			return new ReadingPlanRecord(objectId, manager);
		}

		return null;
	}

	/**
	 * Returns null when templateObject is null or the row cannot be created; name must be non-null
	 * because its value is read before any null check.
	 */
	public static ReadingPlanRecord create(OtString name,
			ReadingPlanObject templateObject) {
		if (templateObject == null) {
			return null;
		}

		DailyReadingManager manager = DailyReadingManager.getInstance();
		ManagedDataContext context = manager.GetManagedDataContext();
		SettingsMap values = new SettingsMap();
		// Falls back from the given name to the template's abbreviated title, then to its full
		// title, then to "My Reading Plan".
		if (name.value.length() <= 0) {
			name = ((ReadingTemplate) templateObject).getTitleAbbr();
		}

		if ((name == null) || (name.value.length() <= 0)) {
			name = ((ReadingTemplate) templateObject).getTitle();
		}

		values.putValue("name", (name == null) || (name.value.length() <= 0)
				? new OtString("My Reading Plan") : name);
		ReadingTemplate template = (ReadingTemplate) templateObject;
		values.putId(template.getRevisionNumber(), "template_revision_number");
		values.putId(template.templateId, "reading_template_id");
		otLibrary library = otLibrary.getInstance();
		// Scans the template's product ids in order and keeps the first one the library resolves
		// to an available, non-DRM-restricted Bible, or 0 when none qualifies.
		Iterator products = template.getBibleProductIds().iterator();
		// first available, unrestricted Bible among the template's products
		Long preferredProductId;
		while (true) {
			if (!products.hasNext()) {
				preferredProductId = 0L;
				break;
			}
			LibraryProduct product = library.getDocument((Long) products.next());
			if ((product != null) && (product.isBible()) && (product.isAvailable())
					&& (!product.isDrmRestricted())) {
				preferredProductId = product.GetObjectId();
				break;
			}
		}

		values.putId(preferredProductId, "preferred_product_id");
		long newId = context.createObject(ReadingPlanRecord.TableName(),
				values);
		// A non-positive id from createObject means no row was created.
		if (newId <= 0) {
			return null;
		}

		ReadingPlanRecord plan = new ReadingPlanRecord(newId, manager);
		// For a "locked" template, the flag is written only if the plan's reloaded template also
		// reports "locked", so a template that fails to load leaves the column untouched; other
		// templates get 0.
		boolean locked = template.getTemplateType().equalsWithCase(
				"locked", true);
		if (locked) {
			ReadingPlanObject planTemplate = plan.getTemplate();
			if (planTemplate != null) {
				OtString templateType = ((ReadingTemplate) planTemplate).getTemplateType();
				if ((templateType != null) && (templateType.equalsWithCase("locked", true))) {
					plan.putInt64AtColumnNamed("locked_to_calendar",
							locked ? 1L : 0L);
				}
			}
		} else {
			plan.putInt64AtColumnNamed("locked_to_calendar", locked ? 1L : 0L);
		}

		double started = ((double) otDevice.getInstance().getTotalStorage());
		plan.putInt64AtColumnNamed("date_started", ((long) started));
		// The template product id is stored only when positive.
		if (template.GetProductId() > 0) {
			plan.putInt64AtColumnNamed("template_product_id",
					template.GetProductId());
		}

		// The plan is saved before the creation notification is posted, with the manager as sender
		// and the plan as payload.
		plan.Save();
		otNotificationCenter notificationCenter = otNotificationCenter.Instance();
		notificationCenter.PostNotification(manager, "NotifCreatedNewReadingPlan",
				plan);
		return plan;
	}

	public static OtString TableName() {
		return ((TableBuilder) ReadingPlanRecord.tableNameHolder.get()).GetTableName();
	}

	/**
	 * Returns null when there is no data context and an empty list when the query yields no rows.
	 * Otherwise it lists the template day id of each of this plan's day rows joined to an
	 * assignment whose date_completed is positive, in ascending order.
	 */
	public final ElementList getCompletedTemplateDayIds() {
		ManagedDataContext context = DailyReadingManager.getInstance()
				.GetManagedDataContext();
		ElementList dayIds = null;
		if (context != null) {
			OtString selectSql = OtString.format("SELECT %1$s FROM %2$s AS R JOIN %3$s AS A ",
					"zz_template_day_id", "reading_plan_days", "reading_plan_assignments");
			MutableText condition = MutableText.format(
					"A.reading_plan_day_id == R.rowid AND R.%1$s  == ? AND A.%2$s > 0 ORDER BY R.zz_template_day_id ASC",
					DailyReadingManager.getInstance()
							.GetMappingTableStringsForTables(ReadingPlanRecord.TableName(),
									ReadingPlanDayRecord.TableName()).primarySortColumn,
					"date_completed");
			ItemList arguments = new ItemList();
			arguments.addId(this.GetObjectId());
			WhereClause whereClause = new WhereClause(condition, arguments);
			SelectQuery query = new SelectQuery(ReadingPlanDayRecord.TableName());
			query.whereClause = whereClause;
			query.setCustomSql(selectSql, null);
			context.beginTransaction();
			ObjectList rows = context.queryRows(query);
			dayIds = new ElementList();
			if (rows != null) {
				for (int i = 0; i < rows.items.size(); i++) {
					IndexedItemList row = (IndexedItemList) rows.getItem(i);
					OtString column = new OtString("zz_template_day_id");
					DynamicValue value = (DynamicValue) row.valuesByKey.getValue(column.value);
					// A row with no value for the column contributes 0.
					long dayId = value == null ? 0L : value.getLong();
					dayIds.add(new LongValue(dayId));
				}
			}
			context.endTransaction();
		}
		return dayIds;
	}

	/**
	 * Only goal type 2 is computed; other types, or a plan whose template has no days, return 0.0.
	 * A goal of zero or less reports full progress. The result is capped at 1.0.
	 */
	public final double getProgress(CalendarDate date) {
		if (this.getGoalType() == 2) {
			long goal = this.getInt64AtColumnNamed("reading_goal");
			if (goal <= 0L) {
				return 1.0;
			}
			if (this.getTotalDays() != 0) {
				// Fraction of the goal period elapsed between the goal start date and the given
				// date.
				double elapsedFraction = (double) date.daysSince(new CalendarDate(
						this.getInt64AtColumnNamed("goal_start_date"), 2)) / goal;
				double startProgress = this.getDoubleAtColumnNamed("goal_start_progress");
				return otMath.min(ProgressMath.blend(1.0, startProgress, elapsedFraction,
						startProgress), 1.0);
			}
		}
		return 0.0;
	}

	@Override
	public final OtString GetTableName() {
		return ReadingPlanRecord.TableName();
	}

	/**
	 * Classifies pace against the reading goal: state 0 is behind, 1 is due today, 3 is ahead, and
	 * 2 is on track, finished, or not a goal-type-2 plan. The first value is the number of days of
	 * difference.
	 */
	public final BehindAheadState getBehindAhead() {
		CalendarDate today = new CalendarDate();
		if (this.getGoalType() != 2) {
			return new BehindAheadState(0L, 2);
		}

		long totalDays = this.getTotalDays();
		long completedDays = this.countCompletedDays();
		double tomorrowProgress = this.getProgress(today.addDays(1));
		double total = totalDays;
		// These defaults come from getProgress and are replaced below when the goal divides evenly
		// into the remaining days or the remaining days divide evenly into the goal.
		long expectedByTomorrow = (long) (tomorrowProgress * total);
		long expectedByToday = (long) (this.getProgress(today) * total);
		// Days already done when the goal was set, rounded from the stored start fraction.
		long startDays = otMath.round(this.getDoubleAtColumnNamed("goal_start_progress") * total);
		long remainingDays = totalDays - startDays;
		long goal = this.getInt64AtColumnNamed("reading_goal");
		int elapsedDays = today.daysSince(new CalendarDate(
				this.getInt64AtColumnNamed("goal_start_date"), 2));
		if (goal == 0L) {
			expectedByToday = remainingDays;
			expectedByTomorrow = 0L;
		} else if (goal <= remainingDays && remainingDays % goal == 0L) {
			long daysPerGoalDay = remainingDays / goal;
			expectedByToday = elapsedDays * daysPerGoalDay + startDays;
			elapsedDays++;
			expectedByTomorrow = daysPerGoalDay * elapsedDays + startDays;
		} else if (remainingDays > 0L && remainingDays < goal && goal % remainingDays == 0L) {
			long goalDaysPerDay = goal / remainingDays;
			expectedByToday = elapsedDays / goalDaysPerDay + startDays;
			elapsedDays++;
			expectedByTomorrow = elapsedDays / goalDaysPerDay + startDays;
		}

		// With 6 and 8 expected, 5 completed returns state 0 with 1, 7 returns state 1 with 1, and
		// 9 returns state 3 with 1. Exactly 8 completed, or every day completed, is on track.
		if (completedDays != totalDays && completedDays != expectedByTomorrow) {
			if (completedDays < expectedByToday) {
				return new BehindAheadState(expectedByToday - completedDays, 0);
			}

			if (completedDays < expectedByTomorrow) {
				return new BehindAheadState(expectedByTomorrow - completedDays, 1);
			}

			return new BehindAheadState(completedDays - expectedByTomorrow, 3);
		}

		return new BehindAheadState(0L, 2);
	}

	@Override
	public final void HandleNotification(ComparableObject sender,
			String notification, ComparableObject payload) {
		// Clears the cached template only when the payload is a LongValue matching this plan's
		// template id, so the next getTemplate call fetches it again.
		if ((notification == "TEMPLATE_DELETED_NOTIFICATION")
				|| (StringUtils.equals(notification, "TEMPLATE_DELETED_NOTIFICATION"))) {
			LongValue templateId = ComparableObject.asType(payload,
					LongValue.class);
			if ((templateId != null)
					&& (templateId.value == this.getInt64AtColumnNamed("reading_template_id"))) {
				synchronized (this.lock) {
					this.cachedTemplate = null;
					return;
				}
			}
		}
	}

	/**
	 * Stored values above 2 are read as 0; a negative stored value is returned unchanged.
	 */
	public final int getGoalType() {
		long goalType = this.getInt64AtColumnNamed("reading_goal_type");

		if (goalType > 2) {
			return 0;
		}

		return ((int) goalType);
	}

	/**
	 * Returns the lowest-numbered day of this plan's template that has no completed plan-day row
	 * for this plan, or null when there is no template, no database, or no match. For
	 * calendar-locked plans, only days dated today or later are considered.
	 */
	public final StateMarker findNextReadingDay() {
		ReadingPlanObject template = this.getTemplate();

		if (template != null) {
			Object[] args = new Object[8];
			String planColumn = DailyReadingManager
					.getInstance()
					.GetMappingTableStringsForTables(
							ReadingPlanDayRecord.TableName(),
							ReadingPlanRecord.TableName())
					.getSortColumnFor(ReadingPlanRecord.TableName());
			OtString readingDayTable = TemplateDay.TableName();
			OtString planDayTable = ReadingPlanDayRecord.TableName();
			Long planId = this.GetObjectId();
			Long templateId = ((ReadingTemplate) template).templateId;
			args[0] = readingDayTable.value;
			args[1] = "zz_template_day_id";
			args[2] = planDayTable.value;
			args[3] = planColumn;
			args[4] = planId;
			args[5] = "date_completed";
			args[6] = "reading_template_id";
			args[7] = templateId;

			MutableText sql = MutableText
					.format("SELECT rowid                                                                             FROM %1$s                                                                             WHERE rowid NOT IN (SELECT %2$s                                                                             FROM %3$s                                                                             WHERE %4$s = %5$d                                                                             AND %6$s > 0)                                                                             AND %7$s = %8$d ",
							args);
			// The database check comes first because buildDateFilter dereferences the template's
			// database without checking it.
			if (this.isLockedToCalendar() && (((ReadingTemplate) template).getDatabase() != null)) {
				sql.appendFormat("AND (%1$s) ", this.buildDateFilter(
						new CalendarDate(), true));
			}

			sql.appendFormat("ORDER BY %1$s LIMIT 1", "day_number");

			OtString sqlText = new OtString(sql);
			ReadingPlanObject currentTemplate = this.getTemplate();
			ObjectList2 days;

			if (currentTemplate != null) {
				TemplateDatabaseSchema database = ((ReadingTemplate) currentTemplate).getDatabase();

				if (database != null) {
					OtString databasePath = database.getDatabaseFilePath();
					// the template database is attached to the plan database for the query
					if ((databasePath != null)
							&& (DailyReadingManager.getInstance()
									.GetManagedDataContext().database.database
									.attachDatabase(databasePath.value, "templateDB"))) {
						SelectQuery query = new SelectQuery(
								TemplateDay.TableName());
						query.setCustomSql(sqlText, null);

						ObjectList rows = DailyReadingManager.getInstance()
								.PerformFetchRequest(query);

						// The attachment is removed once the fetch returns, whatever the fetch
						// found.
						DailyReadingManager.getInstance()
								.GetManagedDataContext().database.database
								.detachDatabase("templateDB");

						if ((rows != null) && (rows.items.size() != 0)) {
							days = new ObjectList2(StateMarker.class);
							TemplateDatabaseSchema templateDatabase = ((ReadingTemplate) this.getTemplate()).getDatabase();
							for (int i = 0; i < rows.items.size(); i++) {
								LongValue dayId = (LongValue) rows.getItem(i);
								// Each returned rowid becomes a template day bound to the
								// template's database; only the first is returned.
								days.addItem(new TemplateDay(dayId.value, templateDatabase));
							}
						} else {
							days = null;
						}
					} else {
						days = null;
					}
				} else {
					days = null;
				}
			} else {
				days = null;
			}

			if ((days != null) && (days.items.size() != 0)) {
				return (StateMarker) days.get(0L);
			}
		}

		return null;
	}

	/**
	 * Returns 0 when the template has no days. Example: 199 of 200 days gives 0.995, which is
	 * reported as 0.99.
	 */
	public final double getCompletionFraction() {
		int totalDays = this.getTotalDays();
		if (totalDays == 0) {
			return 0;
		}

		double fraction = ((double) this.countCompletedDays());
		double total = ((double) totalDays);
		fraction /= total;

		// a nearly finished plan is not reported as complete
		if ((fraction >= 0.99) && (fraction < 1.0)) {
			return 0.99;
		}

		return fraction;
	}

	/**
	 * A fetch that finds no template is not cached, so later calls retry. When two callers fetch
	 * at once, the first non-null result stored is kept, though each caller returns its own fetch.
	 */
	public final ReadingPlanObject getTemplate() {
		ReadingPlanObject cached;
		synchronized (this.lock) {
			cached = this.cachedTemplate;
		}

		if (cached == null) {
			long templateId = this.getInt64AtColumnNamed("reading_template_id");
			ReadingPlanObject template = DailyReadingManager.getInstance().findTemplateById(templateId);

			synchronized (this.lock) {
				if ((this.cachedTemplate == null) && (template != null)) {
					this.cachedTemplate = template;
				}
			}

			return template;
		}

		return cached;
	}

	/**
	 * Returns an empty list when there is no template. Session ids come from the template's
	 * sessions table only when its database has one.
	 */
	public final ElementList getSessions() {
		ElementList reminders = new ElementList();
		ReadingPlanObject templateObject = this.getTemplate();
		if (templateObject != null) {
			ReadingTemplate template = ((ReadingTemplate) templateObject);
			ObjectList2 sessionIds = new ObjectList2(
					ValueHolder.class);
			TemplateDatabaseSchema database = template.getDatabase();

			// A missing database yields no sessions.
			if ((database != null) && database.hasSessionsTable) {
				database.Query(
						String.format("SELECT rowid FROM %1$s",
								"template_sessions"),
						new QueryResultHandler(database, sessionIds));
			}

			ObjectArray sessions = sessionIds.toTypedList();
			ManagedDataSet dataSet = DailyReadingManager.getInstance();
			OtString reminderTable = ReadingPlanReminder.TableName();
			int index = 0;
			ObjectList reminderIds = dataSet.GetAssociatedObjectIds(this, reminderTable, 0);

			// Reminders are pruned and created per session only when the template has more than
			// one session; with zero or one, the existing reminders are just listed.
			if (sessions.length > 1) {
				if (reminderIds != null) {
					for (LongValue reminderId : (ArrayList<LongValue>) reminderIds.items) {
						ManagedDataObject reminder = new ReadingPlanReminder(reminderId.value,
								DailyReadingManager.getInstance());
						// reminders without a session are removed
						if (reminder.getInt64AtColumnNamed("template_session_id") == 0L) {
							DailyReadingManager.getInstance().deleteReadingPlan(reminder);
						}
					}
				}

				Iterator sessionIterator = sessions.iterator();
				while (sessionIterator.hasNext()) {
					// Ensures one reminder exists for each session id.
					ReadingPlanReminder.findOrCreate(this, ((ValueHolder) sessionIterator.next()).value);
				}
			}

			// Lists every reminder row linked to this plan, ordered by session id.
			SelectQuery query = new SelectQuery(ReadingPlanReminder.TableName());
			query.setWhereClause(String.format(
					"%1$s = ?",
					DailyReadingManager
							.getInstance()
							.GetMappingTableStringsForTables(ReadingPlanRecord.TableName(),
									ReadingPlanReminder.TableName()).primarySortColumn),
					ItemList.fromId(this.GetObjectId()));
			query.setOrderTerms(String.format("%1$s ASC", "template_session_id"));

			ObjectList rows = DailyReadingManager.getInstance().PerformFetchRequest(query);

			if (rows != null) {
				for (; index < rows.items.size(); index++) {
					reminders.add(new ReadingPlanReminder(((LongValue) rows.getItem(index)).value,
							DailyReadingManager.getInstance()));
				}
			}
		}

		return reminders;
	}

	/**
	 * Counts this plan's day rows with a positive date_completed, or returns 0 when there is no
	 * data context.
	 */
	public final int countCompletedDays() {
		ManagedDataContext context = DailyReadingManager.getInstance()
				.GetManagedDataContext();
		if (context != null) {
			SortSpec mapping = DailyReadingManager.getInstance()
					.GetMappingTableStringsForTables(ReadingPlanRecord.TableName(),
							ReadingPlanDayRecord.TableName());
			MutableText condition = new MutableText(mapping.primarySortColumn);
			condition.appendString(" == ? AND ");
			condition.appendString("date_completed");
			condition.appendString(" > 0 ");
			ItemList arguments = new ItemList();
			arguments.addId(this.GetObjectId());

			WhereClause whereClause = new WhereClause(condition, arguments);
			SelectQuery query = new SelectQuery(
					ReadingPlanDayRecord.TableName());
			query.whereClause = whereClause;
			context.beginTransaction();
			int size = context.queryIuids(query, false).items.size();
			context.endTransaction();
			return size;
		}

		return 0;
	}

	/**
	 * Day count from the template, or 0 when the template cannot be found.
	 */
	public final int getTotalDays() {
		ReadingPlanObject template = this.getTemplate();

		if (template == null) {
			return 0;
		}

		return ((ReadingTemplate) template).getTemplateCount();
	}

	/**
	 * For a calendar-locked plan, counts distinct template dates (month and day, plus year when
	 * the table has that column) that match the strict, non-inclusive date filter from today. It
	 * returns 0 when there is no template database. Otherwise it returns total days minus
	 * completed days.
	 */
	public final int countMissedDays() {
		if (this.isLockedToCalendar()) {
			TemplateDatabaseSchema database;
			ReadingPlanObject template = this.getTemplate();

			if (template == null) {
				database = null;
			} else {
				database = ((ReadingTemplate) template).getDatabase();
			}

			if (database == null) {
				return 0;
			}

			String groupColumns;
			if (database.hasYearColumn) {
				groupColumns = String.format("%1$s, %2$s, %3$s", "month",
						"day_of_month", "year");
			} else {
				groupColumns = String.format("%1$s, %2$s", "month", "day_of_month");
			}

			String dateFilter = this.buildDateFilter(new CalendarDate(),
					false);

			String sql = String
					.format("SELECT COUNT(*) FROM (SELECT %1$s FROM %2$s WHERE %3$s GROUP BY %1$s)",
							groupColumns, TemplateDay.TableName().value, dateFilter);
			LongValue count = new LongValue(0);

			// The handler writes the count into count; it stays 0 if the query yields nothing.
			database.Query(sql, new ResultHandler(count, 3));

			return ((int) count.value);
		}

		return this.getTotalDays() - this.countCompletedDays();
	}

	public final boolean isCompleted() {
		return this.getInt64AtColumnNamed("date_completed") > 0L;
	}

	public final boolean isLockedToCalendar() {
		return this.getInt64AtColumnNamed("locked_to_calendar") != 0L;
	}

	/**
	 * A custom plan was not made from a reading template, so it has no template revision to
	 * follow.
	 */
	public final boolean isCustom() {
		return this.getInt64AtColumnNamed("reading_template_id") == 0L;
	}

	/**
	 * Recomputes the completion of each of the plan's days after assignments moved between days.
	 * Returns false when the days cannot be read.
	 */
	public final boolean rebuildDays() {
		DailyReadingManager manager = DailyReadingManager.getInstance();
		ObjectList dayIds = manager.GetAssociatedObjectIds(this, ReadingPlanDayRecord.TableName(), 0);
		if (dayIds == null) {
			return false;
		}

		for (LongValue dayId : (ArrayList<LongValue>) dayIds.items) {
			new ReadingPlanDayRecord(dayId.value, manager, null).updateCompletion();
		}

		return true;
	}

	/**
	 * Switches the plan to goal type 2 and records the current completion fraction as the starting
	 * point used by getProgress and getBehindAhead. These columns are only written here; nothing
	 * is saved.
	 */
	public final void setReadingGoal(long goal) {
		this.putInt64AtColumnNamed("reading_goal_type", ((long) 2));
		this.putInt64AtColumnNamed("reading_goal", goal);
		this.putInt64AtColumnNamed("goal_start_date",
				((long) new CalendarDate().toUnixSeconds()));
		double progress = this.getCompletionFraction();
		this.putDoubleAtColumnNamed("goal_start_progress", progress);
	}

	/**
	 * Returns false without a template; otherwise it returns the result of Save. A plan whose
	 * template has zero days counts as finished, because zero completed days equals zero total.
	 */
	public final boolean markRead() {
		ReadingPlanObject template = this.getTemplate();
		if (template == null) {
			return false;
		}

		long now = otDevice.getInstance().getTotalStorage();
		boolean completed = false;

		if (this.countCompletedDays() == this.getTotalDays()) {
			// The completion event is logged only on the transition from not completed, so
			// repeated calls on a finished plan do not log again.
			if (this.getInt64AtColumnNamed("date_completed") == 0) {
				DailyReadingManager.getInstance().logReadingPlanEvent(
						"plan_completed", this);
			}

			this.putInt64AtColumnNamed("date_last_read", now);
			this.putInt64AtColumnNamed("date_completed", now);
			completed = true;
		} else if (this.getInt64AtColumnNamed("date_completed") != 0) {
			this.putInt64AtColumnNamed("date_completed", 0);
		} else {
			this.putInt64AtColumnNamed("date_last_read", now);
		}

		boolean saved = this.Save();

		// The completion notification is posted only if the save succeeded.
		if ((saved) && (completed)) {
			otNotificationCenter notificationCenter = otNotificationCenter.Instance();
			notificationCenter.PostNotification(
					this,
					"NotifReadingPlanCompleted", ComparableObject
							.asType(this, ComparableObject.class));
		}

		return saved;
	}

	/**
	 * Uses Calendar fields YEAR, MONTH (zero-based, hence +1) and DAY_OF_MONTH. Example: March 5
	 * inclusive without a year column gives "(month = 3 AND day_of_month >= 5) OR month > 3".
	 */
	public final String buildDateFilter(CalendarDate date, boolean inclusive) {
		Calendar calendar = date.calendar;
		int dayOfMonth = calendar.get(5);
		int month = calendar.get(2) + 1;
		String comparison = inclusive ? ">=" : ">";

		// The template and its database must be non-null here; both callers check this first.
		if (((ReadingTemplate) this.getTemplate()).getDatabase().hasYearColumn) {
			return String
					.format("%1$s = %2$d AND ((%3$s = %4$d AND %5$s %6$s %7$d) OR %3$s > %4$d) OR %1$s > %2$d",
							"year", Integer.valueOf(calendar.get(1)), "month", Integer.valueOf(month),
							"day_of_month", comparison, Integer.valueOf(dayOfMonth));
		}

		return String.format("(%1$s = %2$d AND %3$s %4$s %5$d) OR %1$s > %2$d",
				"month", Integer.valueOf(month), "day_of_month", comparison, Integer.valueOf(dayOfMonth));
	}
}
