/*
 * Wraps one prepared SQLite statement through its native handle. The constructor compiles the SQL,
 * step advances it row by row, reset rewinds it for another pass, and Dispose finalizes it.
 * Failures at each stage are logged with the SQL text and SQLite's message instead of being
 * thrown, so callers must check the boolean results or resultCode. At construction a
 * SqliteStatementBinder is created that holds the same statement handle.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.logging.otLogger;

public final class SqlStatement extends DisposableBase implements MarkerSource {
    //Fields
    public final long dbHandle;
    public final SqliteStatementBinder statementHolder;
    /**
     * Last SQLite result code from prepare, step or reset; Dispose does not update it.
     */
    public int resultCode;
    /**
     * Remainder of the SQL after the first statement, as returned by prepare. Only that first
     * statement is compiled.
     */
    public final String tail;

    /**
     * Native statement handle; 0 means it was never prepared or has already been finalized.
     */
    public long statementHandle;
    //Constructor
    public SqlStatement(long dbHandle, String cmd) {
        this.dbHandle = dbHandle;

        // One-element arrays serve as out parameters through which the native call returns the
        // statement handle and the tail.
        long[] stmt = new long[1];
        String[] tail = new String[1];
        int resultCode = Sqlite3.sqlite3_prepare16_v2(dbHandle, cmd, stmt, tail);

        this.resultCode = resultCode;
        this.tail = tail[0];
        this.statementHandle = stmt[0];

        // 0 is SQLITE_OK
        if (resultCode != 0) {
            // A failed prepare is logged as fatal, but construction still completes. SQLite leaves
            // the statement handle 0 on error.
            String error = String.format("SQLITE ERROR: '%1$s' -->> '%2$s'", cmd, Sqlite3.sqlite3_errmsg(dbHandle));
            otLogger.Instance().LogFatal(error);
            otTelemetry.LogError(error);
        }

        long marker = statementHandle;
        SqliteStatementBinder binder = new SqliteStatementBinder();
        binder.statement = marker;
        statementHolder = binder;
    }

    //Methods
    public final boolean step() {
        // Returns true only while a row is available (100). It returns false both after the last
        // row and on error, so resultCode tells these apart, for example 101 when done versus 1
        // for a generic error.
        int resultCode = Sqlite3.sqlite3_step(statementHandle);
        this.resultCode = resultCode;

        // 100 is SQLITE_ROW, 101 is SQLITE_DONE
        if( resultCode != 100 && resultCode != 101 ) {
            String cmd = Sqlite3.sqlite3_sql( statementHandle );
            OtString error = OtString.format("STATEMENT:\nFailed to step statement: `%1$s`\nResult Code: %2$d\nMessage: `%3$s`", cmd, resultCode, Sqlite3.sqlite3_errmsg( dbHandle ));

            otLogger.Instance().LogError(error);
            otTelemetry.LogError(error.value);
        }

        return resultCode == 100;
    }

    /**
     * Rewinds the statement so it can be stepped again, returning true only when SQLite reports 0.
     * sqlite3_reset keeps the existing parameter bindings.
     */
    public final boolean reset() {
        int result = Sqlite3.sqlite3_reset(statementHandle);
        resultCode = result;

        if( result != 0 ) {
            String cmd = Sqlite3.sqlite3_sql( statementHandle );
            String db = Sqlite3.sqlite3_errmsg( dbHandle );
            OtString error = OtString.format(
                    "STATEMENT:\nReset statement failure: `%1$s`\nResult code: %2$d\nMessage: `%3$s`",
                    cmd, result, db);

            otLogger.Instance().LogError(error);
        }

        return resultCode == 0;
    }

    //Dispose
    @Override
    public final void Dispose(boolean releasingManaged) {
        // The handle is zeroed right after finalizing, so a second Dispose does nothing.
        if( statementHandle != 0L ) {
            // The SQL text is read before finalizing, because the handle is no longer usable
            // afterwards.
            String statement = Sqlite3.sqlite3_sql( statementHandle );

            int result = Sqlite3.sqlite3_finalize(statementHandle);
            // The handle is cleared even when finalize reports an error, since sqlite3_finalize
            // destroys the statement in every case.
            statementHandle = 0L;

            if( result != 0 ) {
                String db = Sqlite3.sqlite3_errmsg( dbHandle );
                OtString error = OtString.format( "STATEMENT:\nFailed to finalize statement: `%1$s`\nResult code: %2$d\nMessage: `%3$s`", statement, result, db );
                otLogger.Instance().LogError(error);
                otTelemetry.LogError(error.value);
            }
        }
    }
}
