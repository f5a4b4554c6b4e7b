/*
 * Keeps typed settings keyed by integer id in a SQLite table named settings, one row per id with
 * type and value columns, and announces changes under SettingsChangeEvent. Each save method writes
 * through upsertLong or upsertString, whose INSERT OR REPLACE makes a later save of an id
 * overwrite the earlier one, and then calls notifyChange; read methods select the value by id.
 * While inMemory is true, as the constructor leaves it, or database is null, writes do nothing and
 * reads return the caller's default. database must therefore be set and inMemory cleared before
 * anything persists.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

public class CoreSettings extends ComparableObject
{
    /**
     * Guards threadNotifications while notifyChange looks up and appends to the current thread's
     * list.
     */
    public final Object lock = new Object();

    /**
     * A dictionary list of element lists organized by thread identifiers
     */
    public final TypedMap threadNotifications;

    public PooledSqliteDatabase database;

    /**
     * While set, every read returns its default, hasValue returns false and the upserts skip the
     * database.
     */
    public boolean inMemory;

    public CoreSettings()
    {
        super();
        this.threadNotifications = new TypedMap(ElementList.class);
        this.inMemory = true;
    }

    /**
     * Reads the stored string for settingsId and parses it as JSON into a new TextFont.
     * defaultValue comes back only when no string is stored. If a string exists but does not parse
     * to a JSON object, a fresh TextFont with its constructor defaults is returned instead.
     */
    public final TextFont readFont(int settingsId, TextFont defaultValue)
    {
        TextFont result = defaultValue;
        final OtString fontData = this.readString(settingsId, null);
        if (fontData != null)
        {
            result = new TextFont();
            final JsonObjectWrapper root = ComparableObject.asType(JsonParser.parse(fontData.value), JsonObjectWrapper.class);
            if (root != null)
            {
                result.setFace(root.getString("face"));
                result.size = root.getInt("size");
                result.bold = root.isBooleanValue("bold");
                result.italic = root.isBooleanValue("italic");
                result.underline = root.isBooleanValue("underline");
                result.strike = root.isBooleanValue("strike");
                result.smallCaps = root.isBooleanValue("smallCaps");
                result.cgiPhoneFont = root.isBooleanValue("CGIPhoneFont");
                result.shadowOffsetX = root.getInt("shadowOffsetX");
                result.shadowOffsetY = root.getInt("shadowOffsetY");
                result.shadowBlur = root.getInt("shadowBlur");
                result.ignoreFaceSetting = root.isBooleanValue("ignoringFaceSetting");
                result.ignorePartialResize = root.isBooleanValue("ignoringPartialResize");
                final String colorJson = root.getString("color");
                // The color is replaced only when the JSON has a color string. Otherwise the
                // TextFont keeps the color its constructor gave it.
                if (colorJson != null)
                {
                    result.color = null;
                    result.color = new HighlightColor();
                    final OtString colorString = new OtString(colorJson);
                    result.color.fromJson(colorString);
                }
            }
        }
        return result;
    }

    public final void saveInt64(int settingsId, boolean useNotification, long value)
    {
        this.upsertLong(settingsId, "int64", value);
        this.notifyChange(settingsId, useNotification);
    }

    /**
     * Returns column 0 of the matching row as a long. defaultValue, widened to long, comes back
     * when in memory, when database is null, when rawQuery returns null or when no row matches.
     * The reader is disposed in the finally block even if reading throws.
     */
    public final long readInt64(int settingsId, int defaultValue)
    {
        long result = defaultValue;
        if (!this.inMemory)
        {
            final OtString queryString = OtString.format("SELECT value FROM settings WHERE id = %1$d", settingsId);
            if (this.database != null)
            {
                final DisposableHandle2 dataReader = this.database.rawQuery(queryString.value, null);
                if (dataReader != null)
                {
                    try
                    {
                        final SqliteRowReader rowReader = (SqliteRowReader) dataReader;
                        if (rowReader.hasValidRow())
                        {
                            result = rowReader.readLong(0);
                        }
                    }
                    finally
                    {
                        dataReader.Dispose();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stored as the long 1 or 0 under type bool. flag decides whether notifyChange posts, queues
     * or does nothing.
     */
    public final void saveBool(int settingsId, boolean value, boolean flag)
    {
        int boolValue = 0;
        if (value)
        {
            boolValue = 1;
        }
        this.upsertLong(settingsId, "bool", boolValue);
        this.notifyChange(settingsId, flag);
    }

    public final boolean readBool(int settingsId, boolean defaultValue)
    {
        int valueDefaultBool = 0;
        if (defaultValue)
        {
            valueDefaultBool = 1;
        }
        final long value = this.readInt64(settingsId, valueDefaultBool);
        // Only a positive stored value reads as true: 1 gives true, and 0 or -1 gives false. A
        // missing row falls back to 1 or 0 from defaultValue, so the default survives the
        // conversion.
        return (value > 0);
    }

    public final void saveString(int settingsId, OtString value, boolean flag)
    {
        this.upsertString(settingsId, "string", value.value);
        this.notifyChange(settingsId, flag);
    }

    /**
     * A null font stores a null value under type font rather than removing the row. This method
     * always asks notifyChange to notify.
     */
    public final void saveFont(int settingsId, TextFont value)
    {
        String json = null;
        if (value != null)
        {
            final OtString jsonData = value.toJson();
            json = jsonData.value;
        }
        this.upsertString(settingsId, "font", json);
        this.notifyChange(settingsId, true);
    }

    /**
     * Same lookup and fallbacks as readInt64, reading column 0 as an OtString.
     */
    public final OtString readString(int settingsId, OtString defaultValue)
    {
        OtString result = defaultValue;
        if (!this.inMemory)
        {
            final OtString queryString = OtString.format("SELECT value FROM settings WHERE id = %1$d", settingsId);
            if (this.database != null)
            {
                final DisposableHandle2 dataReader = this.database.rawQuery(queryString.value, null);
                if (dataReader != null)
                {
                    try
                    {
                        final SqliteRowReader rowReader = (SqliteRowReader) dataReader;
                        if (rowReader.hasValidRow())
                        {
                            result = rowReader.readString(0);
                        }
                    }
                    finally
                    {
                        dataReader.Dispose();
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when a row exists for settingsId, whatever its value, including a row saved with a
     * null font.
     */
    public final boolean hasValue(int settingsId)
    {
        boolean result = false;
        if (!this.inMemory)
        {
            final OtString queryString = OtString.format("SELECT value FROM settings WHERE id = %1$d", settingsId);
            if (this.database != null)
            {
                final DisposableHandle2 dataReader = this.database.rawQuery(queryString.value, null);
                if (dataReader != null)
                {
                    try
                    {
                        if (((SqliteRowReader) dataReader).hasValidRow())
                        {
                            result = true;
                        }
                    }
                    finally
                    {
                        dataReader.Dispose();
                    }
                }
            }
        }
        return result;
    }

    /**
     * When flag is true and the current thread has a list registered in threadNotifications, a
     * positive settingsId is appended there and nothing is posted now. Otherwise a true flag posts
     * at once, and a false flag does nothing.
     */
    public final void notifyChange(int settingsId, boolean flag)
    {
        // Notify change
        if (flag)
        {
            // Queue the change when a notification list is registered for this thread
            synchronized (this.lock)
            {
                final ElementList notifications = (ElementList) this.threadNotifications.getValue(Thread.currentThread().getId());
                // A settingsId of 0 or less is never queued, even with a list registered. It falls
                // through and posts with null data.
                if (notifications != null && settingsId > 0)
                {
                    notifications.add(new LongValue(settingsId));
                    flag = false;
                }
            }
        }
        if (!flag)
        {
            // Change was queued or no notification was requested
            return;
        }

        ElementList list = null;
        // Example: settingsId 7 posts a list holding LongValue 7, while settingsId 0 posts null as
        // the data.
        if (settingsId > 0)
        {
            list = new ElementList();
            list.add(new LongValue(settingsId));
        }
        otNotificationCenter.Instance().PostNotification(this, "SettingsChangeEvent", list);
    }

    /**
     * Parameters bind in column order id, type, value. They are built even when database turns out
     * to be null, and then nothing runs.
     */
    public final void upsertLong(int settingsId, String type, long value)
    {
        if (!this.inMemory)
        {
            final ItemList parameters = new ItemList();
            parameters.addId(settingsId);
            parameters.addString(type);
            parameters.addId(value);
            if (this.database != null)
            {
                final String sql = "INSERT OR REPLACE INTO settings(id, type, value) VALUES(?, ?, ?)";
                this.database.executeStatement(sql, parameters);
            }
        }
    }

    public final void upsertString(int settingsId, String type, String value)
    {
        if (!this.inMemory)
        {
            final ItemList parameters = new ItemList();
            parameters.addId(settingsId);
            parameters.addString(type);
            parameters.addString(value);
            if (this.database != null)
            {
                final String sql = "INSERT OR REPLACE INTO settings(id, type, value) VALUES(?, ?, ?)";
                this.database.executeStatement(sql, parameters);
            }
        }
    }

    @Override
    public final int Compare(Object other)
    {
        return 0;
    }

    @Override
    public final void HandleNotification(ComparableObject sender, String name, ComparableObject data)
    {
    }
}
