/*
 * Holds a native SQLite value handle, freeing it through sqlite3_value_free on finalize and then
 * setting the field to 0.
 */
package unnamed;

import core.otData.sql.Sqlite3;

public final class SqliteValue extends ComparableObject {
    public long valueHandle;

    @Override
    public final void finalize() {
        Sqlite3.sqlite3_value_free(this.valueHandle);
        this.valueHandle = 0;
    }
}
