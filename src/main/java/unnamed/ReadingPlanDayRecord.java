/*
 * Persists one day of a reading plan as a managed data row and tracks whether it is complete. The
 * table schema is built once and cached statically, and each record links lazily to its
 * TemplateDay through the plan's template database. Completion compares the day's completed
 * assignments with the template day's assignments and stores a non-zero date_completed when they
 * match. Row ids come from hashing the template day id with the plan id, so createForPlan and
 * findByTemplateDay agree on the id.
 */
package unnamed;

import core.otFoundation.device.otDevice;
import core.otFoundation.logging.otLogger;

public final class ReadingPlanDayRecord extends ManagedDataObject
{
  /**
   * Filled lazily by TableModel; the constructor calls TableName, so the cache exists before any
   * instance's GetTableName reads it.
   */
  public static TableBuilder tableModel;

  /**
   * Null means not yet resolved; getTemplateDay retries the lookup on every call while it stays
   * null.
   */
  public TemplateDay templateDay;

  @Override
  public final OtString GetTableName()
  {
    return tableModel.GetTableName();
  }

  public ReadingPlanDayRecord(long id, DailyReadingManager manager, TemplateDay templateDay)
  {
    super(id, TableName(), manager.GetManagedDataContext());
    this.templateDay = templateDay;
  }

  public static TableBuilder TableModel()
  {
    if (tableModel == null)
    {
      tableModel = new TableBuilder("reading_plan_days", true);

      // date_completed defaults to 0, which the rest of the class treats as not completed.
      SqlColumn column = new SqlColumn();
      column.columnName = "date_completed";
      column.sqlType = 2;
      column.nullable = false;
      column.setLongValue(0L);
      column.primaryKey = false;

      column = SchemaHelper.addColumn(tableModel, column);
      column.columnName = "zz_template_day_id";
      column.sqlType = 2;
      column.nullable = false;
      column.primaryKey = false;
      tableModel.addColumn(column);
    }

    return tableModel;
  }

  public static OtString TableName()
  {
    return ReadingPlanDayRecord.TableModel().GetTableName();
  }

  public final StateMarker getTemplateDay()
  {
    if (templateDay == null)
    {
      // Resolution runs plan, then template, then the template's database; a null at any step or a
      // missing template_days row leaves templateDay null.
      ReadingPlanRecord plan = ReadingPlanRecord.load(getInt64AtColumnNamed("reading_plan_id"));
      ReadingPlanObject template;

      if (plan == null)
      {
        template = null;
      }
      else
      {
        template = plan.getTemplate();
      }

      if (template == null)
      {
        templateDay = null;
      }
      else
      {
        long templateDayId = getInt64AtColumnNamed("zz_template_day_id");
        TemplateDatabaseSchema database = ((ReadingTemplate)template).getDatabase();
        TemplateDay day;

        if (database.rowExists(templateDayId, "template_days"))
        {
          day = new TemplateDay(templateDayId, database);
        }
        else
        {
          day = null;
        }

        templateDay = day;
      }
    }

    return templateDay;
  }

  public final ObjectList getReadingsForDay()
  {
    SortSpec mapping = DailyReadingManager.getInstance().GetMappingTableStringsForTables(ReadingPlanDayRecord.TableName(), ReadingPlanAssignment.TableName());

    // Selects assignments linked to this day through the mapping column whose date_completed is
    // above 0, so only finished readings are counted.
    WhereClause where = new WhereClause();
    String column = mapping.primarySortColumn;
    where.addEqualsCondition(GetObjectId(), column);

    where.addParamCondition("date_completed", 0L, " > ");

    SelectQuery query = new SelectQuery(ReadingPlanAssignment.TableName());
    query.whereClause = where;

    return DailyReadingManager.getInstance().PerformFetchRequest(query);
  }

  public final void updateCompletion()
  {
    StateMarker day = this.getTemplateDay();

    if (day == null)
    {
      return;
    }

    ObjectList readings = this.getReadingsForDay();
    ObjectList2 assignments = ((TemplateDay)day).getAssignments();

    if (readings != null && assignments != null && readings.items.size() == assignments.items.size())
    {
      // date_completed is stamped and the event logged only on the first transition from 0, so
      // repeated calls keep the value first written.
      if (readings.items.size() == assignments.items.size() && getInt64AtColumnNamed("date_completed") == 0L)
      {
        putInt64AtColumnNamed("date_completed", otDevice.getInstance().getTotalStorage());

        ReadingPlanRecord plan = ReadingPlanRecord.load(getInt64AtColumnNamed("reading_plan_id"));

        if (plan != null)
        {
          DailyReadingManager.getInstance();
          DailyReadingManager.logReadingPlanEvent("reading_completed", plan);
        }
      }

      Save();
    }
    else
    {
      // Reached when the counts differ or a list is null, e.g. 2 completed readings against 3
      // assignments, so the day is reset to not completed.
      if (getInt64AtColumnNamed("date_completed") != 0L)
      {
        putInt64AtColumnNamed("date_completed", 0L);
      }

      Save();
    }
  }

  /**
   * Same count comparison as updateCompletion but writes nothing; with 3 assignments, 3 completed
   * readings return true and 2 return false.
   */
  public final boolean isCompleted()
  {
    StateMarker day = this.getTemplateDay();

    if (day == null)
    {
      otLogger.Instance().LogError("otReadingPlanDay::IsCompleted ended up with null templateDay");
      return false;
    }
    else
    {
      ObjectList readings = this.getReadingsForDay();
      ObjectList2 assignments = ((TemplateDay)day).getAssignments();

      return readings.items.size() == assignments.items.size();
    }
  }

  public static ReadingPlanDayRecord find(long id, TemplateDay templateDay)
  {
    DailyReadingManager manager = DailyReadingManager.getInstance();

    // Only an existing row yields a record; otherwise null.
    if (manager.GetManagedDataContext().isObjectAvailable(id, ReadingPlanDayRecord.TableName(), false))
    {
      return new ReadingPlanDayRecord(id, manager, templateDay);
    }

    return null;
  }

  public static ReadingPlanDayRecord findByTemplateDay(long planId, TemplateDay templateDay)
  {
    // A plan id of 0 or below yields null without a lookup.
    if (planId > 0L)
    {
      DailyReadingManager manager = DailyReadingManager.getInstance();
      ManagedDataContext context = manager.GetManagedDataContext();
      // Same hash as createForPlan, so this locates the row that method inserts for the same
      // template day and plan.
      long id = HashUtil.hashLong(templateDay.id, planId);

      if (context.isObjectAvailable(id, ReadingPlanDayRecord.TableName(), false))
      {
        return new ReadingPlanDayRecord(id, manager, templateDay);
      }
    }

    return null;
  }

  public static ReadingPlanDayRecord createForPlan(ReadingPlanRecord planObj, TemplateDay dayObj)
  {
    SettingsMap map = new SettingsMap();
    // Only the template day id is put in the new row's values.
    map.putId(dayObj.id, "zz_template_day_id");

    DailyReadingManager manager = DailyReadingManager.getInstance();
    ManagedDataContext context = manager.GetManagedDataContext();
    long planId = planObj.GetObjectId();
    long id = HashUtil.hashLong(dayObj.id, planId);
    context.beginTransaction();

    ReadingPlanDayRecord day;
    // A failed insert returns null; the plan association is made only after a successful insert,
    // and endTransaction runs on both paths.
    if (!context.insertObjectRow(id, map, ReadingPlanDayRecord.TableName()))
    {
      day = null;
    }
    else
    {
      day = new ReadingPlanDayRecord(id, manager, dayObj);
      manager.AssociateManagedDataObjects(day, planObj);
    }

    context.endTransaction();

    return day;
  }
}
