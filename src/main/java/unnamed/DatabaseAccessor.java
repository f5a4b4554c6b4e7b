/*
 * Data access over a PooledSqliteDatabase held in the database field: thin statement, query and
 * transaction calls, row insert, update and read helpers, and a recursive builder of
 * process-ordering SQL. Most methods check database for null first and then return false, null or
 * -1; updateRowById, readRow, readLongColumn and GetCachedSequenceNumber do not, and need an open
 * database. Inserts and column updates also adjust a per-table dirty count through
 * adjustDirtyCount. Cursors opened by readRow, readLongColumn and GetCachedSequenceNumber are
 * disposed on both the normal and the exception path.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

import java.util.ArrayList;

public class DatabaseAccessor extends SyncDataStore implements PositionListener
{
  // Records the processing order of a table and the columns linking it to its child tables
  public static boolean writeProcessOrdering(TaskNode node, MutableText sql) {
    // Example: a node keyed notes whose first child is tags and first key note_id appends a DELETE
    // of the old dependency rows for notes, an INSERT OR REPLACE of notes into
    // __4_process_orderings__, then one dependency row (notes' ordering rowid, 'tags', 'note_id'),
    // and then the same for tags and its children.
    Object[] args = new Object[5];
    args[0] = "__5_table_to_table_dependencies__";
    args[1] = "process_ordering_id";
    args[2] = "__4_process_orderings__";
    args[3] = "table_name";
    String tableName = (String) (args[4] = node.key.value);
    sql.appendFormat("        DELETE FROM %1$s WHERE %2$s = (SELECT rowid FROM %3$s WHERE %4$s = '%5$s');         INSERT OR REPLACE INTO %3$s (%4$s) VALUES('%5$s');     ",
        args);
    int i = 0;
    // Children pair with node.keys by position; a child past the end of keys, or whose key is the
    // text null, gets no dependency row but is still recursed into.
    for (TaskNode child : (ArrayList<TaskNode>) node.children.items) {
      int next = i + 1;
      OtString column;
      if (i >= 0) {
        ObjectList2 columns = node.keys;
        if (i < columns.items.size()) {
          column = (OtString) columns.getAt(i);
        } else {
          column = null;
        }
      } else {
        column = null;
      }
      if (column != null && !column.equalsWithCase("null", true)) {
        sql.appendFormat("                INSERT INTO %1$s(%2$s, %3$s, %4$s)                   VALUES((SELECT rowid FROM %5$s WHERE %6$s = '%7$s'), '%8$s', '%9$s');             ",
            "__5_table_to_table_dependencies__", "process_ordering_id", "child_table_name",
            "parent_referring_column_name", "__4_process_orderings__", "table_name", tableName, child.key.value, column.value);
      }
      // Depth-first: a child's own statements follow its parent's dependency row, and false from
      // any subtree stops the walk.
      if (child != null && !writeProcessOrdering(child, sql)) {
        return false;
      }
      i = next;
    }
    return true;
  }

  @Override
  public final void closeDatabase() {
    // Unregisters this accessor from the database's notifier list before the base class closes the
    // database.
    PooledSqliteDatabase database = this.database;
    if (database != null) {
      WeakReferenceList tracker = database.notifier;
      if (tracker != null) {
        tracker.removeReference(this);
      }
    }

    super.closeDatabase();
  }

  /**
   * Change notifications are ignored.
   */
  @Override
  public final void onRecordChanged(OtString tableName, long newCount) {
  }

  public final boolean hasConnection() {
    PooledSqliteDatabase database = this.database;
    if (database == null) {
      return false;
    }
    return database.beginTransaction();
  }

  public final boolean isInTransaction() {
    PooledSqliteDatabase database = this.database;
    if (database == null) {
      return false;
    }
    return database.endTransaction();
  }

  public final boolean existsByName(String query) {
    PooledSqliteDatabase database = this.database;
    if (database == null) {
      return false;
    }
    return database.executeStatement(query, null);
  }

  public final boolean existsByRef(OtString query) {
    PooledSqliteDatabase database = this.database;
    if (database == null) {
      return false;
    }
    return database.executeStatement(query.value, null);
  }

  public final SqliteRowReader querySingleByName(String query) {
    PooledSqliteDatabase database = this.database;
    if (database == null) {
      return null;
    }
    return (SqliteRowReader) database.rawQuery(query, null);
  }

  public final SqliteRowReader querySingleByRef(OtString query) {
    PooledSqliteDatabase database = this.database;
    if (database == null) {
      return null;
    }
    return (SqliteRowReader) database.rawQuery(query.value, null);
  }

  public final DataReader querySingleWithArgs(OtString query, ItemList queryArgs) {
    PooledSqliteDatabase database = this.database;
    if (database == null) {
      return null;
    }
    // Returns the cursor without disposing it; the caller owns it and must Dispose it.
    return database.rawQuery(query.value, queryArgs);
  }

  public final DataReader prepareQuery(String query, ItemList queryArgs) {
    PooledSqliteDatabase database = this.database;
    if (database == null) {
      return null;
    }
    return database.rawQuery(query, queryArgs);
  }

  public final boolean deleteByRef(OtString query) {
    PooledSqliteDatabase database = this.database;
    if (database == null) {
      return false;
    }
    return database.executeScript(query.value);
  }

  public final long insertRow(OtString tableName, SettingsMap row) {
    PooledSqliteDatabase database = this.database;
    long rowId;
    if (database != null) {
      rowId = database.Insert(tableName.value, row);
    } else {
      rowId = -1L;
    }

    // Success needs both a real rowid and a successful dirty-count update; with no database,
    // adjustDirtyCount is not called and -1 is returned.
    if (rowId != -1L && adjustDirtyCount(rowId, 1L, tableName == null ? null : tableName.value)) {
      return rowId;
    }
    return -1L;
  }

  public final boolean updateRowById(long rowID, SettingsMap values, OtString tableName) {
    // Success means the update reported exactly one changed row; zero rows for an unknown rowid,
    // or more than one, return false. Reads database without a null check.
    ItemList queryArgs = PathBuilderUtils.newLongValue(rowID);
    PooledSqliteDatabase database = this.database;
    return database.update(tableName.value, values, " WHERE rowid = ?", queryArgs) == 1L;
  }

  public final boolean updateRowColumn(OtString tableName, long rowID, OtString columnName, long newID) {
    SettingsMap values = new SettingsMap();
    values.putIdByValue(columnName, newID);
    // The && means the dirty count is adjusted only after the update changed exactly one row.
    return updateRowById(rowID, values, tableName) && adjustDirtyCount(rowID, 1L, tableName.value);
  }

  public final IndexedItemList readRow(long rowID, String tableName) {
    if (tableName == null) {
      throw new otArgumentNullException("tableName");
    }
    OtString query = OtString.format("SELECT * FROM %1$s WHERE rowid = ?", tableName);
    ItemList queryArgs = PathBuilderUtils.newLongValue(rowID);
    PooledSqliteDatabase database = this.database;
    DisposableHandle2 cursor = database.rawQuery(query.value, queryArgs);

    IndexedItemList result;
    try {
      Class<String> columnClass = String.class;
      OtString table = new OtString(tableName);
      // Column names come from the table schema in schema order and are stored on the cursor as
      // cachedRow before readRow, which gives null when the rowid matches nothing.
      ObjectList schema = this.database.getTableColumns(table.value);
      int size = schema.items.size();
      ObjectArray columnNames = new ObjectArray(columnClass, size);

      for (int i = 0; i < schema.items.size(); ++i) {
        long ordinal = i;
        columnNames.setElement(ordinal, ((OtString) schema.getItem(i)).value);
      }

      ((SqliteRowReader) cursor).cachedRow = columnNames;
      DataReader typedCursor = (DataReader) cursor;
      result = typedCursor.hasRow() ? typedCursor.readRow() : null;
    } catch (Throwable e) {
      if (cursor != null) {
        cursor.Dispose();
      }
      throw e;
    }
    cursor.Dispose();
    return result;
  }

  public final long readLongColumn(OtString tableName, long recID, OtString columnName) {
    // Builds SELECT <column> FROM <table> WHERE rowid = ? with the id bound; a missing cursor or
    // row yields 0, the same as a stored 0.
    MutableText sql = new MutableText("SELECT ");
    sql.appendOTString(columnName);
    sql.appendString(" FROM ");
    sql.appendOTString(tableName);
    sql.appendString(" WHERE rowid = ?");
    ItemList queryArgs = PathBuilderUtils.newLongValue(recID);
    PooledSqliteDatabase database = this.database;
    OtString query = new OtString(sql);
    DisposableHandle2 cursor = database.rawQuery(query.value, queryArgs);
    long value;
    if (cursor != null) {
      try {
        DataReader typedCursor = (DataReader) cursor;
        if (typedCursor.hasRow()) {
          value = typedCursor.readLong(0);
        } else {
          value = 0L;
        }
      } catch (Throwable e) {
        cursor.Dispose();
        throw e;
      }
    } else {
      value = 0L;
    }
    if (cursor != null) {
      cursor.Dispose();
    }
    return value;
  }

  public final long GetCachedSequenceNumber() {
    PooledSqliteDatabase database = this.database;
    // Reads the row whose id is 1 in __0_syncable_items__ and returns its second column (index 1);
    // 0 when there is no cursor or no such row.
    OtString query = OtString.format("        SELECT *        FROM %1$s         WHERE %2$s = 1     ", "__0_syncable_items__", "id");
    DisposableHandle2 cursor = database.rawQuery(query.value, null);
    long sequence;
    if (cursor != null) {
      try {
        DataReader typedCursor = (DataReader) cursor;
        if (typedCursor.hasRow() && typedCursor.readLong(1) != 0L) {
          sequence = typedCursor.readLong(1);
        } else {
          sequence = 0L;
        }
      } catch (Throwable e) {
        cursor.Dispose();
        throw e;
      }
    } else {
      sequence = 0L;
    }
    if (cursor != null) {
      cursor.Dispose();
    }
    return sequence;
  }

  // The SQL operations callers run through the accessor, each on its database; with no database
  // open they do nothing and report failure.

  /** Runs one statement without parameters (schema changes through the database's script path,
   *  which drops its cached column lists); false when it fails or there is no database. */
  public final boolean executeStatement(OtString sql) {
    PooledSqliteDatabase database = this.database;
    if (database == null) return false;
    // CREATE and ALTER go through the schema-change path; SqlExecutor refuses them.
    if (((RegexMatcher) SqlExecutor.schemaPattern.get()).pattern.matcher(sql.value).find()) return database.executeScript(sql.value);
    return database.executeStatement(sql.value, null);
  }

  /**
   * This and the five methods after it delegate unchanged to executeStatement, so each gets the
   * same schema-change routing.
   */
  public final boolean executeSql(String sql) {
    return executeStatement(new OtString(sql));
  }

  public final boolean executeSql(OtString sql) {
    return executeStatement(sql);
  }

  public final boolean executeOTSql(OtString sql) {
    return executeStatement(sql);
  }

  public final boolean executeUpdate(OtString sql) {
    return executeStatement(sql);
  }

  public final boolean executeByRef(OtString sql) {
    return executeStatement(sql);
  }

  public final boolean rawQuery(OtString sql) {
    return executeStatement(sql);
  }

  /** Runs a script of several statements. */
  public final boolean executeScript(String sql) {
    PooledSqliteDatabase database = this.database;
    return database != null && database.executeScript(sql);
  }

  /** The rows of the query, with its arguments bound; null when there is no database. */
  public final SqliteRowReader executeQuery(OtString sql, ItemList args) {
    PooledSqliteDatabase database = this.database;
    return database == null ? null : database.query(sql, args);
  }

  public final SqliteRowReader executeQuery(OtString sql) {
    return executeQuery(sql, null);
  }

  public final SqliteRowReader rawQueryString(String sql) {
    return executeQuery(new OtString(sql), null);
  }

  public final SqliteRowReader rawQueryWithArgs(OtString sql, ItemList args) {
    return executeQuery(sql, args);
  }

  public final boolean beginTransaction() {
    PooledSqliteDatabase database = this.database;
    return database != null && database.beginTransaction();
  }

  public final boolean endTransaction() {
    PooledSqliteDatabase database = this.database;
    return database != null && database.endTransaction();
  }

  public final boolean commitTransaction() {
    // Has exactly the effect of endTransaction; no separate commit call is made.
    return endTransaction();
  }

  public final void close() {
    // Goes through closeDatabase, so the notifier unregistration also happens here.
    closeDatabase();
  }
}
