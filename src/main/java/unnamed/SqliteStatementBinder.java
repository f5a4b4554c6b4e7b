/*
 * Binds Java values to the parameters of a native SQLite statement handle, one call per parameter.
 * Each typed bind calls the matching sqlite3_bind function and returns whether the result was
 * SQLITE_OK, which is 0. On failure it logs the value, the index, the statement's SQL text, the
 * result code and SQLite's error string. bindObject chooses the typed bind from the value's
 * runtime type.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.logging.otLogger;

public final class SqliteStatementBinder extends BaseRecord
{
	/**
	 * A native sqlite3_stmt handle. It must hold a prepared statement before any bind, because
	 * every bind passes it straight to SQLite.
	 */
	public long statement;
	
	/**
	 * The parameters come in the order (value, index), the reverse of the other binders.
	 */
	public final boolean bindDouble(final double value, final int index)
	{
		long native_handle = statement;
		final int result = Sqlite3.sqlite3_bind_double(native_handle, index, value);
		if (result != 0 /*SQLITE_OK*/)
		{
			// The value is logged with 16 decimal places, so 0.5 shows as 0.5000000000000000.
			final String msg = String.format("otBindings: Failed to bind %1$s at index %2$d to statement:`%3$s`\nResult Code: %4$d\nMessage: `%5$s`", 
					String.format("%1$.16f", value), 
					index, 
					Sqlite3.sqlite3_sql(native_handle), 
					result, 
					Sqlite3.sqlite3_errstr(result));
			otLogger.Instance().LogError(msg);
		}
		return (result == 0);
	}
	
	/**
	 * index is SQLite's 1-based parameter position. The value is bound as a 64-bit integer.
	 */
	public final boolean bindLong(final int index, final long value)
	{
		long native_handle = statement;
		final int result = Sqlite3.sqlite3_bind_int64(native_handle, index, value);
		if (result != 0 /*SQLITE_OK*/)
		{
			final String msg = String.format("otBindings: Failed to bind %1$s at index %2$d to statement:`%3$s`\nResult Code: %4$d\nMessage: `%5$s`", 
					String.format("%1$d", value), 
					index, 
					Sqlite3.sqlite3_sql(native_handle),
					result, 
					Sqlite3.sqlite3_errstr(result));
			otLogger.Instance().LogError(msg);
		}
		return (result == 0);
	}
	
	public final boolean bindNull(final int index)
	{
		long native_handle = statement;
		final int result = Sqlite3.sqlite3_bind_null(native_handle, index);
		if (result != 0 /*SQLITE_OK*/)
		{
			final String msg = String.format("otBindings: Failed to bind %1$s at index %2$d to statement:`%3$s`\nResult Code: %4$d\nMessage: `%5$s`", 
					"null-value", 
					index, 
					Sqlite3.sqlite3_sql(native_handle), 
					result, 
					Sqlite3.sqlite3_errstr(result));
			otLogger.Instance().LogError(msg);
		}
		return (result == 0);
	}
	
	public final boolean bindString(final int index, final String value)
	{
		long native_handle = statement;
		// sqlite3_bind_text16 binds the Java string as UTF-16 text.
		final int result = Sqlite3.sqlite3_bind_text16(native_handle, index, value);
		if (result != 0 /*SQLITE_OK*/)
		{
			final String msg = String.format("otBindings: Failed to bind %1$s at index %2$d to statement:`%3$s`\nResult Code: %4$d\nMessage: `%5$s`", 
					value, 
					index, 
					Sqlite3.sqlite3_sql(native_handle), 
					result, 
					Sqlite3.sqlite3_errstr(result));
			otLogger.Instance().LogError(msg);
		}
		return (result == 0);
	}
	
	public final boolean bindObject(final int index, final Object value)
	{
		// Integer and IntValue widen to 64 bits. Float widens to double, so 0.1f binds as about
		// 0.10000000149011612.
		if (value instanceof Long)
		{
			return this.bindLong(index, ((Long)value).longValue());
		}
		if (value instanceof LongValue)
		{
			return this.bindLong(index, ((LongValue)value).value);
		}
		if (value instanceof Integer)
		{
			return this.bindLong(index, ((Integer)value).intValue());
		}
		if (value instanceof IntValue)
		{
			return this.bindLong(index, ((IntValue)value).number);
		}
		if (value instanceof String)
		{
			return this.bindString(index, (String)value);
		}
		if (value instanceof OTStringLike)
		{
			return this.bindString(index, ((OTStringLike)value).getText());
		}
		if (value instanceof Double)
		{
			return this.bindDouble(((Double)value).doubleValue(), index);
		}
		if (value instanceof DoubleValue)
		{
			return this.bindDouble(((DoubleValue)value).value, index);
		}
		if (value instanceof Float)
		{
			return this.bindDouble(((Float)value).floatValue(), index);
		}
		if (value instanceof ByteStore)
		{
			final ByteStore blob = (ByteStore)value;
			if (blob == null)
			{
				return this.bindNull(index);
			}
			// Blobs are bound with their byte length, and -1 is passed as the last argument, the
			// value SQLite defines as SQLITE_TRANSIENT.
			long native_handle = statement;
			final byte data[] = blob.toByteArray();
			final int len = blob.Length();
			final int result = Sqlite3.sqlite3_bind_blob(native_handle, index, data, len, -1L);
			if (result != 0 /*SQLITE_OK*/)
			{
				final String msg = String.format("otBindings: Failed to bind %1$s at index %2$d to statement:`%3$s`\nResult Code: %4$d\nMessage: `%5$s`", 
						"blob", 
						index, 
						Sqlite3.sqlite3_sql(native_handle), 
						result, 
						Sqlite3.sqlite3_errstr(result));
				otLogger.Instance().LogError(msg);
			}
			return (result == 0);
		}
		if (value instanceof CalendarDate)
		{
			// Dates bind as 24-hour text with seconds, laid out from the largest unit to the
			// smallest.
			return this.bindString(index, ((CalendarDate)value).formatWith("yyyy-MM-dd HH:mm:ss"));
		}
		// null and any type not listed above bind SQL NULL, because instanceof is false for null.
		return this.bindNull(index);
	}
}
