/*
 * Pools SQLite connections for one database file and gives each thread its own SqlExecutor.
 * getConnection binds an idle or newly created executor to the calling thread's id.
 * releaseConnection unbinds it and queues or closes it, unless an open transaction, a failed begin
 * or an attachment keeps it bound. Open must run first to record the file and flags and seed the
 * pool; Close unregisters the instance and waits for other threads' busy connections before
 * closing everything. Two static maps keyed by file path are shared by all instances: the open
 * instances per file, and a cache of column names per table.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.IStatusLogger;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class PooledSqliteDatabase extends ComparableObject
{
  /**
   * Guards openDatabases, which maps a file path to the list of every instance opened on it, so
   * releaseConnection can reach all of them.
   */
  public static final Object openDatabasesLock = new Object();
  public static final TypedMap openDatabases = new TypedMap(ElementList.class);

  /**
   * Guards columnCaches, which maps a file path to a map from table name to that table's
   * column-name list; instances on the same file share one entry.
   */
  public static final Object columnCacheLock = new Object();
  public static final TypedMap columnCaches = new TypedMap(TypedMap.class);

  /**
   * Guards idleConnections and threadConnections; the static locks are only ever taken while this
   * one is not held.
   */
  public final Object connectionLock = new Object();

  public int openFlags = -1;
  public DatabaseStore file = null;
  /**
   * Holds the PositionListener targets that notifyUpdate calls.
   */
  public WeakReferenceList notifier = null;
  /**
   * IStatusLogger instances that reportError writes to, in addition to the global logger.
   */
  public ObjectList2 loggers = null;
  public boolean notificationsEnabled = true;

  /**
   * Not final because the LowMemory handler swaps in a fresh queue.
   */
  public LinkedQueue idleConnections = new LinkedQueue(SqlExecutor.class);
  /**
   * Maps a thread id to the executor bound to that thread, so repeated calls on one thread reuse
   * one connection and see its transaction.
   */
  public final TypedMap threadConnections = new TypedMap(SqlExecutor.class);

  public PooledSqliteDatabase()
  {
    // Only the two notification names registered here reach HandleNotification.
    otNotificationCenter.Instance().Register(this, "ManagedDataUpdatedOnOtherThread", "LowMemory");
  }

  public final boolean attachDatabase(String dbPath, String name)
  {
    // Single quotes in the path are doubled so it stays inside its SQL literal; the name is
    // inserted as given.
    String msg = String.format("ATTACH '%1$s' AS '%2$s'", dbPath.replaceAll("'", "''"), name);

    SqlExecutor db = this.getConnection();
    if (db != null)
    {
      boolean ok = db.executeUpdate(msg, null);
      // position counts attachments on this connection; while it is above zero, releaseConnection
      // keeps the executor bound to the thread and the LowMemory handler keeps it pooled, because
      // an ATTACH applies only to the connection that ran it.
      if (ok)
        db.position += 1;
      this.releaseConnection(db);
      return ok;
    }
    return false;
  }

  public final void Close()
  {
    if (this.file != null)
    {
      // Unregisters first, so releaseConnection on another thread no longer finds this instance
      // when it closes all connections for the file.
      synchronized (openDatabasesLock)
      {
        ElementList dbs = (ElementList) openDatabases.getValue(this.file.getPath());
        if (dbs != null)
        {
          dbs.removeAllOf(this);
          if (dbs.items.size() == 0)
          {
            openDatabases.remove(this.file.getPath());
          }
        }
      }
    }

    // wait until every thread connection is idle and closed
    while (true)
    {
      boolean waiting = false;

      synchronized (this.connectionLock)
      {
        ObjectList2 toRemove = new ObjectList2(Long.class);

        for (Object key : this.threadConnections)
        {
          Long threadId = (Long) key;
          SqlExecutor db = (SqlExecutor) this.threadConnections.getValue(threadId);
          // Busy connections are in a transaction or carry failed begins; Close polls every 100 ms
          // until their threads release them. The calling thread's own can't be released while it
          // waits, so it is closed as it is.
          boolean busy = (db.retries > 0 || db.state > 0) && threadId != Thread.currentThread().getId();
          // Example: thread 5 is inside a transaction (retries 1) and Close runs on thread 9.
          // Thread 5's executor stays in the map, and the loop sleeps and retries until thread 5's
          // endTransaction releases it.
          if (!busy)
          {
            db.Close();
            toRemove.addItem(threadId);
          }
        }

        // Removal happens after iteration so the map is not changed while it is being walked.
        for (Long threadId : (ArrayList<Long>) toRemove.items)
        {
          this.threadConnections.remove(threadId);
        }

        waiting = this.threadConnections.map.size() > 0;
      }

      if (waiting)
      {
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException e) { }
      }
      else
        break;
    }

    // Idle executors are closed only after no thread holds one, so nothing is put back into the
    // queue after it has been drained.
    synchronized (this.connectionLock)
    {
      SqlExecutor db;
      while ((db = (SqlExecutor) this.idleConnections.pop()) != null)
      {
        db.Close();
      }
    }

    this.file = null;
  }

  /**
   * Transactions nest: only the outermost call issues BEGIN, and every successful call adds a
   * savepoint and raises retries. The connection is not released here; retries above zero keeps it
   * bound to this thread until endTransaction.
   */
  public final boolean beginTransaction()
  {
    SqlExecutor db = this.getConnection();

    if (db != null)
    {
      // Once a begin has failed, later begins also fail and raise state, so every endTransaction
      // can lower it by one and the counts stay balanced.
      if (db.state > 0)
      {
        otLogger.Instance().LogError(String.format("Failed to begin transaction; failed count is currently nonzero (%1$d)", new Object[] { db.state }));
        db.state += 1;
        return false;
      }

      boolean ok = true;

      if (db.retries == 0)
      {
        db.logger.getClass();
        db.readOnly = false;

        // Flag bit 2 takes the write lock at the start of the transaction instead of at its first
        // write.
        if ((db.timeout & 2) == 2)
        {
          ok = db.executeUpdate("BEGIN IMMEDIATE TRANSACTION", null);
        }
        else
        {
          ok = db.executeUpdate("BEGIN", null);
        }
      }

      if (ok)
      {
        db.retries += 1;
        ok = db.executeUpdate("SAVEPOINT save", null);
      }
      else
        db.state += 1;

      return ok;
    }

    return false;
  }

  public final ElementList getTableColumns(String table)
  {
    ElementList lst;

    synchronized (columnCacheLock)
    {
      String fp = this.file.getPath();

      TypedMap tables = (TypedMap) columnCaches.getValue(fp);
      if (tables == null)
      {
        tables = new TypedMap(ElementList.class);
        columnCaches.put(fp, tables);
      }

      lst = (ElementList) tables.getValue(table);

      if (lst == null)
      {
        ElementList columns = new ElementList();
        lst = columns;
        SqliteRowReader rs;

        rs = (SqliteRowReader) this.rawQuery(String.format("PRAGMA table_info(%1$s)", table), null);

        try
        {
          // index of the "name" column, or -1 when the result has none
          int col = -1;
          int idx = 0;

          Iterator names = ((ObjectArray) rs.columnNamesHolder.get()).iterator();
          while (names.hasNext())
          {
            String title = (String) names.next();
            if (title == "name" || StringUtils.equalsIgnoreCase(title, "name"))
            {
              col = idx;
              break;
            }
            idx += 1;
          }

          while (rs.hasRow())
          {
            columns.add(rs.readString(col));
          }
        }
        finally
        {
          if (rs != null)
            rs.Dispose();
        }

        // The list is cached even when the table yields no rows; executeScript is what clears the
        // file's cache.
        tables.put(table, lst);
      }
    }

    return lst;
  }

  public final boolean Execute(String sql)
  {
    return this.executeStatement(sql, null);
  }

  /**
   * Returns a reader over a prepared statement even when preparing or binding fails; in that case
   * the reader's statement is null. Returns null only when no connection can be obtained.
   */
  public final DataReader rawQuery(String sql, ItemList args)
  {
    SqlExecutor db = this.getConnection();

    if (db != null)
    {
      // Raising retries makes releaseConnection leave the executor bound to this thread, and makes
      // Close treat it as busy while it is above zero.
      db.retries += 1;

      SqliteDatabase database = db.connection;

      ActionDispatcher disposeAction = new ActionDispatcher(db, 22);

      SqliteRowReader reader = new SqliteRowReader();
      reader.disposeAction = disposeAction;
      reader.statementSource = database;
      reader.statement = (SqlStatement) database.prepareFormatted(sql);

      // Column names and the column count are computed lazily on first use through these holders.
      ColumnInfoProvider namesProvider = new ColumnInfoProvider(reader, 0);
      reader.columnNamesHolder = new LazyValue(namesProvider);

      ColumnInfoProvider countProvider = new ColumnInfoProvider(reader, 1);
      reader.columnCountHolder = new LazyValue(countProvider);

      if (args != null && reader.statement.resultCode == 0)
      {
        int idx = 0;
        int arglen = args.Length();
        while (idx < arglen)
        {
          // idx is incremented before binding, so parameters are 1-based: args [a, b] bind to
          // positions 1 and 2. Binding stops at the first error.
          ComparableObject arg = args.getItem(idx++);
          SqlExecutor.bindParameter(reader.statement.statementHolder, idx, arg);

          if (reader.statement.resultCode != 0)
            break;
        }
      }

      if (reader.statement.resultCode != 0)
      {
        reader.statement.Dispose();
        reader.statement = null;
      }

      return reader;
    }

    return null;
  }

  public final SqliteRowReader query(OtString sql, ItemList args)
  {
    return (SqliteRowReader) this.rawQuery(sql.value, args);
  }

  public final DatabaseStore GetFile()
  {
    return this.file;
  }

  public final boolean detachDatabase(String name)
  {
    String msg = String.format("DETACH '%1$s'", name);

    SqlExecutor db = this.getConnection();
    if (db != null)
    {
      boolean ok = db.executeUpdate(String.format("DETACH '%1$s'", name), null);
      if (ok)
        db.position -= 1;
      this.releaseConnection(db);
      return ok;
    }
    return false;
  }

  @Override
  public final void HandleNotification(ComparableObject sender, String name, ComparableObject arg)
  {
    DatabaseStore fileRef = this.file;

    // A ManagedDataUpdatedOnOtherThread notice whose string argument matches this file's name is
    // forwarded to listeners as an update with row id -1 and no table.
    if (fileRef != null && arg != null && arg instanceof OtString)
    {
      OtString notifyArg = ComparableObject.asType(arg, OtString.class);

      notifyArg = new OtString(notifyArg);

      if ((name == "ManagedDataUpdatedOnOtherThread" || StringUtils.equals(name, "ManagedDataUpdatedOnOtherThread"))
          && notifyArg.equalsWithCase(fileRef.GetName(), true))
      {
        this.notifyUpdate(-1, null);
        return;
      }
    }
    else if (name == "LowMemory" || StringUtils.equals(name, "LowMemory"))
    {
      LinkedQueue previous;

      synchronized (this.connectionLock)
      {
        // Swapping in a new queue lets the old idle executors be sorted outside the loop over
        // thread connections.
        previous = this.idleConnections;
        this.idleConnections = new LinkedQueue(SqlExecutor.class);

        ArrayIterable keys = this.threadConnections.keys();
        for (int idx = 0; idx < keys.items.length; idx++)
        {
          SqlExecutor db = (SqlExecutor) this.threadConnections.getValue((Long) keys.items[idx]);
          if (db != null)
          {
            db.execute("PRAGMA shrink_memory", null);
          }
        }
      }

      synchronized (this.connectionLock)
      {
        SqlExecutor db;
        while ((db = (SqlExecutor) previous.pop()) != null)
        {
          SqlExecutor executor = db;
          // Connections holding attachments are kept, since closing them would drop their attached
          // databases; all others are closed.
          boolean persistentConnection = executor.position > 0;
          if (persistentConnection)
            this.idleConnections.push(db);
          else
            db.Close();
        }
      }
    }
  }

  /**
   * Returns true only when the step it ran succeeded: a savepoint release for an inner level, or
   * COMMIT for the outermost one. It returns false when it only balanced a failed begin. Example:
   * two nested begins leave retries 2; the first end releases the savepoint (retries 1), and the
   * second releases it again, commits (retries 0) and lets releaseConnection return the connection
   * to the pool.
   */
  public final boolean endTransaction()
  {
    SqlExecutor db = this.getConnection();
    boolean ok = false;

    if (db != null)
    {
      if (db.state > 0)
        db.state -= 1;
      else
      {
        if (db.retries > 0)
          ok = db.executeUpdate("RELEASE SAVEPOINT save", null);

        if ((db.retries -= 1) == 0)
        {
          // The result of COMMIT overwrites that of RELEASE, so the outermost call reports the
          // commit.
          ok = db.executeUpdate("COMMIT", null);

          db.logger.getClass();
        }
      }

      this.releaseConnection(db);
    }

    return ok;
  }

  /**
   * Returns the new row id, or -1 when no connection is available, a column name is null, or
   * preparing, binding or stepping fails. Null or empty values insert a row of DEFAULT VALUES.
   * Unlike update, it does not notify listeners.
   */
  public final long Insert(String table, TypedMap values)
  {
    SqlExecutor db = this.getConnection();

    if (db == null)
      return -1;

    if (table == null)
    {
      throw new otArgumentNullException("tableName");
    }

    long rowId = -1;

    if (db.connection != null)
    {
      String insertClause = null;
      ObjectArray valueArray = new ObjectArray(ComparableObject.class, values == null ? 0 : values.map.size());

      if (values != null && values.map.size() > 0)
      {
        ObjectArray columns = new ObjectArray(String.class, values.map.size());
        ObjectArray values2 = new ObjectArray(String.class, values.map.size());

        long idx = 0;

        boolean ok = true;

        for (Object entry : values)
        {
          String key = (String) entry;
          // A single null key sets ok to false and abandons the whole insert, leaving insertClause
          // null.
          if (ok && key != null)
          {
            columns.setElement(idx, key);
            values2.setElement(idx, "?");
            valueArray.setElement(idx, (ComparableObject) values.getValue(key));

            idx += 1;
          }
          else
            ok = false;
        }

        if (ok)
        {
          // Example: values {name: "x", age: 3} give "INSERT INTO t (name,age) VALUES(?,?)", with
          // the columns in the map's iteration order matching the bound values.
          insertClause = String.format("INSERT INTO %1$s (%2$s) VALUES(%3$s)", new Object[] { table, OtString.joinWith(",", columns), OtString.joinWith(",", values2) });
        }
      }
      else
      {
        insertClause = String.format("INSERT INTO %1$s DEFAULT VALUES", new Object[] { table });
      }

      if (insertClause == null)
        rowId = -1;
      else
      {
        SqlStatement statement = (SqlStatement) db.connection.prepareFormatted(insertClause);

        try
        {
          if (statement.resultCode == 0)
          {
            SqliteStatementBinder dbStatement = statement.statementHolder;

            int idx = 1;
            Iterator iterator = valueArray.iterator();
            while (iterator.hasNext())
            {
              SqlExecutor.bindParameter(dbStatement, idx, (ComparableObject) iterator.next());

              idx += 1;
            }

            if (statement.resultCode == 0)
            {
              statement.step();

              // 101 is SQLite's code for a statement that ran to completion; any other code counts
              // as failure.
              if (statement.resultCode == 101)
              {
                SqliteDatabase sqDb = db.connection;
                // The row id is read under the connection's transactionLock, right after the step
                // on the same connection.
                synchronized (sqDb.transactionLock)
                {
                  rowId = Sqlite3.sqlite3_last_insert_rowid(sqDb.handle);
                }
              }
              else
              {
                rowId = -1;
              }
            }
            else
              rowId = -1;
          }
          else
          {
            rowId = -1;
          }
        }
        finally
        {
          statement.Dispose();
        }
      }
    }

    this.releaseConnection(db);

    return rowId;
  }

  /**
   * Borrows a connection for a single execute and releases it, so inside a transaction it runs on
   * that transaction's connection.
   */
  public final boolean executeStatement(String sql, ItemList args)
  {
    SqlExecutor executor = this.getConnection();

    if (executor != null)
    {
      boolean retval = executor.execute(sql, args);

      this.releaseConnection(executor);

      return retval;
    }
    return false;
  }

  public final boolean executeScript(String sql)
  {
    SqlExecutor executor = this.getConnection();

    if (executor != null)
    {
      // With flag bit 2 set, the release below closes this connection and every connection that
      // any instance holds on the same file, so none is reused after the script.
      executor.readOnly = (executor.timeout & 2) == 2;

      boolean ok = executor.connection.Execute(sql);

      // the script may change table layouts, so drop the cached column lists
      synchronized (columnCacheLock)
      {
        columnCaches.remove(this.file.getPath());
      }

      this.releaseConnection(executor);

      return ok;
    }
    return false;
  }

  /**
   * Does nothing while notificationsEnabled is false; otherwise calls each live PositionListener
   * with the table name and row id, where -1 stands for no single row.
   */
  public final void notifyUpdate(long rowId, String tableName)
  {
    if (!this.notificationsEnabled)
      return;

    WeakReferenceList notifyTarget = this.notifier;

    if (notifyTarget != null)
    {
      ObjectList2 targets = notifyTarget.getLiveObjects();
      for (int idx = 0; idx < targets.items.size(); idx++)
      {
        PositionListener target = (PositionListener) targets.getAt(idx);
        if (target != null)
        {
          target.onRecordChanged(new OtString(tableName), rowId);
        }
      }
    }
  }

  public final void reportError(OtString msg)
  {
    if (this.loggers != null)
    {
      String message = msg.value;

      for (int idx = 0; idx < this.loggers.items.size(); idx++)
      {
        IStatusLogger logger = (IStatusLogger) this.loggers.get(idx);
        if (logger != null)
        {
          // Each registered logger receives the message as a sync event with a fixed numeric code.
          logger.LogSyncEvent(1073741824L, true, message);
        }
      }
    }

    otLogger.Instance().LogError(msg, "DB");
  }

  /**
   * Returns the number of rows changed, or -1 on any failure. values and args must not be null,
   * and -1 also results when values is empty. whereClause is appended verbatim, so it must carry
   * its own WHERE keyword.
   */
  public final long update(String table, TypedMap values, String whereClause, ItemList args)
  {
    SqlExecutor db = this.getConnection();

    if (db == null)
      return -1;

    if (table == null)
    {
      throw new otArgumentNullException("tableName");
    }
    if (whereClause == null)
    {
      throw new otArgumentNullException("whereClause");
    }

    long rowCount = -1;

    if (db.connection != null && values.map.size() > 0)
    {
      ObjectArray values2 = new ObjectArray(String.class, values.map.size());
      ObjectArray valueArray = new ObjectArray(ComparableObject.class, args.Length() + values.map.size());

      long idx = 0;

      for (Object entry : values)
      {
        String key = (String) entry;

        // Example: values {a: 1}, whereClause "WHERE id = ?" and args [7] give "UPDATE t SET a = ?
        // WHERE id = ?", with 1 bound at position 1 and 7 at position 2.
        values2.setElement(idx, String.format("%1$s = ?", new Object[] { key }));
        valueArray.setElement(idx, (ComparableObject) values.getValue(key));

        idx += 1;
      }

      // the where-clause arguments follow the column values
      int argIdx = 0;
      while (argIdx < args.Length())
      {
        valueArray.setElement(idx, args.getItem(argIdx));
        argIdx += 1;
        idx += 1;
      }

      String updateClause = String.format("UPDATE %1$s SET %2$s %3$s", new Object[] { table, OtString.joinWith(",", values2), whereClause });

      // The count is the difference in the connection's total changes across the step; for
      // instance 12 before and 15 after gives 3.
      long initialChangeCount = db.connection.getTotalChanges();
      SqlStatement statement = (SqlStatement) db.connection.prepareFormatted(updateClause);

      try
      {
        if (statement.resultCode == 0)
        {
          SqliteStatementBinder dbStatement = statement.statementHolder;

          int bindx = 1;
          Iterator iterator = valueArray.iterator();
          while (iterator.hasNext())
          {
            SqlExecutor.bindParameter(dbStatement, bindx, (ComparableObject) iterator.next());

            bindx += 1;
          }

          if (statement.resultCode == 0)
          {
            statement.step();

            if (statement.resultCode == 101)
            {
              rowCount = db.connection.getTotalChanges() - initialChangeCount;
            }
            else
              rowCount = -1;
          }
          else
            rowCount = -1;
        }
        else
        {
          rowCount = -1;
        }
      }
      finally
      {
        statement.Dispose();
      }
    }

    if (rowCount > 0)
    {
      this.notifyUpdate(-1, table);
    }

    this.releaseConnection(db);

    return rowCount;
  }

  /**
   * Unbinds the executor from the calling thread once it holds no transaction, failed begin or
   * attachment, then either pools or closes it. It assumes db is the executor bound to the calling
   * thread, since it removes the map entry by the current thread id.
   */
  public final void releaseConnection(SqlExecutor db)
  {
    if (db.retries > 0 || db.state > 0)
      return;

    boolean persistentConnection = db.position > 0;
    if (persistentConnection)
      return;

    long threadId = Thread.currentThread().getId();

    synchronized (this.connectionLock)
    {
      this.threadConnections.remove(threadId);
    }

    if (db.readOnly)
    {
      if (this.file != null)
      {
        synchronized (openDatabasesLock)
        {
          ElementList dbs = (ElementList) openDatabases.getValue(this.file.getPath());
          if (dbs != null)
          {
            for (int idx = 0; idx < dbs.items.size(); idx += 1)
            {
              PooledSqliteDatabase conn = (PooledSqliteDatabase) dbs.getItem(idx);
              if (conn != null)
              {
                // Every instance on the same file path, this one included, is told to close its
                // idle connections and to close, rather than pool, its thread-bound ones when they
                // are next released.
                conn.closeAllConnections();
              }
            }
          }
        }
      }

      db.autoCommit = false;
    }

    if (db.autoCommit && db.connection != null)
    {
      synchronized (this.connectionLock)
      {
        // The idle queue is only added to while it holds at most 8 executors.
        if (this.idleConnections.size <= 8)
          this.idleConnections.push(db);
      }
    }
    else
    {
      db.Close();
    }
  }

  // returns 0 on success and 1 on failure
  public final int Open(DatabaseStore url, int openFlags)
  {
    this.file = url; this.openFlags = openFlags;

    int opened = 0;

    SqlExecutor conn;
    conn = this.createConnection(false);

    if (conn != null)
    {
      if ((openFlags & 2) == 2)
      {
        opened = (conn.execute("PRAGMA journal_mode=WAL", null) & conn.execute("PRAGMA encoding=\"UTF-8\"", null)) ? 1 : 0;
      }
      else
      {
        opened = 1;
      }

      if (this.file != null)
      {
        synchronized (openDatabasesLock)
        {
          ElementList dbs = (ElementList) openDatabases.getValue(this.file.getPath());
          if (dbs == null)
          {
            dbs = new ElementList();
            openDatabases.put(this.file.getPath(), dbs);
          }

          dbs.addUnique(this);
        }
      }

      synchronized (this.connectionLock)
      {
        this.idleConnections.push(conn);
      }

      conn.bindings = this;
    }
    else
    {
      this.Close();
    }

    // Flips 1 to 0, so success returns 0; a null connection leaves opened at 0 and returns 1.
    return opened ^ 1;
  }

  public final SqlExecutor createConnection(boolean addToMainList)
  {
    DatabaseStore file = this.file;
    int openFlags = this.openFlags;

    SqlExecutor retval = new SqlExecutor();
    retval.bindings = null; retval.timeout = openFlags; retval.retries = 0; retval.position = 0; retval.connection = null; retval.readOnly = false; retval.autoCommit = true; retval.state = 0;
    {
      retval.logger = new PlainCacheEntry();
    }

    // Only executors created from getConnection get this instance as bindings here; Open sets it
    // on its own connection afterwards.
    if (addToMainList)
      retval.bindings = this;

    boolean creationResult = retval.connection != null;
    if (!creationResult)
    {
      SqliteDatabase db = retval.connection = new SqliteDatabase();
      int openFlags2 = 0x10040 | openFlags;
      if ((openFlags2 & 2) == 2)
        openFlags2 = 0x10044 | openFlags;
      creationResult = db.openFile(file, openFlags2);
    }

    boolean connected = false;

    if (creationResult)
    {
      DatabaseStore url = this.file;

      if (url == null)
        this.reportError(new OtString("Database URL is NULL!"));
      else
      {
        String fp = url.getPath();
        boolean cntd = true;

        if (!retval.execute("PRAGMA page_size=4096", null))
        {
          cntd = false;

          this.reportError(OtString.format("Failed to set page-size on database:\n%1$s\nsqlite3_errmsg: %2$s", new Object[] { fp, retval.connection == null ? null : retval.connection.getErrorMessage() }));
        }

        if ((this.openFlags & 2) == 2)
        {
          if (!retval.execute("PRAGMA cache_size=1024", null))
          {
            cntd = false;

            this.reportError(OtString.format("Failed to set cache-size on database:\n%1$s\nsqlite3_errmsg: %2$s", new Object[] { fp, retval.connection == null ? null : retval.connection.getErrorMessage() }));
          }

          if (!retval.execute("PRAGMA synchronous=NORMAL", null))
          {
            cntd = false;

            this.reportError(OtString.format("Failed to set PRAGMA synchronous=NORMAL on database:\n%1$s\nsqlite3_errmsg: %2$s", new Object[] { fp, retval.connection == null ? null : retval.connection.getErrorMessage() }));
          }
        }

        connected = cntd;
      }
    }

    if (connected)
      return retval;

    return null;
  }

  /**
   * Returns the calling thread's bound executor, or binds one from the idle queue or a new one. It
   * returns null, with a warning logged, only when creation fails.
   */
  public final SqlExecutor getConnection()
  {
    SqlExecutor retval = null;
    long threadId = Thread.currentThread().getId();

    synchronized (this.connectionLock)
    {
      retval = (SqlExecutor) this.threadConnections.getValue(threadId);

      if (retval == null)
      {
        retval = (SqlExecutor) this.idleConnections.pop();

        if (retval == null)
          retval = this.createConnection(true);

        // A null from createConnection is not stored, so a later call on this thread tries again.
        if (retval != null)
          this.threadConnections.put(threadId, retval);
      }
    }

    if (retval == null)
    {
      DatabaseStore file = this.file;
      OtString errMsg = OtString.format("Returned null connection to '%1$s' for process %2$d", new Object[] { (file != null ? file.getPath() : "(null)"), threadId });
      otLogger.Instance().LogWarning(errMsg, "Database");
    }

    return retval;
  }

  /**
   * Marks thread-bound executors so releaseConnection closes them instead of pooling them, and
   * closes idle ones now, leaving connections in active use untouched.
   */
  public final void closeAllConnections()
  {
    synchronized (this.connectionLock)
    {
      ArrayIterable keys = this.threadConnections.keys();
      for (int idx = 0; idx < keys.items.length; idx++)
      {
        SqlExecutor rs = (SqlExecutor) this.threadConnections.getValue((Long) keys.items[idx]);
        if (rs != null)
        {
          rs.autoCommit = false;
        }
      }

      SqlExecutor db;
      while ((db = (SqlExecutor) this.idleConnections.pop()) != null)
      {
        db.autoCommit = false;

        db.Close();
      }
    }
  }
}
