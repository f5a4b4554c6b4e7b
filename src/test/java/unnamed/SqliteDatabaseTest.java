/*
 * Tests the SQLite wrapper and its pooled variant against real database files. Class setup
 * installs the app folders once and class teardown removes them. Before each test a new file is
 * opened and given a `notes` table, and after each test it is disposed. Results are read straight
 * from the statement handle through the `Sqlite3` column calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.otFoundation.application.android.TestGraph;
import core.otData.sql.Sqlite3;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The database layer over the native binding: open a file, run batches in a transaction, query with arguments. */
public class SqliteDatabaseTest
{
    /**
     * Set by `TestGraph.install()` before any test runs, and it holds every test's database file.
     */
    private static File folder;
    private SqliteDatabase db;
    private FileEntry2 file;

    @BeforeClass
    public static void appFolders() throws Exception
    {
        folder = TestGraph.install();
    }

    @AfterClass
    public static void noAppFolders()
    {
        TestGraph.remove();
    }

    @Before
    public void open()
    {
        // The file name comes from `LongValue.nextId()`. The CREATE TABLE asserted below must
        // succeed, so the file must not already hold a `notes` table.
        file = new FileDirectory(folder).openFile(1, LongValue.nextId() + ".sqlite");
        db = new SqliteDatabase();
        assertTrue(db.openFile(file, 6));
        assertTrue(db.Execute("CREATE TABLE notes(id INTEGER PRIMARY KEY, title TEXT, score REAL)"));
    }

    @After
    public void close()
    {
        db.Dispose();
    }

    private long count()
    {
        // Reads through `db`, so that connection must be open. `aFailingBatchLeavesNothingBehind`
        // reopens it before calling this.
        SqlStatement statement = (SqlStatement) db.prepareFormatted("SELECT count(*) FROM notes");
        try {
            assertTrue(statement.step());
            return Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
        } finally {
            statement.Dispose();
        }
    }

    @Test
    public void runsEachStatementOfABatchWithItsOwnArguments()
    {
        // The six arguments are split three per statement. The second row gets id 2 as an int, and
        // its title is an `OtString` rather than a plain string.
        assertTrue(db.executeParameterized("INSERT INTO notes VALUES (?, ?, ?); INSERT INTO notes VALUES (?, ?, ?)",
                new EmptyObjectList(Object.class, new Object[] { 1L, "In the beginning", 1.5, 2, new OtString("For God so loved"), 2.5 })));
        // One row from each statement of the batch makes 2.
        assertEquals(2, db.getTotalChanges());

        SqlStatement statement = (SqlStatement) db.prepareFormatted("SELECT title, score FROM notes WHERE id = ?", 2L);
        try {
            assertTrue(statement.step());
            assertEquals("For God so loved", Sqlite3.sqlite3_column_text16(statement.statementHandle, 0));
            assertEquals(2.5, Sqlite3.sqlite3_column_double(statement.statementHandle, 1), 0.0);
            assertFalse(statement.step());
            // 101 is SQLite's done code, reached after the single matching row.
            assertEquals(101, statement.resultCode);
        } finally {
            statement.Dispose();
        }
    }

    /** A failing statement rolls back the statements of the batch before it, and the connection closes. */
    @Test
    public void aFailingBatchLeavesNothingBehind()
    {
        // The second insert repeats id 7 and breaks the primary key. The batch returns false, and
        // the first insert must not survive.
        assertFalse(db.executeParameterized("INSERT INTO notes(id) VALUES (?); INSERT INTO notes(id) VALUES (?)",
                new EmptyObjectList(Object.class, new Object[] { 7L, 7L })));
        // The failure closes the connection, so it is reopened before the count of 0 is checked.
        assertFalse(db.isOpen);
        assertTrue(db.openFile(file, 6));
        assertEquals(0, count());

        assertFalse(db.executeParameterized("INSERT INTO missing VALUES (?)", new EmptyObjectList(Object.class, new Object[] { 1L })));
    }

    @Test
    public void aFileThatCannotBeOpenedGivesNoHandle()
    {
        SqliteDatabase missing = new SqliteDatabase();
        // The parent folder does not exist, so the open fails and `handle` stays 0.
        assertFalse(missing.openFile(new FileEntry2(new File(folder, "absent/x.sqlite")), 1));
        assertEquals(0L, missing.handle);
        assertFalse(missing.isOpen);
    }

    /** The pool closes on the thread that is still in its transaction, and opens again for the next write. */
    @Test(timeout = 10000)
    public void aPoolClosesOnTheThreadOfItsOpenTransaction()
    {
        PooledSqliteDatabase pool = new PooledSqliteDatabase();
        // `Open` reports success here as 0. `Close` is then called while the transaction begun on
        // this thread is still open, and the timeout fails the test if that call hangs.
        assertEquals(0, pool.Open(file, 2));
        assertTrue(pool.beginTransaction());
        pool.Close();
        assertNull(pool.GetFile());
        assertEquals(0, pool.Open(file, 2));
        assertTrue(pool.Execute("INSERT INTO notes(id) VALUES (1)"));
        pool.Close();
        // `count()` uses the separate `db` connection, so it only sees the row if the pool's write
        // reached the file.
        assertEquals(1, count());
    }

    /**
     * Reads column 0 of the first row as a double. This is how counts and true/false expressions
     * are compared, with true reading as 1.0.
     */
    private static double first(SqliteDatabase database, String sql)
    {
        SqlStatement statement = (SqlStatement) database.prepareFormatted(sql);
        try {
            assertTrue(statement.step());
            return Sqlite3.sqlite3_column_double(statement.statementHandle, 0);
        } finally {
            statement.Dispose();
        }
    }

    /** Moving a UTF-16 file to UTF-8 copies each row once with its values (a blob's bytes and type too), and keeps its trigger. */
    @Test
    public void aUtf16FileMovesToUtf8WithEachRowOnce()
    {
        FileEntry2 old = new FileDirectory(folder).openFile(1, LongValue.nextId() + ".sqlite");
        SqliteDatabase utf16 = new SqliteDatabase();
        assertTrue(utf16.openFile(old, 6));
        assertTrue(utf16.Execute("PRAGMA encoding = 'UTF-16'"));
        assertTrue(utf16.Execute("CREATE TABLE log(note INTEGER)"));
        assertTrue(utf16.Execute("CREATE TABLE notes(id INTEGER PRIMARY KEY, score REAL)"));
        assertTrue(utf16.Execute("CREATE TRIGGER logged AFTER INSERT ON notes BEGIN INSERT INTO log VALUES (new.id); END"));
        assertTrue(utf16.Execute("INSERT INTO notes VALUES (1, 1e-20)"));
        assertTrue(utf16.Execute("CREATE TABLE blocks(content BLOB)"));
        assertTrue(utf16.Execute("INSERT INTO blocks VALUES (X'00FF0A27')"));
        // Closed here so the migration works on a file no connection holds.
        utf16.Dispose();

        assertTrue(SqliteDatabase.migrateEncodingToUtf8(old, null));
        SqliteDatabase utf8 = new SqliteDatabase();
        assertTrue(utf8.openFile(old, 6));
        try {
            assertFalse(SqliteDatabase.needsEncodingMigration(old));
            assertEquals(1e-20, first(utf8, "SELECT score FROM notes"), 0.0);
            // The copied row must not fire the trigger again. If it did, the log would hold 2
            // entries instead of the original 1.
            assertEquals(1.0, first(utf8, "SELECT count(*) FROM log"), 0.0);
            assertEquals(1.0, first(utf8, "SELECT typeof(content) = 'blob' AND hex(content) = '00FF0A27' FROM blocks"), 0.0);
            assertTrue(utf8.Execute("INSERT INTO notes VALUES (2, 2.5)"));
            // The trigger survived the move: the new insert adds a second log entry.
            assertEquals(2.0, first(utf8, "SELECT count(*) FROM log"), 0.0);
        } finally {
            utf8.Dispose();
        }
    }
}
