/*
 * Drives the Sqlite3 binding's static functions directly, in the shape of the SQLite C API.
 * Handles come back as longs, output parameters as one-element arrays, and results as SQLite's
 * integer codes, held in the constants. open creates an in-memory database and stores its handle
 * in db, which the @After hook closes. A test that opens its database through open therefore needs
 * no cleanup of its own, while any extra handle is closed in the test. TestGraph is installed once
 * for the class and removed after it.
 */
package core.otData.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.otFoundation.application.android.TestGraph;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SQL layer through the native binding (libcore-lib over the system SQLite). */
public class Sqlite3Test
{
    /**
     * SQLite's primary result codes. CONSTRAINT_PRIMARYKEY is the extended code, 19 | (6 << 8) =
     * 19 + 1536 = 1555.
     */
    static final int OK = 0, ERROR = 1, CANTOPEN = 14, CONSTRAINT = 19, ROW = 100, DONE = 101;
    static final int CONSTRAINT_PRIMARYKEY = 1555;
    /**
     * Open flags: 1 is read-only, and 6 is read-write (2) plus create (4).
     */
    static final int OPEN_READONLY = 1, OPEN_READWRITE_CREATE = 6;

    /**
     * Zero until open runs. JUnit makes a new instance for each test, so a test that never calls
     * open leaves it zero and close does nothing.
     */
    private long db;

    @BeforeClass
    public static void appFolders() throws Exception
    {
        TestGraph.install();
    }

    @AfterClass
    public static void noAppFolders()
    {
        TestGraph.remove();
    }

    @After
    public void close()
    {
        if (db != 0) {
            assertEquals(OK, Sqlite3.sqlite3_close_v2(db));
        }
    }

    private long open()
    {
        long[] handle = new long[1];
        assertEquals(OK, Sqlite3.sqlite3_open_v2(":memory:", handle, OPEN_READWRITE_CREATE));
        assertNotEquals(0L, handle[0]);
        return db = handle[0];
    }

    private long prepare(String sql)
    {
        long[] stmt = new long[1];
        // The connection's error message is the assertion message, so a failed prepare shows
        // SQLite's reason.
        assertEquals(Sqlite3.sqlite3_errmsg(db), OK, Sqlite3.sqlite3_prepare16_v2(db, sql, stmt, new String[1]));
        return stmt[0];
    }

    @Test
    public void bindsStepsAndReadsEveryColumnType()
    {
        open();
        assertEquals(OK, Sqlite3.sqlite3_exec(db, "CREATE TABLE notes(id INTEGER PRIMARY KEY, title TEXT, score REAL, data BLOB, extra TEXT)"));
        long insert = prepare("INSERT INTO notes(id, title, score, data, extra) VALUES (?, ?, ?, ?, ?)");
        assertEquals(5, Sqlite3.sqlite3_bind_parameter_count(insert));
        // Accented Greek plus a surrogate pair check that UTF-16 text survives binding and reading
        // unchanged.
        String title = "Ἐν ἀρχῇ ἦν ὁ λόγος \uD83D\uDCD6";
        // Holds a zero byte and a 0xff byte, neither of which plain text would carry intact.
        byte[] blob = { 0, 1, (byte) 0xff, 42 };
        assertEquals(OK, Sqlite3.sqlite3_bind_int64(insert, 1, 43003016L));
        assertEquals(OK, Sqlite3.sqlite3_bind_text16(insert, 2, title));
        assertEquals(OK, Sqlite3.sqlite3_bind_double(insert, 3, 2.5));
        // -1 is SQLite's transient destructor value, which makes SQLite copy the bytes before the
        // call returns.
        assertEquals(OK, Sqlite3.sqlite3_bind_blob(insert, 4, blob, blob.length, -1L));
        assertEquals(OK, Sqlite3.sqlite3_bind_null(insert, 5));
        assertEquals(DONE, Sqlite3.sqlite3_step(insert));
        assertEquals(OK, Sqlite3.sqlite3_finalize(insert));
        // With an INTEGER PRIMARY KEY the explicit id is the rowid, so the last insert rowid
        // equals it.
        assertEquals(43003016L, Sqlite3.sqlite3_last_insert_rowid(db));
        assertEquals(1, Sqlite3.sqlite3_total_changes(db));

        long select = prepare("SELECT id, title, score, data, extra FROM notes WHERE id = ?");
        assertEquals(OK, Sqlite3.sqlite3_bind_int64(select, 1, 43003016L));
        assertEquals(ROW, Sqlite3.sqlite3_step(select));
        assertEquals(5, Sqlite3.sqlite3_column_count(select));
        assertEquals("title", Sqlite3.sqlite3_column_name16(select, 1));
        // SQLite's type codes, one per column as bound: 1 integer, 2 float, 3 text, 4 blob, 5
        // null.
        assertEquals(1, Sqlite3.sqlite3_column_type(select, 0));
        assertEquals(3, Sqlite3.sqlite3_column_type(select, 1));
        assertEquals(2, Sqlite3.sqlite3_column_type(select, 2));
        assertEquals(4, Sqlite3.sqlite3_column_type(select, 3));
        assertEquals(5, Sqlite3.sqlite3_column_type(select, 4));
        assertEquals(43003016L, Sqlite3.sqlite3_column_int64(select, 0));
        assertEquals(title, Sqlite3.sqlite3_column_text16(select, 1));
        assertEquals(2.5, Sqlite3.sqlite3_column_double(select, 2), 0.0);
        assertArrayEquals(blob, Sqlite3.sqlite3_column_blob(select, 3));
        assertEquals(blob.length, Sqlite3.sqlite3_column_bytes(select, 3));
        // A NULL column reads back as Java null, not as an empty string.
        assertNull(Sqlite3.sqlite3_column_text16(select, 4));

        // a protected value copy outlives the row
        long value = Sqlite3.sqlite3_value_dup(Sqlite3.sqlite3_column_value(select, 1));
        // Stepping to DONE ends the row, yet the duplicated value still reads back afterwards; the
        // caller must free it.
        assertEquals(DONE, Sqlite3.sqlite3_step(select));
        assertEquals(3, Sqlite3.sqlite3_value_type(value));
        assertEquals(title, Sqlite3.sqlite3_value_text(value));
        Sqlite3.sqlite3_value_free(value);

        // reset runs the statement again with the same binding
        assertEquals(OK, Sqlite3.sqlite3_reset(select));
        assertEquals(ROW, Sqlite3.sqlite3_step(select));
        assertEquals(OK, Sqlite3.sqlite3_finalize(select));
    }

    @Test
    public void reportsErrors()
    {
        open();
        long[] stmt = new long[1];
        // A syntax error fails the prepare and leaves the statement slot at 0. The error message
        // then reads the same in both encodings.
        assertEquals(ERROR, Sqlite3.sqlite3_prepare16_v2(db, "SELEC 1", stmt, new String[1]));
        assertEquals(0L, stmt[0]);
        assertTrue(Sqlite3.sqlite3_errmsg(db), Sqlite3.sqlite3_errmsg(db).contains("syntax error"));
        assertEquals(Sqlite3.sqlite3_errmsg(db), Sqlite3.sqlite3_errmsg16(db));
        assertEquals("SQL logic error", Sqlite3.sqlite3_errstr(ERROR));

        assertEquals(OK, Sqlite3.sqlite3_exec(db, "CREATE TABLE t(id INTEGER PRIMARY KEY); INSERT INTO t VALUES (1)"));
        long insert = prepare("INSERT INTO t VALUES (1)");
        // Re-inserting id 1 fails at step, not at prepare, and the extended code names the primary
        // key as the cause.
        assertEquals(CONSTRAINT, Sqlite3.sqlite3_step(insert));
        assertEquals(CONSTRAINT_PRIMARYKEY, Sqlite3.sqlite3_extended_errcode(db));
        Sqlite3.sqlite3_finalize(insert);

        long[] handle = new long[1];
        // The parent directory does not exist, so even a read-only open fails. SQLite can still
        // hand back a handle on failure, so the handle is closed anyway.
        int rc = Sqlite3.sqlite3_open_v2(new File("/nonexistent-dir/x.db").getPath(), handle, OPEN_READONLY);
        assertEquals(CANTOPEN, rc);
        Sqlite3.sqlite3_close_v2(handle[0]);
    }

    @Test
    public void preparesTheFirstStatementAndHandsBackTheRest()
    {
        open();
        long[] stmt = new long[1];
        String[] tail = new String[1];
        // Only the first statement is compiled. tail holds the unparsed rest, with its leading
        // space, and sqlite3_sql returns the first statement's text including its semicolon.
        assertEquals(OK, Sqlite3.sqlite3_prepare16_v2(db, "SELECT 7; SELECT 8", stmt, tail));
        assertEquals(" SELECT 8", tail[0]);
        assertEquals("SELECT 7;", Sqlite3.sqlite3_sql(stmt[0]));
        assertEquals(ROW, Sqlite3.sqlite3_step(stmt[0]));
        assertEquals(7L, Sqlite3.sqlite3_column_int64(stmt[0], 0));
        Sqlite3.sqlite3_finalize(stmt[0]);
    }

    @Test
    public void backsUpOneDatabaseIntoAnother()
    {
        // The source is the db field, closed by the @After hook; the destination is closed in
        // finally.
        long source = open();
        assertEquals(OK, Sqlite3.sqlite3_exec(source, "CREATE TABLE t(x); INSERT INTO t VALUES ('kept')"));
        long[] dest = new long[1];
        assertEquals(OK, Sqlite3.sqlite3_open_v2(":memory:", dest, OPEN_READWRITE_CREATE));
        try {
            long backup = Sqlite3.sqlite3_backup_init(dest[0], "main", source, "main");
            assertNotEquals(0L, backup);
            // A page count of -1 copies all remaining pages in one step, so the first step already
            // returns DONE.
            assertEquals(DONE, Sqlite3.sqlite3_backup_step(backup, -1));
            assertEquals(OK, Sqlite3.sqlite3_backup_finish(backup));
            long[] stmt = new long[1];
            assertEquals(OK, Sqlite3.sqlite3_prepare16_v2(dest[0], "SELECT x FROM t", stmt, new String[1]));
            assertEquals(ROW, Sqlite3.sqlite3_step(stmt[0]));
            assertEquals("kept", Sqlite3.sqlite3_column_text16(stmt[0], 0));
            Sqlite3.sqlite3_finalize(stmt[0]);
        } finally {
            Sqlite3.sqlite3_close_v2(dest[0]);
        }
    }
}
