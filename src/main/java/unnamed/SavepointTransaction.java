/*
 * Wraps a SQLite savepoint on a given connection. Building it executes SAVEPOINT save or throws
 * otException with the connection's error message, commit releases the savepoint, and Dispose
 * rolls back whatever was not committed. Dispose also disposes the owning SqliteDatabaseBackup, if
 * any, and drops both references, so a second Dispose leaves the database untouched.
 */
package unnamed;

import core.otFoundation.exception.otException;

public final class SavepointTransaction extends DisposableBase {
  public boolean committed;
  public final PlainCacheEntry lock = new PlainCacheEntry();
  public SqliteDatabaseBackup owner;
  public SqliteDatabase connection;

  public SavepointTransaction(SqliteDatabase sqliteDatabase, SqliteDatabaseBackup sqliteDatabaseBackup) {
    this.owner = sqliteDatabaseBackup;
    this.connection = sqliteDatabase;
    // The savepoint name is fixed, so RELEASE and ROLLBACK TO act on the most recent savepoint
    // named save on this connection.
    if (sqliteDatabase.Execute("SAVEPOINT save")) {
      return;
    }
    String message =
        String.format("Could not begin transaction: %1$s", this.connection.getErrorMessage());
    throw new otException(message);
  }

  public final void commit() {
    // Only one commit is allowed. Once committed, Dispose skips the rollback and does not dispose
    // the connection.
    if (this.committed) {
      throw new otException("Can't commit a transaction a second time!!");
    }
    if (!this.connection.Execute("RELEASE SAVEPOINT save")) {
      throw new otException("Could not release transaction");
    }
    this.lock.getClass();
    this.committed = true;
  }

  @Override
  public final void Dispose(boolean z) {
    // An uncommitted savepoint is rolled back before the connection is released
    if (!this.committed && this.connection != null) {
      this.connection.Execute("ROLLBACK TO save; RELEASE SAVEPOINT save");
      this.connection.Dispose();
      this.lock.getClass();
    }
    DisposableBase disposableBase = this.owner;
    if (disposableBase != null) {
      disposableBase.Dispose();
    }
    this.owner = null;
    this.connection = null;
  }
}
