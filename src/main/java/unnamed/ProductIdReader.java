/*
 * Reads the product_id entry from a key-value metadata table through a raw SQLite statement. It
 * returns 0 when there is no handle, no statement or no matching row.
 */
package unnamed;

import core.otData.sql.Sqlite3;

public abstract class ProductIdReader extends ChapterReaderRecord {
	public static final LazyValue lazyValue = new LazyValue(new SqlRowFactory(23));

	protected ProductIdReader() {
		super(0L, null);
	}

	public static long getProductId(ChapterReader dataContext) {
		SqliteDatabaseBackup databaseHandle = ((SqliteDataContext) dataContext).GetDatabaseHandle();
		long res = 0;

		// The nested finally blocks dispose the statement first and the database handle second,
		// even when step throws.
		try {
			MarkerSource statement = databaseHandle == null ? null
					: databaseHandle.database.prepareFormatted(String.format("SELECT %3$s FROM %1$s WHERE %2$s = ?", "metadata", "key", "value"), new Object[] {"product_id"});
			try {
				if ((statement != null) && ((SqlStatement) statement).step()) {
					res = Sqlite3.sqlite3_column_int64(((SqlStatement) statement).statementHandle, 0);
				}
			} finally {
				if (statement != null) {
					statement.Dispose();
				}
			}
		} finally {
			if (databaseHandle != null) {
				databaseHandle.Dispose();
			}
		}

		return res;
	}
}
