/*
 * Managed record for a search options set, with its schema built once in a static TableBuilder and
 * a link to one SearchFilter. loadByRowId finds, through the SearchFilter table's relations, the
 * column pointing at this table, caches that column name in a static field shared by every
 * instance, selects it for this row and loads the filter. save links a filter or, given null,
 * unlinks the current one.
 */
package unnamed;

public final class SearchOptionsSet extends ManagedDataObject
{
  public SearchOptionsSet(long iuid, OtString uuid, ManagedDataContext context) {
    super(iuid, uuid, context);
  }

  @Override
  public final OtString GetTableName() {
    // Reads the static tableModel directly, so TableModel or TableName must have run before, or
    // this throws NullPointerException.
    return tableModel.GetTableName();
  }

  public static OtString TableName() {
    return TableModel().GetTableName();
  }

  public final SearchFilter loadByRowId() {
    OtString pkey = cachedTableName;
    SearchOptions options = dataContext;
    // Resolved only while the static cache is empty; if several relations match, the last one
    // wins.
    if (pkey == null && options != null) {
      TableRegistry dataStore = SearchOptions.DataModel();
      if (dataStore != null) {
        OtString filterTable = SearchFilter.TableName();
        ObjectList tableRelations = dataStore.getTable(filterTable.value).collectRelations();

        for (int i = 0; i < tableRelations.items.size(); ++i) {
          TableRelation relation = (TableRelation) tableRelations.getItem(i);
          if (relation != null) {
            TableBuilder otherTable = relation.relatedTable;
            if (otherTable != null && otherTable.GetTableName().equalsIgnoreCase(TableName())) {
              cachedTableName = relation.getPrimaryKeyColumn();
            }
          }
        }
      }
    }

    // Builds SELECT <linking column> FROM <table> with rowid = ? bound to this object's id.
    SelectQuery query = new SelectQuery();
    query.setTableName(TableName());
    MutableText sql = new MutableText("SELECT ");
    sql.appendOTString(cachedTableName);
    sql.appendString(" FROM ");
    sql.appendOTString(TableName());
    OtString sqlName = new OtString(sql);
    query.setCustomSql(sqlName, null);
    sql = new MutableText("rowid = ?");
    ItemList args = new ItemList();
    args.addId(GetObjectId());
    query.whereClause = new WhereClause(sql, args);
    ElementList results = mManagedDataContext.queryIuids(query, false);
    SearchOptions searchOptions = BaseRecord.asType(options, SearchOptions.class);
    // A filter is loaded only for exactly one result with a non-zero id; otherwise null.
    if (results.items.size() == 1) {
      long searchId = ((LongValue) results.getItem(0L)).value;
      if (searchId != 0L) {
        return searchOptions.loadFilter(searchId);
      }
    }

    return null;
  }

  public final void save(SearchFilter searchFilter) {
    // Null means clear: the filter found by loadByRowId, if any, is unlinked.
    if (searchFilter == null) {
      SearchFilter current = loadByRowId();
      if (current != null) {
        mManagedDataContext.unlinkObjects(this, current);
      }

      return;
    }

    mManagedDataContext.associateObjects(this, searchFilter);
  }

  public static TableBuilder TableModel() {
    // Built on first call and reused, without synchronization. Each attachSqlColumn call receives
    // the column just filled and returns the next; the last, context, is added with addColumn, and
    // all four columns are non-null and not primary keys.
    if (tableModel == null) {
      tableModel = new TableBuilder("search_options_sets", true);
      SqlColumn title = new SqlColumn();
      title.columnName = "title";
      title.sqlType = 1;
      title.nullable = false;
      title.setLongValue(0L);
      title.primaryKey = false;
      SqlColumn sort = PathBuilderUtils.attachSqlColumn(tableModel, title);
      sort.columnName = "sort";
      sort.sqlType = 2;
      sort.nullable = false;
      sort.setLongValue(0L);
      sort.primaryKey = false;
      SqlColumn databaseType = PathBuilderUtils.attachSqlColumn(tableModel, sort);
      databaseType.columnName = "database_type";
      databaseType.sqlType = 2;
      databaseType.nullable = false;
      databaseType.setLongValue(1L);
      databaseType.primaryKey = false;
      SqlColumn context = PathBuilderUtils.attachSqlColumn(tableModel, databaseType);
      context.columnName = "context";
      context.sqlType = 2;
      context.nullable = false;
      context.setLongValue(2L);
      context.primaryKey = false;
      tableModel.addColumn(context);
    }

    return tableModel;
  }

  public static TableBuilder tableModel;
  public SearchOptions dataContext;
  public static OtString cachedTableName;
}
