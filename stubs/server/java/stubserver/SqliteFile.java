/*
 * Stand-in (stubs/server): builds the SQLite files that the server hands out (reading plan templates,
 * audio books) through the project's own SQLite binding (core.otData.sql.Sqlite3 on libcore-lib.so): the
 * JDK has none. Values go in as bound parameters.
 */
package stubserver;

import core.otData.sql.Sqlite3;
import java.io.File;
import java.nio.file.Files;

final class SqliteFile {
    interface Filler {
        void fill(long db) throws Exception;
    }

    private SqliteFile() {
    }

    /** A new database made by [schema] (statements) and [filler], as bytes. */
    static byte[] build(String schema, Filler filler) throws Exception {
        File file = File.createTempFile("stub", ".sqlite");
        file.delete();
        long[] db = new long[1];
        check(Sqlite3.sqlite3_open_v2(file.getPath(), db, 6), db[0]);
        try {
            check(Sqlite3.sqlite3_exec(db[0], schema), db[0]);
            filler.fill(db[0]);
        } finally {
            Sqlite3.sqlite3_close_v2(db[0]);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** Runs one statement with [values] (String or Number) bound to its parameters. */
    static void insert(long db, String sql, Object... values) throws Exception {
        long[] statement = new long[1];
        check(Sqlite3.sqlite3_prepare16_v2(db, sql, statement, new String[1]), db);
        try {
            for (int i = 0; i < values.length; i++) {
                if (values[i] instanceof String) Sqlite3.sqlite3_bind_text16(statement[0], i + 1, (String) values[i]);
                else Sqlite3.sqlite3_bind_int64(statement[0], i + 1, ((Number) values[i]).longValue());
            }
            int status = Sqlite3.sqlite3_step(statement[0]);
            if (status != 101) check(status, db);
        } finally {
            Sqlite3.sqlite3_finalize(statement[0]);
        }
    }

    private static void check(int status, long db) {
        if (status != 0) throw new IllegalStateException("sqlite " + status + ": " + Sqlite3.sqlite3_errmsg(db));
    }
}
