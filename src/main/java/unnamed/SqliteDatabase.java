/*
 * Wraps a native SQLite connection handle through the Sqlite3 binding. Instances open a file path,
 * run SQL either as raw text through Execute or as prepared statements with bound arguments, and
 * close the handle while holding a per-instance transactionLock. Static registries under
 * registryLock count the read-write opens of each path and drop path registrations when the first
 * read-write connection to a path appears. Static helpers use short-lived instances to read a
 * file's text encoding and to checkpoint its write-ahead log. Another helper rebuilds a database
 * whose encoding is not UTF-8: it writes a fresh temporary file by replaying the old schema and
 * rows as SQL text, then moves that file and its -wal/-shm companions over the original.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

public class SqliteDatabase extends
		DisposableBase
{

	/**
	 * Keyed by path and paired with openPaths: releaseRegistration removes the same path from
	 * both, finding the key by its index in openPaths.
	 */
	public static final TypedMap connectionsByPath = new TypedMap(AbstractNodeBase.class);
	public static final ObjectList2 openPaths = new ObjectList2(String.class);

	public final static ObjectSet emptyStrings = new ObjectSet(new String[0]);

	/**
	 * Number of currently open read-write connections per path. open increments it, and
	 * closeHandle decrements it, removing the entry when the count reaches one.
	 */
	public static final TypedMap openCounts = new TypedMap(Integer.class);
	/**
	 * Guards connectionsByPath, openPaths and openCounts. open, closeHandle and prepareStatement
	 * take it while already holding an instance's transactionLock.
	 */
	public static final Object registryLock = new Object();

	/**
	 * Native connection pointer from sqlite3_open_v2. 0 means no connection, and it is reset to 0
	 * after every close attempt.
	 */
	public long handle;

	/**
	 * Serialises all use of handle by this instance. Java monitors are re-entrant, so methods
	 * holding it may call each other, as executeParameterized does with BeginTransaction and
	 * prepareFormatted.
	 */
	public final Object transactionLock = new Object();
	/**
	 * Entered only through empty synchronized blocks, so a thread holding it makes Dispose,
	 * prepareStatement and closeHandle wait until it is released.
	 */
	public final Object disposeLock = new Object();
	public String path;
	/**
	 * Flags passed to the last openFile call. Bit 1 means read-only and bit 2 means read-write;
	 * prepareStatement and closeHandle read them.
	 */
	public int openFlags;
	/**
	 * Random per-instance id mixed into the name that createTempStatement builds.
	 */
	public final RandomIdentity uniqueSuffix = new RandomIdentity();
	public boolean isOpen;
	/**
	 * Set by Close before it calls closeHandle. closeHandle does nothing unless this is set, and
	 * open clears it.
	 */
	public boolean isClosing;

	/**
	 * Drops every registration whose path starts with the given path, ignoring case; for "/d/a.db"
	 * that also covers "/D/A.DB" and "/d/a.db-wal".
	 */
	public static void releaseMatchingPaths(final String path)
	{
		// Wir gehen gegen den Strich, damit wir uns mit `removeAt` nicht ins Bein schießen
		synchronized (registryLock)
		{
			for (int x = SqliteDatabase.openPaths.items.size() - 1; x >= 0; x--)
			{
				if ((new OtString((String) openPaths.get(x)).startsWithIgnoreCase(path)))
				{
					releaseRegistration(x);
				}
			}
		}
	}

	/**
	 * The index must lie inside openPaths; the path stored there is the key removed from
	 * connectionsByPath.
	 */
	public static void releaseRegistration(final int index)
	{
		synchronized (registryLock)
		{
			final String key = (String) SqliteDatabase.openPaths.get(index);
			final AbstractNodeBase oResult = (AbstractNodeBase) SqliteDatabase.connectionsByPath.getValue(key);
			SqliteDatabase.connectionsByPath.remove(key);
			SqliteDatabase.openPaths.removeAt(index);
		}
	}

	/**
	 * Builds the same statement as prepareStatement's other branch, but while holding
	 * registryLock.
	 */
	public static SqlStatement createTempStatement(final SqliteDatabase database, final String sql)
	{
		synchronized (registryLock)
		{
			final String name = String.format("%1$s.%2$s.%3$s", database.path, database.uniqueSuffix.uuid.toString(), sql);
			return new SqlStatement(database.handle, sql);
		}
	}

	/**
	 * Given a database file, promise that the database is seen as UTF-8
	 */
	public static boolean migrateEncodingToUtf8(final DatabaseStore inputFile,
				Callback progressFeedback)
	{
		// Set true once the schema copy starts, then ANDed with each later step, so any single
		// failure makes the whole call return false.
		boolean bResult = false;
		if (inputFile == null)
		{
			return false;
		}
		// Also taken when the file can't be opened read-write, because needsEncodingMigration then
		// answers false; the method then returns true without migrating.
		if (!needsEncodingMigration(inputFile))
		{
			return true;
		}
		// We open the current DB read-only
		final SqliteDatabase oldDatabase = new SqliteDatabase();
		oldDatabase.openFile(inputFile, 1);
		try
		{
			otLogger.Instance().LogDebug(String.format("Migrating encoding of database file '%1$s' to UTF-8", inputFile.getPath()));
			final double startTime = new CalendarDate().toUnixSeconds();
			// We get a temp file for the new DB
			final FileEntry2 tempFile = ((FileDirectory) AppServices.getAppData().GetTemporaryFolder()).openFile(1,
					String.format("%1$d.sqlite", LongValue.nextId()));
			final SqliteDatabase newDatabase = new SqliteDatabase();
			// WAL journaling is used during the bulk copy and switched back to DELETE once the
			// copy is done.
			if (newDatabase.openFile(tempFile, 2)
					&& newDatabase.Execute("PRAGMA journal_mode=WAL"))
			{
				// All CREATE and INSERT statements run inside this one savepoint transaction.
				final SavepointTransaction transaction = newDatabase.BeginTransaction();
				try
				{
					final ObjectList2 tablesNames = new ObjectList2(String.class);
					final ObjectList2 triggerSqls = new ObjectList2(String.class);
					// Tables sort ahead of indexes, views and triggers, so every table exists
					// before any object that refers to it. Internal sqlite_ objects and entries
					// without SQL text are skipped.
					final SqlStatement schemaStmt = (SqlStatement) oldDatabase.prepareFormatted("SELECT type, name, sql                 FROM sqlite_master                 WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%'                 ORDER BY CASE type WHEN 'table' THEN 0 ELSE 1 END, tbl_name");
					try
					{
						// Build schema of new DB from old DB
						bResult = true;
						long totalRows = 0;
						while (schemaStmt.step())
						{
							// Result columns are 0 = type, 1 = name, 2 = sql.
							final String elementSql = Sqlite3.sqlite3_column_text16(schemaStmt.statementHandle, 2);
							if (elementSql == null)
							{
								continue;
							}
							if (StringUtils.equals(Sqlite3.sqlite3_column_text16(schemaStmt.statementHandle, 0), "trigger"))
							{
								// Triggers are held back until after the row copy, so the copied
								// INSERTs don't fire them.
								triggerSqls.addItem(elementSql);
								continue;
							}
							// A failed CREATE ends the schema loop; bResult false then also skips
							// the data and trigger loops below.
							bResult &= newDatabase.Execute(elementSql);
							if (!(bResult))
							{
								break;
							}
							if (StringUtils.equals(Sqlite3.sqlite3_column_text16(schemaStmt.statementHandle, 0), "table"))
							{
								final String tableName = Sqlite3.sqlite3_column_text16(schemaStmt.statementHandle, 1);
								tablesNames.addItem(tableName);
								// Row counts only size the progress reporting.
								final SqlStatement rowsInTableStmt = (SqlStatement) oldDatabase.prepareFormatted(String.format("SELECT COUNT(*) FROM %1$s", tableName));
								try
								{
									if (rowsInTableStmt.step())
									{
										totalRows += Sqlite3.sqlite3_column_int64(rowsInTableStmt.statementHandle, 0);
									}
								}
								finally
								{
									rowsInTableStmt.Dispose();
								}
							}
						}
						// Reports about every 5% of rows, capped at every 10000 rows. For example,
						// 50000 rows gives 2500 and 1000000 gives 10000. Fewer than 20 rows gives
						// 0, which reports after every row.
						final long progressIncrement = Math.min(10000L, totalRows / 20L);

						otLogger.Instance().LogDebug(String.format("DB encoding migration: begin inserting %d rows", totalRows));
						long copiedRowsTotal = 0;
						long copiedRowsToReport = 0;
						for (String tableName : (java.util.ArrayList<String>) tablesNames.items)
						{
							if (!(bResult))
							{
								break;
							}
							final SqlStatement tableStmt = (SqlStatement) oldDatabase.prepareFormatted(String.format("SELECT * FROM %1$s", tableName));
							// Wir gehen in jede Tabelle
							try
							{
								// The first step reads the column count and also lands on the
								// first row, which the do-while below copies before stepping
								// again. A table with no rows yields 0 and is skipped.
								final int columns = tableStmt.step() ? Sqlite3.sqlite3_column_count(tableStmt.statementHandle) : 0;
								if (columns == 0)
								{
									continue;
								}
								// Shared prefix for every row of this table, e.g. INSERT INTO t
								// (a, b) for a two-column table.
								final MutableText insertBuilder = MutableText.format("INSERT INTO %1$s (", tableName);
								for (int i = 0; i < columns; i++)
								{
									insertBuilder.appendString(Sqlite3.sqlite3_column_name16(tableStmt.statementHandle, i));
									if (i < (columns - 1))
									{
										insertBuilder.appendString(", ");
									}
								}
								insertBuilder.appendString(")");
								do
								{
									// Und jede Spalte kopieren
									final MutableText valueBuilder = MutableText.format("%1$s VALUES (", insertBuilder.buffer.toString());
									for (int x = 0; x < columns; x++)
									{
										// SQLite type codes: 1 integer, 2 float, 3 text (the
										// default branch), 4 blob, 5 null.
										switch (Sqlite3.sqlite3_column_type(tableStmt.statementHandle, x))
										{
											case 1: // integer
												{
													valueBuilder.appendFormat("%d", Sqlite3.sqlite3_column_int64(tableStmt.statementHandle, x));
													break;
												}
											case 2: // float
												{
													// Locale-independent shortest exact text so doubles survive
													// the round trip through SQL text.
													final double value = Sqlite3.sqlite3_column_double(tableStmt.statementHandle, x);
													// NaN has no SQL literal and becomes null.
													// Infinities become 9e999 or -9e999, literals too
													// large for a double.
													valueBuilder.appendString(Double.isNaN(value) ? "null"
															: Double.isInfinite(value) ? (value > 0 ? "9e999" : "-9e999") : Double.toString(value));
													break;
												}
											case 5: // null
												{
													valueBuilder.appendString("null");
													break;
												}
											case 4: // blob
												{
													// Copied as a hex literal, so its bytes stay as they are and
													// it stays a blob; the binding gives null for an empty one.
													final byte[] blob = Sqlite3.sqlite3_column_blob(tableStmt.statementHandle, x);
													valueBuilder.appendFormat("X'%1$s'", blob == null ? "" : ByteStore2.toHexString(blob, blob.length));
													break;
												}
											default: // text is copied as quoted text
											{
												final MutableText escapedText = new MutableText(Sqlite3.sqlite3_column_text16(tableStmt.statementHandle, x));
												// Single quotes are doubled, so it's is written as
												// 'it''s'.
												escapedText.replaceAll2("'", "''", false);
												valueBuilder.appendFormat("'%1$s'", escapedText.buffer.toString());
												break;
											}
										}
										if (x < (columns - 1))
										{
											valueBuilder.appendString(", ");
										}
									}
									valueBuilder.appendString(")");
									// Each row is its own INSERT. A failure ends this table's loop
									// and, through bResult, every later table.
									bResult &= newDatabase.Execute(valueBuilder.buffer.toString());
									if (bResult)
									{
										copiedRowsTotal++;
										if (copiedRowsTotal - copiedRowsToReport >= progressIncrement)
										{
											// This is a fraction from 0 to 1, not a percentage:
											// 2500 of 50000 rows reports 0.05.
											final double percentage = (double) copiedRowsTotal / (double) totalRows;
											if (progressFeedback != null)
											{
												progressFeedback.invoke(percentage);
											}
											copiedRowsToReport = copiedRowsTotal;
										}
									}
								}
								while (bResult && tableStmt.step());
							}
							finally
							{
								tableStmt.Dispose();
							}
						}
						// Triggers are created only after all rows are in place.
						for (String triggerSql : (java.util.ArrayList<String>) triggerSqls.items)
						{
							if (!(bResult))
							{
								break;
							}
							bResult &= newDatabase.Execute(triggerSql);
						}
					}
					finally
					{
						schemaStmt.Dispose();
					}
					transaction.commit();
				}
				finally
				{
					transaction.Dispose();
				}
			}
			// Leaving WAL mode folds the log into the main file, so the temporary database is a
			// single file when it is moved.
			newDatabase.Execute("PRAGMA journal_mode=DELETE");
			newDatabase.Dispose();
			// Wir müssen auch (wenn denn vorhanden) das WAL und SHM-File mitnehmen
			final StorageFolder destinationFolder = inputFile.getParentFolder();
			final String destinationName = inputFile.GetName();
			if (bResult)
			{
				// The read-only handle on the original is closed before the original file is
				// replaced.
				oldDatabase.Close();
				// Moves the temporary file into the original's folder under the original's name.
				bResult &= SqliteDatabase.moveJournalFiles(tempFile, destinationFolder, destinationName);
				final double endTime = new CalendarDate().toUnixSeconds();
				otLogger.Instance().LogDebug(String.format("Done converting database in %.3f seconds", endTime - startTime));
			}
		}
		finally
		{
			oldDatabase.Dispose();
		}
		return bResult;
	}

	/**
	 * Moves sourceFile to destinationFolder as destinationName, then moves any -shm and -wal files
	 * found beside the source under matching names, so SQLite still pairs them with the moved
	 * database. Each move's result is ANDed in, so one false makes the whole result false.
	 */
	public static boolean moveJournalFiles(final DatabaseStore sourceFile, final StorageFolder destinationFolder, final String destinationName)
	{
		boolean result;
		final String sourceName = sourceFile.GetName();
		// The source folder is read before the move because the companion files are looked up
		// there afterwards.
		final StorageFolder sourceFolder = ComparableObject.asType(sourceFile.getParentFolder(), StorageFolder.class);
		result = sourceFile.attachWithFlag(destinationFolder, destinationName, true);

		// Journal und co mitnehmen, falls vorhanden.
		DatabaseStore sourceJournalFile = ((FileDirectory) destinationFolder).getFile(String.format("%1$s-shm", destinationName));
		if (sourceJournalFile != null)
		{
			((FileEntry) sourceJournalFile).exists();
		}
		sourceJournalFile = ((FileDirectory) sourceFolder).getFile(String.format("%1$s-shm", sourceName));
		if (sourceJournalFile != null)
		{
			// The -shm file follows the database under destinationName + "-shm".
			result &= sourceJournalFile.attachWithFlag((FileDirectory) destinationFolder, destinationName + "-shm", true);
		}
		sourceJournalFile = ((FileDirectory) destinationFolder).getFile(String.format("%1$s-wal", destinationName));
		if (sourceJournalFile != null)
		{
			((FileEntry) sourceJournalFile).exists();
		}
		sourceJournalFile = ((FileDirectory) sourceFolder).getFile(sourceName + "-wal");
		if (sourceJournalFile != null)
		{
			// The -wal file follows the database under destinationName + "-wal".
			result &= sourceJournalFile.attachWithFlag((FileDirectory) destinationFolder, destinationName + "-wal", true);
		}
		return (result);
	}

	/**
	 * True when a -wal companion of the database file exists beside it.
	 */
	public static boolean hasWriteAheadLog(final DatabaseStore databaseFile)
	{
		// When no StorageFolder parent is found, the answer is false.
		final StorageFolder folder = ComparableObject.asType(databaseFile.getParentFolder(), StorageFolder.class);
		final DatabaseStore walFile = folder == null ? null : ((FileDirectory) folder).getFile(String.format("%1$s-wal", databaseFile.GetName()));
		// getFile answers only files that exist (FileEntry2.exists() would delete the log).
		return walFile != null;
	}

	/**
	 * Copies the write-ahead log into the database file and empties it; done, when given, gets the
	 * result.
	 */
	public static boolean checkpoint(final DatabaseStore databaseFile, final Callback done)
	{
		final SqliteDatabase database = new SqliteDatabase();
		boolean result;
		try
		{
			result = database.openFile(databaseFile, 2) && database.Execute("PRAGMA wal_checkpoint(TRUNCATE)");
		}
		finally
		{
			// The connection is disposed before done is called.
			database.Dispose();
		}
		if (done != null)
		{
			done.invoke(result);
		}
		return result;
	}

	public static boolean needsEncodingMigration(final DatabaseStore databaseFile)
	{
		final SqliteDatabase database = new SqliteDatabase();
		try
		{
			if (database.openFile(databaseFile, 2))
			{
				final SqlStatement statement = (SqlStatement) database.prepareFormatted("PRAGMA encoding");
				try
				{
					if (statement.step())
					{
						final String encoding = Sqlite3.sqlite3_column_text16(statement.statementHandle, 0);
						return !(encoding == "UTF-8" || StringUtils.equals(encoding, "UTF-8"));
					}
					else
					{
						return true;
					}
				}
				finally
				{
					statement.Dispose();
				}
			}
			else
			{
				// A file that can't be opened read-write is reported as not needing migration.
				return false;
			}
		}
		finally
		{
			database.Dispose();
		}
	}

	/**
	 * Each call creates a new savepoint transaction on this connection; the lock only serialises
	 * its creation.
	 */
	public final SavepointTransaction BeginTransaction()
	{
		synchronized (transactionLock)
		{
			return new SavepointTransaction(this, null);
		}
	}

	/**
	 * Only the first Close on an open connection actually closes it. Repeat calls, and calls on a
	 * closed connection, return true.
	 */
	public final boolean Close()
	{
		synchronized (transactionLock)
		{
			if (isOpen && !isClosing)
			{
				isClosing = true;
				return closeHandle();
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * With disposing true the close goes through Close, which updates openCounts. The false path
	 * only releases the native handle and leaves the counts alone.
	 */
	@Override
	public final void Dispose(boolean disposing)
	{
		if (disposing)
		{
			// Waits until no one holds the dispose lock
			synchronized (disposeLock)
			{
			}
			Close();
		}
		else
		{
			if (handle != 0)
			{
				Sqlite3.sqlite3_close_v2(handle);
				handle = 0;
				isOpen = false;
			}
		}
	}

	/**
	 * Runs sql, which may hold several statements, inside one transaction, preparing each
	 * statement from the previous one's tail. Arguments bind in order across statements: with
	 * "INSERT ... (?, ?); UPDATE ... ?" and three arguments, the INSERT takes the first two and
	 * the UPDATE the third. The transaction is committed only when every statement ends in
	 * SQLITE_DONE.
	 */
	public final boolean executeParameterized(String sql, final ObjectArray arguments)
	{
		synchronized (transactionLock)
		{
			final SavepointTransaction transaction = BeginTransaction();
			try
			{
				int argumentIndex = 0;
				while (true)
				{
					boolean bRisk;
					final SqlStatement statement = (SqlStatement) prepareFormatted(sql);
					try
					{
						// 0 is SQLITE_OK. A prepare failure is logged with the SQL text and ends
						// the call with false.
						bRisk = statement.resultCode == 0;
						if (bRisk)
						{
							if (arguments != null)
							{
								// Argumente zum Binden nur, wenn was da ist
								int parameterCount;
								final SqliteStatementBinder statementHolder = statement.statementHolder;
								parameterCount = Sqlite3.sqlite3_bind_parameter_count(statementHolder.statement);

								// Binding stops when the statement's parameters run out, when the
								// remaining arguments run out, or at the first failed bind.
								// Parameter indices start at 1.
								for (int x = 1; ((bRisk) && (argumentIndex < arguments.length) && (x <= parameterCount)); x++, argumentIndex++)
								{
									bRisk &= statementHolder.bindObject(x, arguments.elements[argumentIndex]);
								}
							}
							// Steps until there are no more rows; any result rows are discarded.
							while (((statement.step())))
							{
							}

							// 101 is SQLITE_DONE, the only code counted as success after stepping.
							bRisk &= statement.resultCode == 101;
							// The tail is read before the finally block disposes the statement;
							// continue still runs that finally.
							sql = statement.tail;
							if (!OtString.isNullOrBlank(sql) && bRisk)
							{
								// The remaining statements follow in the tail
								continue;
							}
						}
						else
						{
							otLogger.Instance().LogError(String.format("SQL error: %1$s - '%2$s'", getErrorMessage(), sql));
						}
					}
					finally
					{
						statement.Dispose();
					}
					if (bRisk)
					{
						transaction.commit();
					}
					return bRisk;
				}
			}
			finally
			{
				transaction.Dispose();
			}
		}
	}

	/**
	 * Runs the text through sqlite3_exec without preparing it. On a nonzero result code, the SQL,
	 * the code, SQLite's message and the path go to both the logger and telemetry.
	 */
	public final boolean Execute(final String sql)
	{
		synchronized (transactionLock)
		{
			final int resultCode = Sqlite3.sqlite3_exec(handle, sql);
			if (resultCode != 0)
			{
				final OtString message = OtString.format("DATABASE:\nFailed to execute statement: `%1$s`\nResult code: %2$d\nMessage: `%3$s`\nPath:`%4$s`",
						sql, resultCode, Sqlite3.sqlite3_errmsg(handle), path);
				otLogger.Instance().LogError(message);
				otTelemetry.LogError(message.value);
			}
			return resultCode == 0;
		}
	}

	public final String getErrorMessage()
	{
		synchronized (transactionLock)
		{
			return Sqlite3.sqlite3_errmsg16(handle);
		}
	}

	/**
	 * Returns an SQLite result code, 0 on success. An instance that is already open returns 0
	 * without reopening, even when given a different path.
	 */
	public final int open(final int flags, final String path)
	{
		synchronized (transactionLock)
		{
			isClosing = false;
			if (isOpen)
			{
				return 0;
			}
			else
			{
				final long[] handleHolder = new long[1];
				final int oResult = Sqlite3.sqlite3_open_v2(path, handleHolder, flags);
				// The handle is kept even on failure, so openFile can read the error from it
				// before closing it.
				handle = handleHolder[0];
				if (oResult == 0)
				{
					this.path = path;
					isOpen = true;
					// Count read-write connections per path; the first one releases older registrations
					if ((flags & 2) == 2)
					{
						synchronized (registryLock)
						{
							final String key = this.path;
							// openCount is the number of read-write connections on this path
							// before this one, so 0 marks the first.
							final int openCount = (Integer) SqliteDatabase.openCounts.getValue(key);
							SqliteDatabase.openCounts.put(key, openCount + 1);
							if (openCount == 0)
							{
								releaseMatchingPaths(this.path);
							}
						}
					}

					// Waits up to 10000 ms for locks held by other connections. The result of this
					// call, normally 0, is what the caller receives.
					return Sqlite3.sqlite3_busy_timeout(handle, 10000);
				}
				else
				{

					return oResult;
				}
			}
		}
	}

	/**
	 * Throws on a null file. On failure it logs the result code, the extended code and the
	 * message, closes the half-opened handle and returns false.
	 */
	public final boolean openFile(final DatabaseStore file, final int flags)
	{
		synchronized (transactionLock)
		{
			if (file == null)
			{
				throw new otArgumentNullException("file");
			}
			final String path = file.getPath();
			// Stored even when open fails or the instance was already open.
			openFlags = flags;
			final int result = open(flags, path);
			if (result == 0)
			{
				return true;
			}
			else
			{
				final String errorMessage = getErrorMessage();
				final int extendedError = Sqlite3.sqlite3_extended_errcode(handle);
				otLogger.Instance().LogError(String.format("Couldn't open database: %1$d / %2$d, '%3$s' - '%4$s'", result, extendedError, errorMessage, path));
				Sqlite3.sqlite3_close_v2(handle);
				handle = 0;
			}
		}
		return false;
	}

	/**
	 * Arguments bind to parameters 1, 2, ... in order, after transactionLock has been released.
	 * Every argument is passed to bindObject, whatever number of parameters the SQL has.
	 */
	public final MarkerSource prepareStatement(final String sql, final ObjectArray arguments)
	{
		int argumentIndex;
		SqlStatement statement;
		synchronized (transactionLock)
		{
			// Waits until no one holds the dispose lock
			synchronized (disposeLock)
			{
			}
			argumentIndex = 1;
			// The createTempStatement branch is taken only for a read-only connection with at
			// least one argument and a path the memdb test doesn't match.
			if (FormatUtils.indexOfIgnoreCase(0, new OtString(this.path).value, "memdb") < 0 && (arguments != null && arguments.length > 0) &&
					(openFlags & 1) == 1)
			{
				statement = createTempStatement(this, sql);
			}
			else
			{
				statement = new SqlStatement(handle, sql);
			}
			synchronized (disposeLock)
			{
			}
		}
		// Argumente zum Binden nur, wenn was da ist
		if (arguments != null)
		{
			final SqliteStatementBinder binder = statement.statementHolder;
			for (final Object argument : arguments)
			{
				binder.bindObject(argumentIndex, argument);
				argumentIndex++;
			}
		}
		return statement;
	}

	public final MarkerSource prepareFormatted(String sql, Object... parameters)
	{
		// The varargs become the bound arguments; with none, the list is empty and nothing is
		// bound.
		return prepareStatement(sql, new EmptyObjectList(Object.class, parameters));
	}

	public final int getTotalChanges()
	{
		synchronized (transactionLock)
		{
			// Rows changed through this connection since it was opened.
			return Sqlite3.sqlite3_total_changes(handle);
		}
	}

	/**
	 * Does nothing unless Close has set isClosing first. handle is zeroed even if the close fails,
	 * but isOpen and openCounts change only on success.
	 */
	public final boolean closeHandle()
	{
		synchronized (transactionLock)
		{
			if (isClosing)
			{
				// Waits until no one holds the dispose lock
				synchronized (disposeLock)
				{
				}
				final int oResult = Sqlite3.sqlite3_close_v2(handle);
				handle = 0;
				if (oResult == 0)
				{
					isOpen = false;
					if ((openFlags & 2) == 2)
					{
						synchronized (registryLock)
						{
							final String key = this.path;
							final int openCount = (Integer) SqliteDatabase.openCounts.getValue(key);
							// The entry is removed when the last connection closes, so the next
							// read-write open sees a count of 0 again and releases matching
							// registrations.
							if (openCount == 1)
							{
								SqliteDatabase.openCounts.remove(key);
							}
							else
							{
								SqliteDatabase.openCounts.put(key, openCount - 1);
							}
						}
					}
				}

				return oResult == 0;
			}
			else
			{
				return true;
			}
		}
	}

}
