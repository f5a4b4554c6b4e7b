package unnamed;

import core.otData.sql.Sqlite3;

/**
 * Reads rows and columns from an SQLite statement.
 */
public final class SqliteRowReader extends DisposableBase implements DataReader
{
    /**
     * The opened statement, or null if not opened/no data/error.
     * Disposed along with this reader.
     */
    public SqlStatement statement;

    /**
     * Dispose action, maybe null
     */
    public ActionDispatcher disposeAction;

    /**
     * Column count and names
     */
    public LazyValue columnCountHolder, columnNamesHolder;
    public ObjectArray cachedRow;
    public SqliteDatabase statementSource;

    public boolean disposed;

    /**
     * Advances the reader to the next record.
     *
     * @return True if data is available
     */
    public final boolean hasRow()
    {
        SqlStatement s = this.statement;
        return s != null && s.step();
    }

    /**
     * Returns true if the statement is still open and a row is available.
     *
     * @return The hasRows
     */
    public final boolean hasValidRow()
    {
        // Resets the statement before stepping, so the result reflects the first row, not the
        // current position.
        return isStatementOpen() && hasRow();
    }

    /**
     * Returns the statement's handle holder.
     *
     * @return The handle holder, or null without statement.
     */
    public final SqliteStatementBinder getDatabaseHandle()
    {
        if (null != statement)
        {
            return statement.statementHolder;
        }
        else
        {
            return null;
        }
    }

    /**
     * Gets the column under index a[idx] as a DynamicValue instance
     *
     * @param idx Index (0 based!)
     * @return The value
     */
    public final DynamicValue readColumn(int idx)
    {
        DynamicValue rv = null;

        // Only if hasData()
        if ((statement != null) && (idx >= 0) && (Sqlite3.sqlite3_column_count(this.statement.statementHandle) > idx))
        {
            rv = new DynamicValue();
            ObjectArray columnNames = (ObjectArray) this.columnNamesHolder.get();
            // Column names come from a lazily built list, so the first read triggers building it.
            rv.label = (String) columnNames.elements[(int) (long) (idx)];

            int dbType = Sqlite3.sqlite3_column_type(this.statement.statementHandle, idx);
            // Type codes follow SQLite: 1 integer, 2 float, 3 text, 4 blob, 5 null; any other code
            // leaves the value empty.
            switch (dbType)
            {
                case 1: // integer
                {
                    long dbValue = Sqlite3.sqlite3_column_int64(this.statement.statementHandle, idx);
                    rv.setLong(dbValue);
                }
                break;
                case 2: // float
                {
                    double dbValue = Sqlite3.sqlite3_column_double(this.statement.statementHandle, idx);
                    rv.setDouble(dbValue);
                }
                break;
                case 4: // blob
                {
                    byte[] bytes = Sqlite3.sqlite3_column_blob(this.statement.statementHandle, idx);

                    // A null blob pointer, as SQLite returns for an empty blob, is stored as a
                    // null value.
                    ByteArrayBuffer b = null != bytes ? new ByteArrayBuffer(bytes,
                            Sqlite3.sqlite3_column_bytes(this.statement.statementHandle, idx), true) : null;

                    ByteStore2 store = null != b ? new ByteStore2(b.data, b.length) : null;

                    if (null == store)
                    {
                        rv.setNull();
                    }
                    else if (store != rv.dataValue)
                    {
                        rv.type = 4;
                        rv.dataValue = store;
                        rv.doubleValue = 0.0;
                        rv.doubleCached = false;
                        rv.longValue = 0L;
                        rv.longCached = false;
                        rv.stringValue = null;
                        rv.stringCached = false;
                    }
                }
                break;
                case 3: // text
                {
                    // value is UTF-16
                    String dbValue = Sqlite3.sqlite3_column_text16(this.statement.statementHandle, idx);
                    rv.setString(dbValue);
                }
                break;
                case 5: // null
                {
                    rv.setNull();
                }
                break;
            }
        }

        return rv;
    }

    /**
     * Auto dispose
     */
    @Override
    public final void Dispose(boolean inHeapSweep)
    {
        // Repeated calls do nothing once disposed.
        if (disposed) return;

        // The statement and dispose action are released only when inHeapSweep is true; otherwise
        // only the reference is dropped.
        if (inHeapSweep)
        {
            if (statement != null)
            {
                statement.Dispose();
            }

            if (disposeAction != null)
            {
                disposeAction.invoke();
            }
        }

        statement = null;
        disposed = true;
    }

    /**
     * Reads all columns of the current row, keyed by column name.
     *
     * @return The row, or null without statement
     */
    public final IndexedItemList readRow()
    {
        if (null == statement)
        {
            return null;
        }
        int colCount = Sqlite3.sqlite3_column_count(this.statement.statementHandle);

        // Build a new result row
        IndexedItemList sResultRow = new IndexedItemList(0);
        // Keys keep column order while the map allows lookup by name; duplicate column names
        // overwrite in the map.
        sResultRow.keys = new ObjectList2(String.class, colCount);
        sResultRow.valuesByKey = new TypedMap(colCount);

        for (int i = 0; i < colCount; i++)
        {
            DynamicValue value = readColumn(i);

            String column = value.label;
            sResultRow.keys.addItem(column);
            sResultRow.valuesByKey.put(column, value);
        }

        return sResultRow;
    }

    /**
     * Checks whether the index is a valid column index.
     *
     * @param idx Zero based array index
     * @return True if the column exists
     */
    public final boolean isValidColumn(int idx)
    {
        return idx >= 0 && idx < getColumnCount();
    }

    /**
     * Gets the int64 value from the specified columns
     *
     * @param colIdx Zero based array index
     * @return The result long or 0 on failure
     */
    public final long readLong(int colIdx)
    {
        long ret = 0;
        // Do we have something? :)
        if (1 == getColumnType(colIdx))
        {
            ret = Sqlite3.sqlite3_column_int64(this.statement.statementHandle, colIdx);
        }
        else
        {
            // No, but try resolving the value
            DynamicValue rd = readColumn(colIdx);
            if (rd != null)
            {
                ret = rd.getLong();
            }
        }

        return ret;
    }

    /**
     * Gets the sqlite column type as sqlite integer constant. Returns 0 if error
     *
     * @param idx Zero based array index
     * @return Sqlite column type as sqlite integer constant
     */
    public final int getColumnType(int idx)
    {
        int rv = 0;

        // Only if hasData()
        if ((statement != null) && isValidColumn(idx))
        {
            rv = Sqlite3.sqlite3_column_type(this.statement.statementHandle, idx);
        }

        return rv;
    }

    /**
     * Gets the column under index row[idx] as a OtString instance
     *
     * @param colIdx Index (0 based!)
     * @return The value
     */
    public final OtString readString(int colIdx)
    {
        OtString ret = null;
        // Do we have something? :)
        if (3 == getColumnType(colIdx))
        {
            String dbValue = Sqlite3.sqlite3_column_text16(this.statement.statementHandle, colIdx);

            ret = new OtString(dbValue);
        }
        else
        {
            DynamicValue rd = readColumn(colIdx);
            String value = null != rd ? rd.getString() : null;
            ret = null != value ? new OtString(value) : null;
        }
        return ret;
    }

    /**
     * Gets number of columns per row.
     *
     * @return The column count
     */
    public final int getColumnCount()
    {
        return ((Integer) columnCountHolder.get()).intValue();
    }

    /**
     * Returns whether the statement is still open.
     *
     * @return The boolean
     */
    public final boolean isStatementOpen()
    {
        // Resetting doubles as the open check, so calling it rewinds the statement to before its
        // first row.
        return statement != null && statement.reset();
    }
}
