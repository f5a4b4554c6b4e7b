/*
 * Wraps an open SQLite database to copy it into a temporary file and attach that file to a storage
 * folder, to check its attached schemas and to run SQL on it. Identity, hashing and equality come
 * from a random UUID made for each instance.
 */
package unnamed;

import core.otData.sql.Sqlite3;

import org.apache.commons.lang3.StringUtils;

public class SqliteDatabaseBackup extends DisposableBase {
    public final RandomIdentity identity;
    public final SqliteDatabase database;

    @Override
    public void Dispose(boolean disposing) {
    }

    @Override
    public final long GetHash() {
        return this.identity.GetHash();
    }

    @Override
    public final boolean IsEqual(ComparableObject obj) {
        // Another object equals this one when it is the same object or its hash matches this
        // instance's random hash.
        return obj == this || obj.GetHash() == this.identity.GetHash();
    }

    public SqliteDatabaseBackup(SqliteDatabase database) {
        this.database = database;
        // waits until no other thread holds the database lock
        synchronized (database.transactionLock) {
        }
        this.identity = new RandomIdentity();
    }

    public final boolean backupTo(StorageFolder dataStore2, String schema) {
        SqliteDatabase sqliteDatabase = this.database;
        // The temporary file is named from nextId plus .sqlite, so each backup uses a fresh time-
        // and random-based name.
        String fileName = String.format("%1$d.sqlite", Long.valueOf(LongValue.nextId()));
        FileEntry2 fileEntry2 = ((FileDirectory) AppServices.getAppData().GetTemporaryFolder()).openFile(1, fileName);

        SqliteDatabase database = new SqliteDatabase();
        boolean successfulBackup;
        try {
            boolean openedFile = database.openFile(fileEntry2, 196610);
            if (!openedFile) {
                fileEntry2.exists();
                return false;
            }
            long backupHandle = Sqlite3.sqlite3_backup_init(database.handle, "main", sqliteDatabase.handle, "main");
            boolean started = (backupHandle != 0L) & openedFile;
            // The SQLite online backup copies every page of main in one step (-1). Success needs
            // step to return SQLITE_DONE (101) and finish to return SQLITE_OK (0).
            successfulBackup = started
                    ? started & Sqlite3.sqlite3_backup_step(backupHandle, -1) == 101
                            & Sqlite3.sqlite3_backup_finish(backupHandle) == 0
                    : started;
        } finally {
            // The copy's connection is closed before the file is attached.
            database.Dispose();
        }

        if (successfulBackup && fileEntry2.attachWithFlag(dataStore2, schema, true)) {
            return true;
        }
        fileEntry2.exists();
        return false;
    }

    public final boolean hasDatabase(String dbName) {
        DisposableHandle2 session = this.database.prepareFormatted("PRAGMA database_list", new Object[0]);
        try {
            while (((SqlStatement) session).step()) {
                if (Sqlite3.sqlite3_column_text16(((SqlStatement) session).statementHandle, 1) == dbName
                        || StringUtils.equalsIgnoreCase(Sqlite3.sqlite3_column_text16(((SqlStatement) session).statementHandle, 1), dbName)) {
                    return true;
                }
            }
            return false;
        } finally {
            session.Dispose();
        }
    }

    public final boolean Execute(String sql) {
        return this.database.Execute(sql);
    }
}
