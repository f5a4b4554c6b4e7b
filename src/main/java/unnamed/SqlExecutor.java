/*
 * Runs SQL on a held SqliteDatabase. execute rejects queries the schema pattern matches, sends
 * parameterless queries straight to the connection, and otherwise hands off to executeUpdate to
 * prepare, bind and step a statement. Close and Dispose(true) release the connection and set it to
 * null, after which executeUpdate returns false.
 */
package unnamed;

import core.otFoundation.exception.otException;

public final class SqlExecutor extends DisposableBase {
	public static final LazyValue schemaPattern = new LazyValue(new TableFactory2(11));
	public SqliteDatabase connection;
	public PlainCacheEntry logger;
	public int timeout;
	public int retries;
	public int state;
	public int position;
	public boolean readOnly;
	public boolean autoCommit;
	public PooledSqliteDatabase bindings;

	/**
	 * A PlainValue parameter is bound as SQL NULL, and any other object goes to bindObject.
	 */
	public static void bindParameter(SqliteStatementBinder statementBinder, int parameterIndex, ComparableObject boundObject) {
        PlainValue nullValue = ComparableObject.asType(boundObject, PlainValue.class);
		if (nullValue != null) {
			statementBinder.bindNull(parameterIndex);
			return;
		}
        statementBinder.bindObject(parameterIndex, boundObject);
	}

	public final void Close() {
		if (connection != null) {
			connection.Close();
			connection = null;
		}
	}

	public final boolean execute(String query, ItemList parameters) {
		// A query the lazily built pattern finds anywhere throws before the connection is touched,
		// whether or not parameters were given.
		if (((RegexMatcher) schemaPattern.get()).pattern.matcher(query).find()) {
			throw new otException(String.format("using CREATE and ALTER statements here can lead to connection inconsistencies. Use the ExecuteSchemaChange API instead. '%1$s'", query));
		}
		// A null or empty parameter list never prepares a statement; for example, Length() of 0
		// calls Execute directly.
		if ((parameters == null) || (parameters.Length() == 0)) {
			return connection.Execute(query);
		}
		return executeUpdate(query, parameters);
	}

	@Override
	public final void Dispose(boolean paramBoolean) {
		if (paramBoolean) {
			if (connection != null) {
				connection.Dispose();
				connection = null;
			}
		}
	}

	public final boolean executeUpdate(String query, ItemList parameters) {
		boolean returnValue = false;
		if (connection == null) {
			return false;
		}
		MarkerSource statement = connection.prepareFormatted(query);
        try {
            // A nonzero code after preparing returns false, and the finally block still disposes
            // the statement.
            if (((SqlStatement) statement).resultCode != 0) {
                return false;
            }
            if (parameters != null) {
                SqliteStatementBinder binderHolder = ((SqlStatement) statement).statementHolder;
                // Binding indexes are one-based, so item 0 binds at index 1 and item 1 at index 2.
                // Binding stops early once the result code turns nonzero.
                int i = 0;
                while ((i < parameters.Length()) && (((SqlStatement) statement).resultCode == 0)) {
                    ComparableObject objectParameter = parameters.getItem(i);
                    i++;
                    bindParameter(binderHolder, i, objectParameter);
                }
            }
            if (((SqlStatement) statement).resultCode == 0) {
                // Steps until step() returns false, discarding any rows, so the outcome depends
                // only on the final result code.
                while (((SqlStatement) statement).step()) {
                }
                // 101 is SQLITE_DONE
                returnValue = ((SqlStatement) statement).resultCode == 101;
            }
        } finally {
            statement.Dispose();
        }
        return returnValue;
    }
}
