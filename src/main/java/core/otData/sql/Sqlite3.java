package core.otData.sql;

import unnamed.AppServices;
import unnamed.FileDirectory;

public class Sqlite3
{
    static {
        try {
            System.loadLibrary("core-lib");
        } catch (UnsatisfiedLinkError e) {
            String vm = System.getProperty("java.vm.name");
            if ("Dalvik".equals(vm)) {
                throw e;
            }
            // Outside Dalvik the error is swallowed. It will be thrown
            // again later if any native functions are called.
        }
        // The sql folder and its ds and ts subfolders are created on demand under the app's local
        // data folder.
        FileDirectory tempFolder = (FileDirectory)AppServices.getAppData().GetLocalFolder();
        FileDirectory sqlDir = tempFolder.getOrCreateDirectory(3, "sql");
        // This is a one-element out-parameter: sqlite3_open_v2 stores the new connection handle in
        // element 0, which exec and close then read.
        long[] dbHandle = new long[1];
        // Point SQLite's data and temp store directories into the app's sql folder.
        try {
            sqlite3_open_v2(":memory:", dbHandle, 2);
            sqlite3_exec(
                dbHandle[0],
                "PRAGMA data_store_directory='" + sqlDir.getOrCreateDirectory(3, "ds").file.getPath() +
                     "';PRAGMA temp_store_directory='" + sqlDir.getOrCreateDirectory(3, "ts").file.getPath() + 
                     "'"
            );
        } finally {
            // Closing in finally frees the temporary connection even when exec throws; the
            // process-wide settings outlive it.
            sqlite3_close_v2(dbHandle[0]);
        }
    }

    /**
     * Names and parameters follow the SQLite C API. ppDb, like stmt in prepare, is a one-element
     * array whose element 0 receives the new handle, as the static block reads dbHandle[0].
     */
    public static native int    sqlite3_open_v2(String filename, long[/*sqlite3** ppDb*/] ppDb, int flags);
    public static native int    sqlite3_busy_timeout(long db, int ms);
    public static native int    sqlite3_close_v2(long db);
    public static native String sqlite3_errstr(int errorCode);
    public static native String sqlite3_errmsg(long db);
    public static native String sqlite3_errmsg16(long db);
    public static native int    sqlite3_extended_errcode(long db);
    public static native int    sqlite3_exec(long db, String sql);
    public static native long   sqlite3_last_insert_rowid(long db);
    public static native int    sqlite3_total_changes(long db);
    public static native int    sqlite3_prepare16_v2(long db, String sql, long[/*sqlite3_stmt** ppStmt*/] stmt, String[/*const char **pzTail*/] statementTail);
    public static native int    sqlite3_bind_parameter_count(long stmt);
    public static native int    sqlite3_bind_null(long stmt, int parameterIndex);
    public static native int    sqlite3_bind_blob(long stmt, int parameterIndex, byte[] blobData, int dataLength, long destructorHandle);
    public static native int    sqlite3_bind_double(long stmt, int parameterIndex, double realValue);
    public static native int    sqlite3_bind_int64(long stmt, int parameterIndex, long integerValue);
    public static native int    sqlite3_bind_text16(long stmt, int parameterIndex, String textData);
    public static native int    sqlite3_reset(long stmt);
    public static native int    sqlite3_step(long stmt);
    public static native String sqlite3_column_name16(long stmt, int columnIndex);
    public static native String sqlite3_column_text16(long stmt, int columnIndex);
    public static native int    sqlite3_column_bytes(long stmt, int iCol);
    public static native byte[] sqlite3_column_blob(long stmt, int columnIndex);
    public static native double sqlite3_column_double(long stmt, int columnIndex);
    public static native long   sqlite3_column_int64(long stmt, int columnIndex);
    public static native int    sqlite3_column_count(long stmt);
    public static native int    sqlite3_column_type(long stmt, int columnIndex);
    public static native long   sqlite3_column_value(long stmt, int columnIndex);
    public static native String sqlite3_sql(long stmt);
    public static native int    sqlite3_finalize(long stmt);
    public static native byte[] sqlite3_value_blob(long value);
    public static native double sqlite3_value_double(long value);
    public static native long   sqlite3_value_int64(long value);
    public static native String sqlite3_value_text(long value);
    public static native int    sqlite3_value_type(long value);
    public static native int    sqlite3_value_bytes(long value);
    public static native void   sqlite3_value_free(long value);
    public static native long   sqlite3_value_dup(long value);
    public static native long   sqlite3_backup_init(long destDb, String destName, long sourceDb, String sourceName);
    public static native int    sqlite3_backup_step(long backup, int nPage);
    public static native int    sqlite3_backup_finish(long backup);

}
