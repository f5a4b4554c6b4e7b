package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds at most one SqliteDatabase in mDb, plus the pool and cache state that every query shares;
 * the pool and the cache each have their own lock object.
 */
public class SqliteDataContext extends DisposableBase implements DatabaseConnection
{
	/**
	 * Shared factory instances that callers pass to the Query and GetEntity overloads; they differ
	 * only in the number given to TableFactory.
	 */
	public static BiFunction2 ScalarInt64 = new TableFactory(18);
	public static BiFunction2 ScalarInt32 = new TableFactory(19);
	public static BiFunction2 ScalarText = new TableFactory(20);
	public static BiFunction2 Any = new TableFactory(21);
	/**
	 * Null until Open succeeds, and again after Close, Dispose or a failed Open; GetDatabaseHandle
	 * returns null while it is null, so most reads and writes then yield false, null, 0 or -1.
	 */
	private SqliteDatabase mDb;
	private DatabaseStore mFile;
	/**
	 * Open flags after IngestMode, reused by GetDatabaseHandle each time it reopens the file.
	 */
	private int mMode;
	/**
	 * True when the file name contains "memdb" in any case, for example "Cache_MEMDB"; the
	 * database is then not closed after Open or when the last handle is returned.
	 */
	private boolean mKeepOpen;
	/**
	 * Maps a table name to a map from rowid to the whole row built by Query; only read or changed
	 * while holding _rowCacheLock.
	 */
	private TypedMap _rowCache;
	private Object _rowCacheLock = new Object();
	/**
	 * Live handles handed out by GetDatabaseHandle; whether it is empty decides when the file is
	 * reopened or closed, and it is only touched under _handlesLock.
	 */
	private ObjectSet _handles;
	private Object _handlesLock = new Object();
	
	
	public SqliteDataContext(DatabaseStore file)
	{
		if (file == null) {
			throw new otArgumentNullException("file");
		}
		
		mFile = file;

		OtString name = new OtString(mFile.GetName());
		// The same "memdb" rule is applied again in SetFile when the file changes.
		mKeepOpen = FormatUtils.indexOfIgnoreCase(0, name.value, "memdb") >= 0;
		_rowCache = new TypedMap(TypedMap.class);
		_handles = new ObjectSet(new PooledDatabaseHandle[0]);
		
		// Registration lets HandleNotification drop the row cache when a LowMemory notification
		// arrives.
		otNotificationCenter.Instance().Register(this, "LowMemory");
	}
	

	@Override
	public boolean AssociateEntities(StorableObject first, StorableObject second)
	{
		// Needs an open database, both entities and a data model; it returns false when either
		// table is missing from the model or no relation links them.
		if (this.mDb == null || first == null || second == null) return false;
		
		TableRegistry model = this.GetDataModel();
		
		boolean retValue = false;
		
		if (model != null)
		{
			OtString t1 = new OtString(first.GetTableName());
			TableBuilder n1 = model.getTable(t1.value);
			OtString t2 = new OtString(second.GetTableName());
			TableBuilder n2 = model.getTable(t2.value);

			if (n1 == null || n2 == null) return false;
			
			ObjectList q = n1.collectRelations();
			for (int i = 0, l = q.items.size(); i < l; i++)
			{
				TableRelation item = (TableRelation)q.getItem(i);
				
				// Only relations of the first table that point at the second table, compared
				// without case, are considered, and only if their parent points back at the first
				// table.
				if (item == null || item.relatedTable == null || !t2.equalsIgnoreCase(item.relatedTable.GetTableName())) continue;
				
				TableRelation p = item.parent;
				
				if (p != null && p.relatedTable != null && t1.equalsIgnoreCase(p.relatedTable.GetTableName()))
				{
					// If self-referencing, associate using the junction table
					
					if (p.isSelfReferencing())
					{
						OtString junction = item.resolveJoinTable();
						long id1 = first.GetObjectId();
						long id2 = second.GetObjectId();
						OtString f1 = item.getPrimaryKeyColumn();
						OtString f2 = p.getPrimaryKeyColumn();
						// After this swap id1 always belongs to the table whose name sorts first,
						// and f1 is that side's key column; when both names compare equal, nothing
						// is swapped.
						if (t2.Compare(t1) < 0)
						{
							id1 = second.GetObjectId();
							id2 = first.GetObjectId();
							f1 = p.getPrimaryKeyColumn();
							f2 = item.getPrimaryKeyColumn();
						}
						
						// The positional format indexes do not follow argument order: %2$s and
						// %3$d are f1 and id1, %4$s and %5$d are f2 and id2. OR IGNORE makes
						// SQLite skip a row that hits a constraint instead of failing the
						// statement.
						return this.mDb.Execute(String.format("INSERT OR IGNORE INTO %1$s(%2$s, %4$s) VALUES(%3$d,%5$d)", junction.value, 
						                                  	  f1.value, 
						                                  	  id1, 
						                                      f2.value, 
						                                      id2));
					}
					
					
					StorableObject entity = null;
					StorableObject second_entity = null;
					TableRelation pkc = null;
					
					// The complete side of the relation owns the key: the owner's object id is
					// written into the key column of the other entity's row. When neither side is
					// complete, nothing is written for this relation.
					if (item.isComplete())
					{	
						entity = first;
						second_entity = second;
						
						pkc = item;
					}
					else if (p.isComplete())
					{
						entity = second;
						second_entity = first;
						
						pkc = p;
					}
					
					// Since the loop goes on, the returned value is that of the last relation that
					// wrote a key.
					if (pkc != null)
						retValue = this.PutInt64InColumn(second_entity, pkc.getPrimaryKeyColumn().value, entity.GetObjectId());	
				}
			}
		}
		
		return retValue;
	}
	
	@Override
	public SavepointTransaction BeginTransaction()
	{
		// The transaction gets a fresh pooled handle, which is null when no database is open.
		return new SavepointTransaction(mDb, this.GetDatabaseHandle());
	}
	
	public void Close()
	{
		// The local copy keeps the null check and the Close call on the same object. Afterwards
		// GetDatabaseHandle returns null until Open runs again.
		SqliteDatabase db = mDb;
		if (db != null) db.Close();
		
		mDb = null;
	}
	
	@Override
	public void Dispose(boolean disposing)
	{
		// Only a disposing call releases the database; finalizer-style calls with disposing false
		// leave mDb alone.
		if (disposing && mDb != null)
		{
			mDb.Dispose();
			mDb = null;
		}
	}
	
	@Override
	public boolean Equals(DatabaseConnection other)
	{
		// Two contexts match when their files report the same path; StringUtils.equals also treats
		// two null paths as equal.
		if (other == this) return true;
		
		SqliteDataContext p = ComparableObject.asType(other, SqliteDataContext.class);
		
		if (p != null)
		{	
			String path1 = this.mFile.getPath();
			String path2 = p.mFile.getPath();
			return (path1 == path2) || StringUtils.equals(path1, path2);
		}
		
		return false;	
	}
	
	
	
	
	public static SqliteDatabase getDb(SqliteDataContext context)
	{
		return context.mDb;
	}

	public DatabaseStore GetFile()
	{
		return mFile;
	}

	/**
	 * Wraps the format arguments as the bound parameter list of the overload below.
	 */
	public boolean Execute(String sql, Object ... format_arguments)
	{
		return Execute(sql, new EmptyObjectList(Object.class, format_arguments));
	}

	
	/**
	 * Builds a parameterized INSERT and returns the new rowid, or -1 when there is no handle or
	 * the statement fails. For example, changes {name, age} give "INSERT INTO t(name,age)
	 * VALUES(?,?)", and an empty map gives "INSERT INTO t DEFAULT VALUES".
	 */
	public long Insert(String tableName, TypedMap changes)
	{
		if (tableName == null) {
			throw new otArgumentNullException("tableName");
		}
		if (changes == null) {
			throw new otArgumentNullException("changes");
		}
		
		long result = -1;
		
		int cnt = changes.map.size();
		ObjectArray args = new ObjectArray(Object.class, cnt);
		
		String sql;
		if (cnt == 0)
		{
			sql = String.format("INSERT INTO %1$s DEFAULT VALUES", tableName);
		}
		else
		{
			ObjectArray keys = new ObjectArray(String.class, cnt);
			ObjectArray vals = new ObjectArray(String.class, cnt);
			
			int i = 0;
			// Keys, placeholders and values are filled in the same pass, so the i-th column lines
			// up with the i-th bound value.
			for(String key : (Iterable<String>) changes)
			{
				args.setElement(i, changes.getValue(key));
				keys.setElement(i, key);
				vals.setElement(i, "?");
				
				i++;
			}
			
			sql = String.format("INSERT INTO %1$s(%2$s) VALUES(%3$s)", tableName, OtString.joinWith(",", keys), OtString.joinWith(",", vals));
		}
		
		SqliteDatabaseBackup handle = GetDatabaseHandle();
		try
		{
			if (handle != null)
			{
				SqliteDatabase db = handle.database;
				// The insert and the last-insert rowid read run under the transaction lock so an
				// insert from another thread cannot replace it between the insert and this read.
				synchronized(db.transactionLock)
				{
					if (db.executeParameterized(sql, args))
					{			
						result = core.otData.sql.Sqlite3.sqlite3_last_insert_rowid(db.handle);
					}
				}
			}
		}
		finally
		{
			// Disposing the handle returns it to the pool, which may close the file when no other
			// handle is live.
			if (handle != null) handle.Dispose();
		}
		
		return result;
	}

	@Override
	public long Insert(StorableObject entity, TypedMap changes)
	{
		if (entity == null) {
			throw new otArgumentNullException("entity");
		}
		return this.Insert(entity.GetTableName(), changes);
	}
	
	/**
	 * SET values are bound before the clause arguments because the SET placeholders come first in
	 * the text. For example, changes {a, b}, clause "rowid = ?" and args [7] give "UPDATE t SET a
	 * = ?, b = ? WHERE rowid = ?" bound to [a, b, 7]. An empty change map returns true without
	 * touching the database.
	 */
	public boolean Update(String tableName, TypedMap changes, String clause, EmptyObjectList args)
	{
		if (tableName == null) {
			throw new otArgumentNullException("tableName");
		}
		if (changes == null) {
			throw new otArgumentNullException("changes");
		}
		
		AbstractMap entries = changes.map;
		if (entries.size() <= 0) return true;
		
		// A null args list counts as zero extra parameters.
		int argCount = args == null ? 0 : args.length;
		ObjectArray values = new ObjectArray(Object.class, entries.size() + argCount);
		
		MutableText builder = MutableText.format("UPDATE %1$s SET ", tableName);
		
		int i = 0;
		for (String key : (Iterable<String>) changes)
		{
			builder.appendFormat("%1$s%2$s = ?", i > 0 ? ", " : "", key);
			values.setElement(i, changes.getValue(key));
			i++;
		}
		
		if (args != null)
		{
			Iterator iterator = args.iterator();
			while (iterator.hasNext())
			{
				values.setElement(i, iterator.next());
				i++;
			}
		}
		
		if (clause != null)
		{
			builder.appendFormat(" WHERE %1$s", clause);
		}
		
		SqliteDatabaseBackup handle = this.GetDatabaseHandle();
		// Without an open database the update reports false.
		if (handle == null) return false;
		
		SqliteDatabase db = handle.database;
		try
		{
			// the update only counts as done when it changed at least one row
			long changesBefore = db.getTotalChanges();
			return db.executeParameterized(builder.buffer.toString(), values) && db.getTotalChanges() > changesBefore;
		}
		finally
		{
			handle.Dispose();
		}
	}
	
	@Override
	public boolean Update(StorableObject entity, TypedMap changes)
	{
		if (entity == null) {
			throw new otArgumentNullException("entity");
		}
		
		// The cached row is dropped first so the next column read fetches the updated values.
		this.ClearRow(entity.GetTableName(), entity.GetObjectId());
		
		return this.Update(entity.GetTableName(), changes, "rowid = ?", new EmptyObjectList(Object.class, new Object[] { entity.GetObjectId() }));
	}
	
	public long CountAssociated(StorableObject entity, String related_table, String clause, ObjectArray args)
	{
		// The handler writes the count into p; p stays 0 when no join can be built for the two
		// tables.
		LongValue p = new LongValue(0L);
		
		this.QueryRelationship(entity, related_table, String.format("count(%1$s.rowid)", related_table), clause, args, null, new ResultHandler(p, 2));
		return p.value;
	}
	
	@Override
	public long CountAssociated(StorableObject entity, String tableName)
	{
		return this.CountAssociated(entity, tableName, null, null);
	}
	
	public long CountRelationship(StorableObject entity, String related_table, String clause, ObjectArray args)
	{
		// Same as CountAssociated except for the COUNT spelling and the handler's mode number.
		LongValue p = new LongValue(0L);
		
		this.QueryRelationship(entity, related_table, String.format("COUNT(%1$s.rowid)", related_table), clause, args, null, new ResultHandler(p, 1));
		return p.value;
	}
	
	public long CountRelationship(StorableObject entity, String tableName)
	{
		return this.CountRelationship(entity, tableName, null, null);
	}

	@Override
	public boolean Execute(String sql)
	{
		return this.Execute(sql, EmptyObjectList.EMPTY);
	}

	public boolean Execute(String sql, EmptyObjectList args)
	{
		// Returns false when no handle can be had, so a closed context reports every statement as
		// failed.
		boolean retValue = false;


		SqliteDatabaseBackup dbHandle = this.GetDatabaseHandle();
		
		try
		{
			if (dbHandle != null)
			{
				retValue = dbHandle.database.executeParameterized(sql, args);
			}
		}
		finally
		{
			if (dbHandle != null) dbHandle.Dispose();
		}

		return retValue;
	}

	
	@Override
	public <T> T GetEntity(String tableName, long rowid, BiFunction2 factory)
	{
		// The rowid is bound as a parameter, not formatted into the clause.
		return this.GetEntity(tableName, "rowid = ?", new EmptyObjectList(Object.class, new Object[] { rowid }), factory);
	}
	
	
	public <T> T GetEntity(String tableName, String clause, BiFunction2 factory)
	{
		return this.GetEntity(tableName, clause, null, factory);
	}
	
	@Override
	public <T> T GetEntity(String tableName, String clause, ObjectArray args, BiFunction2 factory)
	{
		// Only the first matching row is used, and the factory receives the row id first and this
		// context second. The result is null when nothing matches or no database is open.
		String sql = String.format("SELECT rowid FROM %1$s WHERE %2$s", tableName, clause);
		
		SqliteDatabaseBackup handle = this.GetDatabaseHandle();
		try
		{
			T result = null;
			DisposableHandle2 stmt = handle == null ? null : handle.database.prepareStatement(sql, args);
			try
			{
				if (stmt != null && ((SqlStatement)stmt).step())
				{
					long rowID = core.otData.sql.Sqlite3.sqlite3_column_int64(((SqlStatement)stmt).statementHandle, 0);
	
					result = (T)factory.invoke(rowID, this);
				}
			}
			finally
			{
				if (stmt != null) stmt.Dispose();
			}
			
			return result;
		}
		finally
		{
			if (handle != null) handle.Dispose();
		}
	}
	
	
	/**
	 * Returns only the SELECT ... JOIN part of the query, without WHERE, or null for null or empty
	 * inputs or when no relation of this_table points at related_table. The caller appends its own
	 * WHERE and ORDER BY.
	 */
	public static String GenerateSelect(String select_what,
	                                    String this_table,
	                                    String related_table,
	                                    TableRegistry model)
	{
		if (select_what == null || 
		    this_table == null || 
		    related_table == null || 
		    model == null) return null;
		
		if (select_what.length() == 0 || this_table.length() == 0 || related_table.length() == 0) return null;
		
		
		OtString _this = new OtString(this_table);
		OtString _rel = new OtString(related_table);
		
		{
			TableBuilder tbl = model.getTable(_this.value);
			ObjectList appearances = tbl.collectRelations();

			for (int j = 0, l2 = appearances.items.size(); j < l2; j++)
			{
				// If this relation connects the two tables, build the join
				
				TableRelation r = (TableRelation)appearances.getItem(j);
				// The table names are compared without case, so "Tags" and "tags" match.
				if (r != null && r.relatedTable != null && r.relatedTable.GetTableName().equalsIgnoreCase(_rel))
				{
					if (r.isSelfReferencing())
					{
						TableRelation sibling = r.parent;
						OtString middle = sibling.resolveJoinTable();
						OtString tempprimaryKey = r.getPrimaryKeyColumn();
						OtString myPro = sibling.getPrimaryKeyColumn();
						
						
						// Self-referencing relations go through the junction table: related rows
						// join the junction on the sibling's key, and the junction joins
						// this_table on this relation's key. The padding spaces in the literal are
						// only whitespace in the SQL.
						return String.format("                SELECT %1$s                 FROM %2$s                     JOIN %3$s ON %4$s = %2$s.rowid                     JOIN %5$s ON %6$s = %5$s.rowid", 
						                     select_what, 
						                     related_table, 
						                     middle.value, 
						                     myPro.value, 
						                     this_table, 
						                     tempprimaryKey.value);
					}
					
					if (r.isComplete() || r.isPendingLink())
					{
							
						TableRelation linky = r;
						String base = this_table;
						String innertable = related_table;
						// For a pending link the roles swap: the related table becomes the FROM
						// table and the parent relation supplies the key column. For example, this
						// "a" and related "b" give "SELECT x FROM b JOIN a ON <parent key> =
						// b.rowid".
						if (r.isPendingLink())
						{
							base = related_table;
							innertable = this_table;
							linky = r.parent;
						} 
						
						
						OtString primaryKeyCol = linky.getPrimaryKeyColumn();
						
						
						
						return String.format("                SELECT %1$s                 FROM %2$s                     JOIN %3$s ON %4$s = %2$s.rowid             ", 
						                     select_what,
						                     base, 
						                     innertable, 
						                     primaryKeyCol.value);
					}
					
					if (r.isUnlinked())
					{
						throw new otException("TODO");
					}
				}
			}
		}
	
		return null;
	}

	/**
	 * Reads one column straight from mDb, bypassing the row cache and the handle pool. The
	 * function maps the statement to a value only when a row was stepped, and the result is null
	 * otherwise.
	 */
	public <T> T GetValue(StorableObject entity, String column, UnaryFunction function)
	{
		T retValue = null;
		
		String sql = String.format("SELECT %1$s FROM %2$s WHERE rowid = ?", column, entity.GetTableName());
		
		DisposableHandle2 handle = this.mDb.prepareFormatted(sql, entity.GetObjectId());
		try
		{
			if (((SqlStatement)handle).step())
				retValue = (T)function.invoke_4(handle);
		}
		finally
		{
			handle.Dispose();
		}
		
		return retValue;
	}
	
	@Override
	public String GetStringForColumn(StorableObject entity, String columnName)
	{
		return GetStringForColumn(entity.GetObjectId(), entity.GetTableName(), columnName);
	}
	
	public boolean PutStringInColumn(StorableObject entity, String columnName, String val)
	{
		return PutStringInColumn(entity.GetObjectId(), entity.GetTableName(), columnName, val);
	}

	@Override
	public long GetInt64ForColumn(StorableObject entity, String columnName)
	{
		return this.GetInt64ForColumn(entity.GetObjectId(), entity.GetTableName(), columnName);
	}

	public boolean PutInt64InColumn(StorableObject entity, String columnName, long value)
	{
		return this.PutInt64InColumn(entity.GetObjectId(), entity.GetTableName(), columnName, value);
	}

	/**
	 * Reads from the cached row; the returned buffer holds as many bytes as SQLite reports for the
	 * value, and it is null when the row or column is missing.
	 */
	@Override
	public ByteStore GetBlobForColumn(StorableObject entity, String columnName)
	{
		ByteStore result = null;
		
		SqliteValue val = this.GetValue(entity.GetTableName(), entity.GetObjectId(), columnName);
		if (val != null)
		{
			int bytes = core.otData.sql.Sqlite3.sqlite3_value_bytes(val.valueHandle);
			byte[] p = core.otData.sql.Sqlite3.sqlite3_value_blob(val.valueHandle);
			result = new ByteArrayBuffer(p, bytes, true);
		}
		
		return result;
	}

	public boolean PutBlobInColumn(StorableObject entity, String columnName, ByteStore value)
	{
		return this.PutValue(entity, columnName, value);
	}

	public boolean PutValue(StorableObject entity, String columnName, Object value)
	{
		return PutValue(entity.GetObjectId(), entity.GetTableName(), columnName, value);
	}

	public boolean PutDateInColumn(StorableObject entity, String columnName, CalendarDate date)
	{
		return this.PutValue(entity, columnName, date);
	}

	/**
	 * Integer and float values, SQLite type codes 1 and 2, become a numeric CalendarDate. Text,
	 * code 3, is parsed as "yyyy-MM-dd HH:mm:ss". Any other type, a missing row or a parse failure
	 * gives null.
	 */
	@Override
	public CalendarDate GetDateForColumn(StorableObject entity, String columnName)
	{
		CalendarDate p = null;
		
		SqliteValue val = this.GetValue(entity.GetTableName(), entity.GetObjectId(), columnName);
		if (val != null)
		{
			int t = core.otData.sql.Sqlite3.sqlite3_value_type(val.valueHandle);
			if (t == 1 || t == 2)
			{
				p = new CalendarDate(core.otData.sql.Sqlite3.sqlite3_value_double(val.valueHandle), 2);
			}
			else if (t == 3)
			{
				String result = core.otData.sql.Sqlite3.sqlite3_value_text(val.valueHandle);
				
				try 
				{
					// A fixed US locale keeps parsing independent of the device locale, and GMT
					// makes the stored text be read as UTC.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					Date dummyDate = format.parse(result);
					if (dummyDate != null)
					{
						p = new CalendarDate(dummyDate, 1);
					}
					
				} 
				catch (ParseException e) 
				{
					// A parse failure is only logged, and the method then returns null.
					StackLogger.getInstance().printCallerWithMessage(e.getMessage());
					StackLogger.getInstance().printStackTrace();
				}
			}
		}
		
		return p;
	}

	@Override
	public double GetDoubleForColumn(StorableObject entity, String columnName)
	{
		SqliteValue val = this.GetValue(entity.GetTableName(), entity.GetObjectId(), columnName);
		// A missing row or column reads as 0.0, which callers cannot tell apart from a stored
		// zero.
		if (val == null) return 0.0;
		
		return core.otData.sql.Sqlite3.sqlite3_value_double(val.valueHandle);
	}

	public boolean PutDoubleInColumn(StorableObject entity, String columnName, double value)
	{
		return this.PutValue(entity, columnName, value);
	}

	/**
	 * Clears every table's cached rows at once; later reads query the database again.
	 */
	public void DropCaches()
	{
		synchronized (_rowCacheLock)
		{
			_rowCache.Clear();
		}
	}
	
	@Override
	public void HandleNotification(ComparableObject sender, String category, ComparableObject data)
	{
		super.HandleNotification(sender, category, data);
		// Both the reference test and StringUtils.equals check for the same category; any other
		// category only reaches the base class.
		if (category == "LowMemory" || StringUtils.equals(category, "LowMemory"))
		{
			// drop caches
			this.DropCaches();
		}
	}
	
	/**
	 * Opens a new SqliteDatabase with the ingested mode and on success replaces mDb. Unless the
	 * database is read-only, it then creates the tables and runs migrations through a pooled
	 * handle. The previous database is disposed in every case, so a failed Open leaves mDb null.
	 * Returns true only when opening, setup and migrations all succeed.
	 */
	public boolean Open(int flags)
	{
		int desiredMode = this.IngestMode(flags);
		
		DisposableHandle2 previousDb = mDb;
		
		boolean retValue = false;
		
		try
		{
			SqliteDatabase db = new SqliteDatabase();
			if (!db.openFile(mFile, desiredMode))
			{
				otLogger.Instance().LogError(String.format("Could not open data context: %1$s with mode: %2$d", mFile.getPath(), desiredMode));
				
				mDb = null;
			}
			else
			{
				mDb = db;
				mMode = desiredMode;
				
				// Closing right away means the handle requested next reopens the file with mMode,
				// like any later call.
				if (!mKeepOpen)
				{
					db.Close();
				}
				
				SqliteDatabaseBackup dbHandle = this.GetDatabaseHandle();
				try
				{
					TableRegistry model = this.GetDataModel();
					
					if (dbHandle != null)
					{
						// read-only databases (mode bit 1) are not set up or migrated
						if ((desiredMode & 1) != 1)
						{
							if (InitDataModel(dbHandle, model) && this.RunMigrations())
							{
								retValue = true;
							}
						}
						else
						{
							retValue = true;
						}
					}
				}
				finally
				{
					if (dbHandle != null) dbHandle.Dispose();
				}
				
				db = null;
			}
			
			// a database that could not be opened is released here
			if (db != null) db.Dispose();
		}
		finally
		{
			// The old database is released only after the new one is in place or has failed.
			if (previousDb != null) previousDb.Dispose();
		}
		
		return retValue;
	}
	
	
	/**
	 * For example, flags 2 (read-write) give 2 | 0x10040 | 4 = 0x10046, while flags 1 (read-only)
	 * give 0x10041 with no create bit.
	 */
	public int IngestMode(int flags)
	{
		int desiredMode = flags;
		// SQLITE_OPEN_FULLMUTEX | SQLITE_OPEN_URI
		desiredMode |= 0x10040;
						
		// read-write databases are also created when missing (SQLITE_OPEN_CREATE)
		if ((desiredMode & 2) == 2)
		{
			desiredMode |= 4;
		}
		
		return desiredMode;
	}
	
	/**
	 * A rowid below 1 returns null without a query. Otherwise the row map is looked up under the
	 * lock, the table's map being created on first use. On a miss the whole row is fetched and
	 * stored under its rowid, and the requested column is read from it.
	 */
	@Override
	public SqliteValue GetValue(String table, long rowid, String column)
	{
		SqliteValue value = null;
		
		if (rowid >= 1)
		{
			TypedMap tableRows;
			TypedMap _row = null;
			
			synchronized (_rowCacheLock)
			{
				tableRows = (TypedMap)_rowCache.getValue(table);
				if (tableRows == null)
				{
					tableRows = new TypedMap(TypedMap.class);
					_rowCache.put(table, tableRows);
				}

				_row = (TypedMap)tableRows.getValue(rowid);
			}

			if (_row == null)
			{
				// The query runs outside the lock so a slow read does not block other cache users.
				// The factory builds the column-name-to-value map that later lookups read.
				_row = (TypedMap)this.Query("*", table, "rowid = ?", new EmptyObjectList(Object.class, new Object[] { rowid }), new TableFactory(22));

				synchronized (_rowCacheLock)
				{
				  tableRows.put(rowid, _row);
				}
			}
			
			if (_row != null)
			{
				value = (SqliteValue)_row.getValue(column);
			}
		}
		
		return value;
	}

	/**
	 * Null means the row or column is missing; a stored SQL NULL is left to sqlite3_value_text.
	 */
	public String GetStringForColumn(long rowid, String tableName, String column)
	{
		SqliteValue value = this.GetValue(tableName, rowid, column);
		if (value == null) return null;
		
		return core.otData.sql.Sqlite3.sqlite3_value_text(value.valueHandle);
	}

	public long GetInt64ForColumn(long rowid, String table, String column)
	{
		SqliteValue value = this.GetValue(table, rowid, column);
		// A missing row or column reads as 0.
		if (value == null) return 0;
		
		return core.otData.sql.Sqlite3.sqlite3_value_int64(value.valueHandle);
	}

	public boolean PutInt64InColumn(long rowid, String table, String column, long value)
	{
		return this.PutValue(rowid, table, column, value);
	}

	public boolean PutStringInColumn(long rowid, String table, String column, String string)
	{
		return this.PutValue(rowid, table, column, string);
	}

	/**
	 * Runs a parameterized UPDATE on one rowid. The cached row is cleared even when the update
	 * fails, so the next read always queries the database.
	 */
	public boolean PutValue(long rowid, String table, String column, Object value)
	{
		boolean result = false;
		
		SqliteDatabaseBackup handle = this.GetDatabaseHandle();
		try
		{
			result = (handle != null &&
			          handle.database.executeParameterized(String.format("            UPDATE %1$s SET %2$s = ?             WHERE rowid = ?",
			         table,
			          column),
			          new EmptyObjectList(Object.class, new Object[] { value, rowid })));
			this.ClearRow(table, rowid);
		}
		finally
		{
			if (handle != null) handle.Dispose();
		}
			  
		return result;
	}
	
	@Override
	public <T> T Query(String sql, BiFunction2 factory)
	{
		return this.Query(sql, (ObjectArray)null, factory);
	}

	@Override
	public void Query(String sql, PairConsumer callback)
	{
		this.Query(sql, (ObjectArray)null, callback);
	}

	
	/**
	 * The factory gets this context and the prepared statement, or null instead of the statement
	 * when no database is open, so it must handle null. The statement is disposed as soon as the
	 * factory returns, so the factory must read everything it needs before then.
	 */
	@Override
	public <T> T Query(String sql, ObjectArray args, BiFunction2 factory)
	{
		SqliteDatabaseBackup handle = this.GetDatabaseHandle();
		try
		{
			T result = null;
			if (handle == null)
			{
				result = (T)factory.invoke(this, null);
			}
			else
			{
				DisposableHandle2 stmt = handle.database.prepareStatement(sql, args);
				try
				{
					result = (T)factory.invoke(this, stmt);
				}
				finally
				{
					stmt.Dispose();	
				}
			}
			
			return result;
		}
		finally
		{
			if (handle != null) handle.Dispose();
		}
	}

	/**
	 * Same contract as the factory overload, but the callback returns nothing.
	 */
	@Override
	public void Query(String sql, ObjectArray args, PairConsumer callback)
	{
		SqliteDatabaseBackup handle = this.GetDatabaseHandle();
		try
		{
			if (handle == null)
			{
				callback.invoke_3(this, null);
			}
			else
			{
				DisposableHandle2 stmt = handle.database.prepareStatement(sql, args);
				try
				{
					callback.invoke_3(this, stmt);
				}
				finally
				{
					stmt.Dispose();
				
				}
			}
		}
		finally
		{
			if (handle != null) handle.Dispose();
		}
	}
	
	
	@Override
	public TextRunIterable Query(String tableName, String condition, ObjectArray args)
	{
		return this.Query(tableName, condition, args, null);
	}
	
	/**
	 * Collects every matching rowid in query order; with no database the list is empty.
	 */
	@Override
	public TextRunIterable Query(String tableName, String condition, ObjectArray args, String orderBy)
	{
		MutableText builder = MutableText.format("SELECT rowid FROM %1$s", tableName);
		
		if (condition != null)
		{
			builder.appendFormat(" WHERE %1$s", condition);
		}
		
		if (orderBy != null)
		{
			builder.appendFormat(" ORDER BY %1$s", orderBy);
		}
		
		ObjectList2 _list = new ObjectList2(Long.class);
		
		SqliteDatabaseBackup handle = this.GetDatabaseHandle();
		try
		{
			DisposableHandle2 stmt = handle == null ? null : handle.database.prepareStatement(builder.buffer.toString(), args);
			try
			{
				while (stmt != null && ((SqlStatement)stmt).step())
				{
					long rowID = core.otData.sql.Sqlite3.sqlite3_column_int64(((SqlStatement)stmt).statementHandle, 0);
					_list.addItem(rowID);
				}
			}
			finally
			{
				if (stmt != null) stmt.Dispose();
				
			}
		}
		finally
		{
			if (handle != null) handle.Dispose();
		}
		
		return new LongArrayList(_list);
	}
	
	@Override
	public TextRunIterable Query(String tableName)
	{
		return this.Query(tableName, (String)null, (ObjectArray)null, (String)null);
	}
	
	@Override
	public TextRunIterable Query(String tableName, String orderBy)
	{
		return this.Query(tableName, null, null, orderBy);
	}

	
	@Override
	public <T> T Query(String columns, String tableName, String condition, ObjectArray args, BiFunction2 factory)
	{
		return this.Query(columns, tableName, condition, args, null, factory);
	}
	
	/**
	 * Condition and order text are pasted into the SQL as they are, while args bind the ?
	 * placeholders inside them.
	 */
	@Override
	public <T> T Query(String columns, String tableName, String condition, ObjectArray args, String orderBy, BiFunction2 factory)
	{
		MutableText builder = MutableText.format("SELECT %1$s FROM %2$s", columns, tableName);
		if (condition != null)
		{
			builder.appendFormat(" WHERE %1$s", condition);
		}
		if (orderBy != null)
		{
			builder.appendFormat(" ORDER BY %1$s", orderBy);
		}
		return this.Query(builder.buffer.toString(), args, factory);
	}
	
	public <T> T Query(String columns, String tableName, String orderBy, BiFunction2 factory)
	{
		return this.Query(columns, tableName, null, null, orderBy, factory);
	}

	@Override
	public void Query(String columns, String tableName, String condition, ObjectArray args, PairConsumer callback)
	{
		this.Query(columns, tableName, condition, args, null, callback);
	}
	
	@Override
	public void Query(String columns, String tableName, String orderBy, PairConsumer callback)
	{
		this.Query(columns, tableName, null, null, orderBy, callback);
	}
	
	public void Query(String columns, String tableName, String condition, ObjectArray args, String orderBy, PairConsumer callback)
	{
		MutableText builder = MutableText.format("SELECT %1$s FROM %2$s", columns, tableName);
		if (condition != null) builder.appendFormat(" WHERE %1$s", condition);
		if (orderBy != null) builder.appendFormat(" ORDER BY %1$s", orderBy);
		this.Query(builder.buffer.toString(), args, callback);
	} 
	
	
	@Override
	public TextRunIterable Query(StorableObject entity, String this_table)
	{
		return this.Query(entity, this_table, null, null, null);
	}
	
	@Override
	public TextRunIterable Query(StorableObject entity, String this_table, String order_by)
	{
		return this.Query(entity, this_table, null, null, order_by);
	}
	
	public TextRunIterable Query(StorableObject entity, String this_table, String clause, ObjectArray args)
	{
		return this.Query(entity, this_table, clause, args, null);
	}
	
	/**
	 * Collects the rowids of related_table rows joined to the entity. The list is empty when the
	 * tables are not related.
	 */
	public TextRunIterable Query(StorableObject entity, String this_table, String clause, ObjectArray args, String order_by)
	{
		ObjectList2 _list = new ObjectList2(Long.class);
		
		this.QueryRelationship(entity, this_table, String.format("%1$s.rowid", this_table), clause, args, order_by, new QueryResultHandler(3, _list));
		
		return new LongArrayList(_list);
	}
	
	/**
	 * pks must be a LongArrayList, as the Query overloads return. The factory receives this
	 * context and each rowid, and results keep the order of pks.
	 */
	@Override
	public ObjectArray GetEntities(Class type, TextRunIterable pks, BiFunction2 factory)
	{
		int len = ((LongArrayList)pks).size;
		
		ObjectArray results = new ObjectArray(type, len);
		
		for (int i = 0; i < len; i++)
		{
			long rowid = ((LongArrayList)pks).values[i];
			Object entity = factory.invoke(this, rowid);
			results.setElement(i, entity);
		}
		
		return results;
	}

	
	/**
	 * The entity's own rowid limits the join. The caller's clause is wrapped in parentheses so an
	 * OR inside it stays under that limit. For example, rowid 5 and "x = 1 OR y = 2" give "a.rowid
	 * = 5 AND (x = 1 OR y = 2)".
	 */
	public void QueryRelationship(StorableObject entity, String related_table, String select_what, String clause, ObjectArray args, String order_by, PairConsumer callback)
	{
		MutableText where = MutableText.format("%1$s.rowid = %2$d", entity.GetTableName(), entity.GetObjectId());
		
		if (clause != null)
		{
			where.appendFormat(" AND (%1$s)", clause);
		}
		
		this.QueryRelationship(entity.GetTableName(), related_table, select_what, where.buffer.toString(), args, order_by, callback);
	}
	
	public void QueryRelationship(String this_table,
	                              String related_table,
	                              String select_what,
	                              String where,
			                      ObjectArray args,
			                      String order_by,
	                              PairConsumer callback)
	{
		// Without a model or a relation between the tables, the callback is still called, with
		// null for both arguments, so callers must accept that.
		String sql = GenerateSelect(select_what, this_table, related_table, GetDataModel());
		
		if (sql == null)
		{
			callback.invoke_3(null, null);
			return;
		}
				
		
		MutableText builder = new MutableText(sql);
		
		if (where != null) builder.appendFormat(" WHERE %1$s", where);
		if (order_by != null) builder.appendFormat(" ORDER BY %1$s", order_by);
		
		this.Query(builder.buffer.toString(), args, callback);	
	}
	

	/**
	 * Does nothing when the stored and expected versions match. A fresh database at version 0
	 * skips migrations and is only stamped. Otherwise migrations newer than the stored version run
	 * in list order, stopping after the first failure. For example, from 1 to 3 with migrations 2
	 * and 3, both run and user_version becomes 3.
	 */
	public boolean RunMigrations()
	{
		int version = this.GetCurrentVersion();
		int newVersion = this.GetExpectedVersion();
		
		if (version == newVersion) return true;
		
		boolean retValue = true;
		if (version > 0)
		{	
	  		for(VersionedTask migration : (Iterable<VersionedTask>) this.GetMigrations())
	  		{
	  			if (!retValue) break;
				
  				if (migration.GetVersion() > version)
  					retValue &= migration.Run(this);
			}
			
		}
		
		// The non-short-circuit & makes the expected version be written even when a migration
		// returned false; the method then returns false.
		return this.SetCurrentVersion(this.GetExpectedVersion()) & retValue;
	}
	
	public IndexedSequence GetMigrations()
	{
		// Returns an empty list here, so RunMigrations only writes the version.
		return new ObjectArray(VersionedTask.class, 0);
	}
	
	public int GetCurrentVersion()
	{
		long result = (long)this.Query("PRAGMA user_version", new TableFactory(17));
		
		return (int)result; 
	}
	
	public int GetExpectedVersion()
	{
		return 1;
	}

	public boolean SetCurrentVersion(int version)
	{
		// Goes straight to mDb without a pooled handle.
		return this.mDb.Execute(String.format("PRAGMA user_version=%1$d", version));
	}
	
	public TableRegistry GetDataModel()
	{
		// With a null model, InitDataModel succeeds without creating tables, AssociateEntities
		// returns false and relationship queries reach their callback with nulls.
		return null;
	}
	
	/**
	 * Builds one CREATE TABLE IF NOT EXISTS holding id, the declared columns, a key column for
	 * each unlinked child relation, and the key column of each complete relation in another table
	 * that points here. It then creates junction tables for self-referencing relations and finally
	 * runs the index statements held in map. It returns false if any step fails.
	 */
	public static boolean InitTableModel(SqliteDatabaseBackup db, TableRegistry model, TableBuilder the_table)
	{	
		OtString tableName = the_table.GetTableName();
		
		ObjectList2 map = new ObjectList2(CreateIndexQuery.class);
		for(CreateIndexQuery idx : (ArrayList<CreateIndexQuery>) the_table.statements.items)
		{
			map.addItem(idx);
		}
		
		// Each column that needs an index is passed to iquery as a table and column pair; iquery
		// is built over map, whose entries run at the end.
		QueryResultHandler iquery = new QueryResultHandler(4, map);
		
		String name = tableName.value;
		
		// all tables will have an id column
		MutableText builder = MutableText.format("CREATE TABLE IF NOT EXISTS %1$s (id INTEGER PRIMARY KEY ", name);
		
		if (the_table.relationsAsParent != null)
		for (SqlColumn col : (ArrayList<SqlColumn>) the_table.relationsAsParent.items)
		{
			if (col == null) continue;
			
			builder.appendFormat(", %1$s %2$s", col.columnName, col.getSqlType());
			
			// Primary-key columns get an inline UNIQUE because id is the real primary key. Unique
			// non-key columns are passed to iquery for an index instead.
			if (col.primaryKey) builder.appendString(" UNIQUE ");
			if (!col.nullable) builder.appendString(" NOT NULL ");
			if (col.toSqlValue() != null) builder.appendFormat(" DEFAULT %1$s ", col.toSqlValue());
			
			if (col.unique && !col.primaryKey) iquery.invoke_3(name, col.columnName);
		}
		
		
		TableRelation temp;
		ObjectList children = the_table.relationsAsChild;
		if (children != null)
		for (TableRelation child : (ArrayList<TableRelation>) children.items)
		{
			if (child.isUnlinked())
			{
	  			// The column is the singularized related table name plus "_id"; if singularize
	  			// gives "tag", the column is tag_id.
	  			String column_name = String.format("%1$s_id", OtString.singularize(child.relatedTable.GetTableName()).value);
	  			builder.appendFormat(", %1$s INTEGER ", column_name);
				
	  			iquery.invoke_3(name, column_name);
			}
		}
		
		
		// Need to add columns to this table for relations in which this table appears. 
		
		ObjectList tables = model.getObservers();
		for (int i = 0, l = tables.items.size(); i < l; i++)
		{
			TableBuilder other = (TableBuilder)tables.getItem(i);
			if (other == null || other == the_table) continue;
			
			ObjectList appearances = other.relationsAsChild;
			appearancesLoop:
			for (int j = 0, l2 = appearances.items.size(); j < l2; j++)
			{
				// If this relation connects the two tables, make sure we didn't add the same column before
				// Add the other table's primary key here
				
				temp = (TableRelation)appearances.getItem(j);
				if (temp != null && temp.isComplete() && temp.relatedTable == the_table)
				{
					if (children != null)
					for (TableRelation unlinked : (ArrayList<TableRelation>) children.items)
					{
						if (!unlinked.isUnlinked()) continue;
						
						// An unlinked child relation naming the other table already added a key
						// column in the loop above, so the relation is skipped to avoid declaring
						// the column twice.
						if (unlinked.relatedTable.GetTableName().equalsIgnoreCase(other.GetTableName()))
						{
							// Duplicate, ignore
							continue appearancesLoop;
						}
					}
					
					
					
					builder.appendFormat(", %1$s INTEGER ", temp.getPrimaryKeyColumn().value);
					// Resolving relations also get a sort-index column named after the parent's
					// key, with a default of 99999.
					if (temp.resolving)
					{
						TableRelation p = temp.parent;
						if (p != null)
						{
							builder.appendFormat(", %1$s_sort_index INTEGER DEFAULT 99999 ", p.getPrimaryKeyColumn().value);
						}
					}
					iquery.invoke_3(name, temp.getPrimaryKeyColumn().value);
				}
			}
		}
		
		builder.appendString(" )");
		
		boolean table_created = db.database.Execute(builder.buffer.toString());
			
		// Junction tables are only created when the main table succeeded, and creation stops at
		// the first one that fails.
		for (TableRelation q : (ArrayList<TableRelation>) the_table.collectRelations().items)
		{
			if (!table_created) break;

			if (q == null || !q.isSelfReferencing()) continue;
			
			String junction = q.resolveJoinTable().value;
			
			builder = MutableText.format("CREATE TABLE IF NOT EXISTS %1$s (id INTEGER PRIMARY KEY, %2$s INTEGER, ", junction, q.getOwnerKeyColumn().value);
			if (q.resolving)
			{
				// reversed decides which key column's sort-index column comes first in the
				// junction table.
				builder.appendFormat("%1$s_sort_index INTEGER DEFAULT 99999, ", q.reversed ? q.getRelatedKeyColumn().value : q.getOwnerKeyColumn().value);
			}
			builder.appendFormat("%1$s INTEGER", q.getRelatedKeyColumn().value);
			if (q.resolving)
			{
				builder.appendFormat(", %1$s_sort_index INTEGER DEFAULT 99999", q.reversed ? q.getOwnerKeyColumn().value : q.getRelatedKeyColumn().value);
			}
			builder.appendString(")");
			
			table_created &= db.database.Execute(builder.buffer.toString());
			if (!table_created) break;
			
			iquery.invoke_3(junction, q.getOwnerKeyColumn().value);
			iquery.invoke_3(junction, q.getRelatedKeyColumn().value);
		}
		
		
		
		// Index statements run even after a failure, but any failure still makes the result false.
		for(CreateIndexQuery idx : (ArrayList<CreateIndexQuery>) map.items)
		{
			table_created &= db.database.Execute(idx.toSql());
		}
		
		return table_created;
	}
	
	
	public static boolean TableExists(DatabaseConnection db, String name)
	{
		return TableExists(db, name, null);
	}
	/**
	 * Looks the name up in sqlite_master of "main" or of the attached schema, binding the table
	 * name as a parameter. The factory's result is cast to boolean.
	 */
	public static boolean TableExists(DatabaseConnection db, String name, String attachName)
	{
		return (boolean)db.Query(String.format("SELECT * FROM %1$s.sqlite_master WHERE type='table' AND name = ?", attachName == null ? "main" : attachName), new EmptyObjectList(Object.class, new Object[] { name }), new TableFactory(16));
	}
	

	/**
	 * All tables are created inside one transaction, which is committed only if every table
	 * succeeded. Range tables use their own CREATE statement; other tables go through
	 * InitTableModel.
	 */
	public static boolean InitDataModel(SqliteDatabaseBackup db, TableRegistry model)
	{
		if (model == null) return true;
		if (db == null) throw new otArgumentNullException("db");
		
		boolean temp = true;
		
		SavepointTransaction trans = db.database.BeginTransaction();
		try
		{
			for(TableBuilder m : (ArrayList<TableBuilder>) model.getObservers().items)
			{
				if (!temp) break;
		
				if (m != null)
				{
					// Initialize the table model.
					m.GetTableName();
			
					RangeTableDefinition rTable = ComparableObject.asType(m, RangeTableDefinition.class);
					temp &= rTable != null ? db.database.Execute(rTable.buildCreateSql()) : InitTableModel(db, model, m);
				}
			}
			
			
			if (temp)
			{
				trans.commit();
			}
		}
		finally
		{
			trans.Dispose();
		}
		
		return temp;
	}

	@Override
	public <T> T Query(String columns, String tableName, BiFunction2 factory)
	{
		return this.Query(columns, tableName,  null, null, null, factory);
	}

	@Override
	public void Query(String columns, String tableName, PairConsumer callback)
	{
		this.Query(columns, tableName, null, null, null, callback);
		
	}
	

	/**
	 * Drops one cached row so the next read of it queries the database.
	 */
	public void ClearRow(String tableName, long rowid)
	{
		synchronized(_rowCacheLock)
		{
			TypedMap rows = (TypedMap)_rowCache.getValue(tableName);
			if (rows != null) rows.remove(rowid);
		}	
	}
	
	/**
	 * The new mode only takes effect the next time the file is reopened, when the handle pool is
	 * empty.
	 */
	public void SetMode(int mode)
	{
		mMode = IngestMode(mode);
	}
	
	/**
	 * Called with a handle that is done. When the last live handle goes and the database is not
	 * kept open, the file is closed until GetDatabaseHandle reopens it.
	 */
	public void ReturnDatabaseHandle(PooledDatabaseHandle handle)
	{
		synchronized(_handlesLock)
		{
			if (_handles == null) return;
			
			_handles.remove(handle);
			
			if (_handles.set.size() == 0 && !this.mKeepOpen)
			{
				mDb.Close();
			}
		}
	}


	public SqliteDatabase GetDatabase() {
		return mDb;
	}


	public static boolean ColumnExists(DatabaseConnection db, String table, String column) {
		return ColumnExists(db, table, column, null);
	}
	
	/**
	 * Switches the file under the handle lock and closes the current connection only when no
	 * handle is in use. It recomputes mKeepOpen with the same "memdb" rule as the constructor, and
	 * the next handle taken with an empty pool opens the new file.
	 */
	public void SetFile(DatabaseStore newFile)
	{
		synchronized (_handlesLock)
		{
			mFile = newFile;
			
			if (_handles.set.size() == 0 && mDb != null) mDb.Close();
			
			mKeepOpen = false;
			
			if (mFile != null)
			{
				OtString test = new OtString(mFile.GetName());
				if (FormatUtils.indexOfIgnoreCase(0, test.value, "memdb") >= 0) mKeepOpen = true;
			}
		}
	}

	
	/**
	 * Returns null when no database was opened or the reopen fails. Each handle records this
	 * context as its repository and stays in _handles until it is returned.
	 */
	public SqliteDatabaseBackup GetDatabaseHandle() {
		if (mDb == null) return null;
		
		synchronized(_handlesLock)
		{
			// the first handle reopens the database when it was closed
			if (_handles.set.size() == 0 && !mDb.openFile(mFile, mMode)) return null;
			
			PooledDatabaseHandle result = new PooledDatabaseHandle(mDb);
			result.repository = this;
			_handles.add(result);
			return result;
		}	
	}
	
	public static boolean ColumnExists(DatabaseConnection db, String table, String column, String attachName) {
		return (boolean)db.Query(String.format("PRAGMA %1$s.table_info(%2$s)", attachName == null ? "main" : attachName, table), new QueryInterpolator(column, 3));
	}

	
}
