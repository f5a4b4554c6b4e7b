/*
 * A pooled database handle that, when disposed with disposing true, gives itself back to the
 * SqliteDataContext in repository; with no repository, or with disposing false, Dispose does
 * nothing.
 */
package unnamed;

public final class PooledDatabaseHandle extends SqliteDatabaseBackup {
    public SqliteDataContext repository;

    public PooledDatabaseHandle(SqliteDatabase database) {
        super(database);
    }

    @Override
    public final void Dispose(boolean disposing) {
        if (disposing) {
            SqliteDataContext repository = this.repository;
            if (repository != null) {
                // Briefly acquires the database lock before handing the handle back.
                synchronized (SqliteDataContext.getDb(repository).transactionLock) {
                }
                repository.ReturnDatabaseHandle(this);
            }
        }
    }
}
