/*
 * Maps rows of nine fixed tables onto one record type, with each table's schema held in a static
 * TableBuilder that its getter builds on first request and then reuses. Each instance stores a
 * kind number, and GetTableName turns that number back into one of those schemas' names. The typed
 * constructors take the table and the data context from the object they receive. The static
 * finders and savers query or create rows and wrap the resulting row id in a record. Settings rows
 * are matched by key and by the device's platform name, and annotation version rows are keyed by a
 * hash of two numbers.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.device.otDevice;

/**
 * Instances differ only in the row number, table name and context handed to ManagedDataObject, and
 * in the kind used by GetTableName.
 */
public final class MultiTableRecord extends ManagedDataObject {
    /**
     * Each schema field stays null until its getter runs. GetTableName reads these fields
     * directly, so a record's table getter must have run before that record asks for its name. The
     * typed constructors and findChannelById call the matching getter first, which keeps this true
     * for the records they create.
     */
    public static TableBuilder annotationLocationVersionInfo;

    public static TableBuilder annotationMetaData;

    public static TableBuilder dailyReadingMetaData;

    /**
     * Built by TableModel, not by a getter named after it, and reported for kind 0.
     */
    public static TableBuilder historyPointers;

    public static TableBuilder historyContent;

    public static TableBuilder ignoredLastReadLocations;

    public static TableBuilder messageChannels;

    public static TableBuilder messageSettings;

    public static TableBuilder searchRangeFilters;

    /**
     * Picks the schema GetTableName reports: 0 history_pointers, 1
     * annotation_location_version_info, 2 annotation_meta_data, 3 daily_reading_meta_data, 4
     * history_content, 5 ignored_last_read_locations, 6 message_channels, 7 message_settings, and
     * any other value search_range_filters.
     */
    public final int kind;

    /**
     * Nothing here checks that kind agrees with tableName; findChannelById uses this form with
     * kind 6 and the message_channels name.
     */
    public MultiTableRecord(final long tableRecordNumber, final OtString tableName, final ManagedDataContext objectContext, final int kind) {
        super(tableRecordNumber, tableName, objectContext);
        this.kind = kind;
    }

    /**
     * Kind 2 targets annotation_meta_data and any other kind targets
     * annotation_location_version_info. The kind is stored unchanged, so a caller wanting the
     * latter table passes 1 to keep GetTableName in step.
     */
    public MultiTableRecord(final long tableRecordNumber, final AnnotationManager manager, final int kind) {
        super(tableRecordNumber, kind == 2 ? MultiTableRecord.getAnnotationMetaData().GetTableName() : MultiTableRecord.getAnnotationLocationTableName(), kind == 2 ? manager.GetManagedDataContext() : (manager == null ? null : manager.GetManagedDataContext()));
        this.kind = kind;
    }

    /**
     * A null library gives a record with a null data context; the same null handling applies to
     * the owner in each typed constructor below.
     */
    public MultiTableRecord(final long tableRecordNumber, final otLibrary library) {
        super(tableRecordNumber, MultiTableRecord.getIgnoredLastReadLocations().GetTableName(), (library == null) ? null : library.GetManagedDataContext());
        this.kind = 5;
    }

    public MultiTableRecord(final long tableRecordNumber, final DailyReadingManager manager) {
        super(tableRecordNumber, MultiTableRecord.getDailyReadingMetaData().GetTableName(), (manager == null) ? null : manager.GetManagedDataContext());
        this.kind = 3;
    }

    public MultiTableRecord(final long tableRecordNumber, final AppNavigator navigator) {
        super(tableRecordNumber, MultiTableRecord.getHistoryContent().GetTableName(), (navigator == null) ? null : navigator.GetManagedDataContext());
        this.kind = 4;
    }

    /**
     * The kind is fixed at 8, which GetTableName reaches through its default branch.
     */
    public MultiTableRecord(final long tableRecordNumber, final SearchOptions options) {
        super(tableRecordNumber, MultiTableRecord.getSearchRangeTableName(), (options == null) ? null : options.GetManagedDataContext());
        this.kind = 8;
    }

    public MultiTableRecord(final long tableRecordNumber, final ManagedMessagesTable messagesTable) {
        super(tableRecordNumber, MultiTableRecord.getMessageSettings().GetTableName(), (messagesTable == null) ? null : messagesTable.GetManagedDataContext());
        this.kind = 7;
    }

    public static OtString getAnnotationLocationTableName() {
        return MultiTableRecord.getAnnotationLocationVersionInfo().GetTableName();
    }

    /**
     * Both columns are nullable: a title that findMetaByTitle matches against and a value. In this
     * file sqlType 1 columns are read and written as strings and sqlType 2 columns as 64-bit
     * integers.
     */
    public static TableBuilder getAnnotationMetaData() {
        if (MultiTableRecord.annotationMetaData == null) {
            MultiTableRecord.annotationMetaData = new TableBuilder("annotation_meta_data", false);
            SqlColumn col = new SqlColumn();
            col.columnName = "meta_data_title";
            col.sqlType = 1;
            col.nullable = true;
            col.primaryKey = false;
            // appendColumn returns the column object whose fields are set next; the last column of
            // each schema goes in through addColumn instead.
            col = SchemaHelper.appendColumn(MultiTableRecord.annotationMetaData, col);
            col.columnName = "meta_data_value";
            col.sqlType = 2;
            col.nullable = true;
            col.primaryKey = false;
            MultiTableRecord.annotationMetaData.addColumn(col);
        }
        return MultiTableRecord.annotationMetaData;
    }

    /**
     * Same two columns as annotation_meta_data, but both are non-null and the value gets a long
     * value of 0.
     */
    public static TableBuilder getDailyReadingMetaData() {
        if (MultiTableRecord.dailyReadingMetaData == null) {
            MultiTableRecord.dailyReadingMetaData = new TableBuilder("daily_reading_meta_data", false);
            SqlColumn col = new SqlColumn();
            col.columnName = "meta_data_title";
            col.sqlType = 1;
            col.nullable = false;
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.dailyReadingMetaData, col);
            col.columnName = "meta_data_value";
            col.sqlType = 2;
            col.setLongValue(0L);
            col.nullable = false;
            col.primaryKey = false;
            MultiTableRecord.dailyReadingMetaData.addColumn(col);
        }
        return MultiTableRecord.dailyReadingMetaData;
    }

    /**
     * Three non-null columns: target_event is marked unique, data holds the JSON text that
     * GetStoredData parses, and type decides whether that parse yields a fragment.
     */
    public static TableBuilder getHistoryContent() {
        if (MultiTableRecord.historyContent == null) {
            MultiTableRecord.historyContent = new TableBuilder("history_content", false);
            SqlColumn col = new SqlColumn();
            col.columnName = "target_event";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            col.unique = true;
            col = SchemaHelper.appendColumn(MultiTableRecord.historyContent, col);
            col.columnName = "data";
            col.sqlType = 1;
            col.nullable = false;
            final OtString emptyString = new OtString((String)null);
            if (col.nullText != emptyString) {
                col.nullText = emptyString;
            }
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.historyContent, col);
            col.columnName = "type";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            MultiTableRecord.historyContent.addColumn(col);
        }
        return MultiTableRecord.historyContent;
    }

    /**
     * A single nullable integer column with no default value set.
     */
    public static TableBuilder getIgnoredLastReadLocations() {
        if (MultiTableRecord.ignoredLastReadLocations == null) {
            MultiTableRecord.ignoredLastReadLocations = new TableBuilder("ignored_last_read_locations", false);
            SqlColumn col = new SqlColumn();
            col.columnName = "ignored_sequence_number";
            col.sqlType = 2;
            col.nullable = true;
            col.primaryKey = false;
            MultiTableRecord.ignoredLastReadLocations.addColumn(col);
        }
        return MultiTableRecord.ignoredLastReadLocations;
    }

    /**
     * Six nullable columns: parent_id and topic_id get -1, channel_priority and is_subscribed get
     * 0, and both name columns get the text "New Channel" as nullText.
     */
    public static TableBuilder getMessageChannels() {
        if (MultiTableRecord.messageChannels == null) {
            MultiTableRecord.messageChannels = new TableBuilder("message_channels", true);
            SqlColumn col = new SqlColumn();
            col.columnName = "parent_id";
            col.sqlType = 2;
            col.nullable = true;
            col.primaryKey = false;
            col.setLongValue(-1L);
            col = SchemaHelper.appendColumn(MultiTableRecord.messageChannels, col);
            col.columnName = "channel_name";
            col.sqlType = 1;
            col.nullable = true;
            col.primaryKey = false;
            final OtString newChannel = new OtString("New Channel");
            // The != check compares references, and a freshly built OtString is never the same
            // reference as the current default. The assignment therefore always runs.
            if (col.nullText != newChannel) {
                col.nullText = newChannel;
            }
            col = SchemaHelper.appendColumn(MultiTableRecord.messageChannels, col);
            col.columnName = "channel_priority";
            col.sqlType = 2;
            col.nullable = true;
            col.primaryKey = false;
            col.setLongValue(0L);
            MultiTableRecord.messageChannels.addColumn(col);
            // The first three columns are added before setLevel(2) and the last three between it
            // and setLevel(1); keep that order when adding or moving columns.
            MultiTableRecord.messageChannels.setLevel(2);
            // A fresh SqlColumn starts the second group because the previous column went to
            // addColumn, which returns no column to reuse.
            col = new SqlColumn();
            col.columnName = "topic_id";
            col.sqlType = 2;
            col.nullable = true;
            col.primaryKey = false;
            col.setLongValue(-1L);
            col = SchemaHelper.appendColumn(MultiTableRecord.messageChannels, col);
            col.columnName = "is_subscribed";
            col.sqlType = 2;
            col.nullable = true;
            col.primaryKey = false;
            col.setLongValue(0L);
            col = SchemaHelper.appendColumn(MultiTableRecord.messageChannels, col);
            col.columnName = "fallback_channel_name";
            col.sqlType = 1;
            col.nullable = true;
            col.primaryKey = false;
            final OtString newChannel2 = new OtString("New Channel");
            if (col.nullText != newChannel2) {
                col.nullText = newChannel2;
            }
            MultiTableRecord.messageChannels.addColumn(col);
            MultiTableRecord.messageChannels.setLevel(1);
        }
        return MultiTableRecord.messageChannels;
    }

    /**
     * Four nullable columns. findSettingByKey identifies a row by setting_key together with
     * device_id, so one key can have a separate row per platform name.
     */
    public static TableBuilder getMessageSettings() {
        if (MultiTableRecord.messageSettings == null) {
            MultiTableRecord.messageSettings = new TableBuilder("message_settings", true);
            SqlColumn col = new SqlColumn();
            col.columnName = "setting_key";
            col.sqlType = 1;
            col.nullable = true;
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.messageSettings, col);
            col.columnName = "setting_type";
            col.sqlType = 2;
            col.nullable = true;
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.messageSettings, col);
            col.columnName = "setting_value";
            col.sqlType = 1;
            col.nullable = true;
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.messageSettings, col);
            col.columnName = "device_id";
            col.sqlType = 1;
            col.nullable = true;
            col.primaryKey = false;
            MultiTableRecord.messageSettings.addColumn(col);
        }
        return MultiTableRecord.messageSettings;
    }

    /**
     * Six non-null integer columns, all set to 0, giving a start and an end position each as book,
     * chapter and verse.
     */
    public static TableBuilder getSearchRangeFilters() {
        if (MultiTableRecord.searchRangeFilters == null) {
            MultiTableRecord.searchRangeFilters = new TableBuilder("search_range_filters", true);
            SqlColumn col = new SqlColumn();
            col.columnName = "start_book";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.searchRangeFilters, col);
            col.columnName = "start_chapter";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.searchRangeFilters, col);
            col.columnName = "start_verse";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.searchRangeFilters, col);
            col.columnName = "end_book";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.searchRangeFilters, col);
            col.columnName = "end_chapter";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.searchRangeFilters, col);
            col.columnName = "end_verse";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            MultiTableRecord.searchRangeFilters.addColumn(col);
        }
        return MultiTableRecord.searchRangeFilters;
    }

    /**
     * Used by the kind-8 constructor, so building a search-range record also builds this schema.
     */
    public static OtString getSearchRangeTableName() {
        return MultiTableRecord.getSearchRangeFilters().GetTableName();
    }

    /**
     * Builds history_pointers with two non-null integer columns set to 0; unlike in
     * history_content, target_event is not marked unique here.
     */
    public static TableBuilder TableModel() {
        if (MultiTableRecord.historyPointers == null) {
            MultiTableRecord.historyPointers = new TableBuilder("history_pointers", false);
            SqlColumn col = new SqlColumn();
            col.columnName = "target_event";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            col = SchemaHelper.appendColumn(MultiTableRecord.historyPointers, col);
            col.columnName = "pointer_type";
            col.sqlType = 2;
            col.nullable = false;
            col.setLongValue(0L);
            col.primaryKey = false;
            MultiTableRecord.historyPointers.addColumn(col);
        }
        return MultiTableRecord.historyPointers;
    }

    /**
     * One non-null integer column marked unique, which isProductValid fills with the metadata
     * product value.
     */
    public static TableBuilder getAnnotationLocationVersionInfo() {
        if (MultiTableRecord.annotationLocationVersionInfo == null) {
            MultiTableRecord.annotationLocationVersionInfo = new TableBuilder("annotation_location_version_info", true);
            SqlColumn col = new SqlColumn();
            col.columnName = "valid_product_timestamp";
            col.sqlType = 2;
            col.unique = true;
            col.nullable = false;
            col.primaryKey = false;
            MultiTableRecord.annotationLocationVersionInfo.addColumn(col);
        }
        return MultiTableRecord.annotationLocationVersionInfo;
    }

    /**
     * Returns the history_pointers name and builds that schema on first use.
     */
    public static OtString TableName() {
        return MultiTableRecord.TableModel().GetTableName();
    }

    /**
     * Returns false when the manager or its context is missing; otherwise the result is the
     * outcome of an insert, a delete, or true when neither applies.
     */
    public static boolean isProductValid(final AnnotationManager manager, final long productVersion, final long validMetadataProduct) {
        if (manager != null) {
            final ManagedDataContext objectContext = manager.GetManagedDataContext();
            if (objectContext != null) {
                // The sort column of the pair linking this table to the AnnotationLocation table
                // names the key under which productVersion is stored in the row data.
                final String encodedValidMetaData = AnnotationManager.DataModel().findPairFor(MultiTableRecord.getAnnotationLocationTableName(), AnnotationLocation.TableName()).getSortColumnFor(AnnotationLocation.TableName());
                final SettingsMap metaDataRecord = PathBuilderUtils.newLongStringValue(validMetadataProduct, "valid_product_timestamp");
                metaDataRecord.putId(productVersion, encodedValidMetaData);
                // The row id is derived from both numbers, so the same product and metadata pair
                // always maps to the same row id.
                final long iuid = HashUtil.hashLong(productVersion, HashUtil.hashLong(validMetadataProduct, 0L));
                boolean productVersionInfoSaved;
                // No available object under that id inserts a new row; an existing one that the
                // context holds is deleted instead, and that call's success is returned.
                if (!objectContext.isObjectAvailable(iuid, MultiTableRecord.getAnnotationLocationTableName(), true)) {
                    productVersionInfoSaved = objectContext.insertObjectRow(iuid, metaDataRecord, MultiTableRecord.getAnnotationLocationTableName());
                }
                else if (objectContext.containsIuid(MultiTableRecord.getAnnotationLocationTableName(), iuid)) {
                    productVersionInfoSaved = objectContext.deleteObject(MultiTableRecord.getAnnotationLocationTableName(), iuid);
                }
                else {
                    // Available but not held by the context: nothing is written and the call
                    // counts as a success.
                    productVersionInfoSaved = true;
                }
                return productVersionInfoSaved;
            }
        }
        return false;
    }

    /**
     * Looks up an annotation_meta_data row by its title and wraps it as a kind-2 record, or
     * returns null when no row matches.
     */
    public static MultiTableRecord findMetaByTitle(final String key) {
        final AnnotationManager manager = AnnotationManager.getInstance();
        final SelectQuery query = new SelectQuery(MultiTableRecord.getAnnotationMetaData().GetTableName());
        final WhereClause whereClause = new WhereClause();
        whereClause.appendCondition("meta_data_title", " == ", true);
        // The key is bound as a string parameter rather than spliced into the query text.
        whereClause.parameters.addString(key);
        query.whereClause = whereClause;
        final ObjectList response = manager.PerformFetchRequest(query);
        // When several rows share a title only the first returned item is used; a null or empty
        // response gives null.
        if (response != null && response.items.size() > 0) {
            final LongValue rowId = (LongValue)response.getItem(0L);
            return new MultiTableRecord(rowId.value, manager, 2);
        }
        return null;
    }

    /**
     * Creates a new empty annotation_meta_data row instead of searching; returns null when the
     * manager or context is missing or creation fails.
     */
    public static MultiTableRecord findAnnotationMeta() {
        final AnnotationManager manager = AnnotationManager.getInstance();
        MultiTableRecord metaRecord = null;
        if (manager != null) {
            final ManagedDataContext objectContext = manager.GetManagedDataContext();
            if (objectContext != null) {
                final long rowNum = objectContext.createObject(MultiTableRecord.getAnnotationMetaData().GetTableName(), null);
                // A row number of 0 or less is treated as a failed creation.
                if (rowNum > 0L) {
                    metaRecord = new MultiTableRecord(rowNum, manager, 2);
                }
            }
        }
        return metaRecord;
    }

    /**
     * The data column is parsed as JSON for every type. Only type 1 yields a ParsingFragment, and all
     * other types return null.
     */
    public ParsingFragment GetStoredData() {
        // Reads the type and data columns that getHistoryContent defines.
        final long type = this.getInt64AtColumnNamed("type");
        ParsingFragment result = null;
        final JsonObjectWrapper dataJson = ComparableObject.asType(JsonParser.parse(this.getStringAtColumnNamed("data").value), JsonObjectWrapper.class);
        if (type == 1L) {
            result = ParsingFragment.parseFromJson(dataJson);
        }
        return result;
    }

    /**
     * Reuses the row found for this key on this device, or creates one, then writes all four
     * setting columns and saves. Returns null only when no row could be found or created.
     */
    public static MultiTableRecord saveSetting(final String key, final boolean value) {
        final String valueString = value ? "true" : "false";
        MultiTableRecord settingRecord = findSettingByKey(key);
        if (settingRecord == null) {
            final ManagedMessagesTable ctx = ManagedMessagesTable.getInstance();
            if (ctx != null) {
                final ManagedDataContext dbctx = ctx.GetManagedDataContext();
                if (dbctx != null) {
                    // This literal matches the name getMessageSettings builds the table under.
                    final long iuid = dbctx.createObject(new OtString("message_settings"), null);
                    if (iuid > 0L) {
                        settingRecord = new MultiTableRecord(iuid, ctx);
                    }
                }
            }
        }
        if (settingRecord != null) {
            // The platform name written as device_id is the same value findSettingByKey filters
            // on, so the next lookup of this key finds this row.
            final String uid = otDevice.getInstance().getPlatformName();
            settingRecord.putStringAtColumnNamed("device_id", new OtString(uid));
            settingRecord.putStringAtColumnNamed("setting_key", new OtString(key));
            // Every value saved by this method gets setting_type 1.
            settingRecord.putInt64AtColumnNamed("setting_type", 1L);
            settingRecord.putStringAtColumnNamed("setting_value", new OtString(valueString));
            settingRecord.Save();
        }
        return settingRecord;
    }

    /**
     * Runs a raw query on the messages database and wraps the first matching rowid as a kind-7
     * record; returns null when there is no database or no match.
     */
    public static MultiTableRecord findSettingByKey(final String key) {
        // Quotes are doubled so the key stays inside the SQL string literal
        final String quotedKey = key == null ? null : key.replace("'", "''");
        // The key and the platform name both go into the text as quoted literals; for the key a'b
        // the clause reads setting_key = 'a''b'.
        final OtString sql = OtString.format("SELECT rowid FROM %1$s WHERE %2$s = '%3$s' AND %4$s = '%5$s'", new Object[] { MultiTableRecord.getMessageSettings().GetTableName().value, "setting_key", quotedKey, "device_id", otDevice.getInstance().getPlatformName() });
        final ManagedDataContext objectContext = ManagedMessagesTable.getInstance().GetManagedDataContext();
        final DatabaseAccessor dbAccess = objectContext == null ? null : objectContext.database;
        if (dbAccess == null) {
            return null;
        }
        // Only the first row is read, so a duplicate key on the same device resolves to whichever
        // row the query returns first.
        final DataReader r = dbAccess.querySingleByRef(sql);
        MultiTableRecord settingRecord = null;
        try {
            if (r != null && r.hasValidRow()) {
                final long iuid = r.readLong(0);
                settingRecord = new MultiTableRecord(iuid, ManagedMessagesTable.getInstance());
            }
        }
        finally{
            if (r != null) {
                r.Dispose();
            }
        }
        return settingRecord;
    }

    /**
     * A null or empty value gives false; otherwise the result is true only when StringUtil.compare
     * reports equality with "true", the text saveSetting writes for true.
     */
    public boolean isSettingEnabled() {
        return this.getStringAtColumnNamed("setting_value") != null && 
            this.getStringAtColumnNamed("setting_value").value.length() > 0 && StringUtil.compare(this.getStringAtColumnNamed("setting_value").value, "true") == 0;
    }

    /**
     * Ids of 0 or below give null, which covers the 0 that both target_event schemas set.
     */
    public HistoryEvent getTargetEvent() {
      final long eventID = this.getInt64AtColumnNamed("target_event");
      if (eventID > 0L) {
        return AppNavigator.getInstance().getEventById(eventID);
      }
      return null;
    }

    public static MultiTableRecord findChannelById(final long channel_id) {
      final ManagedMessagesTable ctx = ManagedMessagesTable.getInstance();
      if (ctx != null) {
        final ManagedDataContext dbctx = ctx.GetManagedDataContext();
        // Checks availability with false as the last flag, where isProductValid passes true.
        if (dbctx != null && dbctx.isObjectAvailable(channel_id, MultiTableRecord.getMessageChannels().GetTableName(), false)) {
          // getMessageChannels has already run in the check above, so the messageChannels field
          // that GetTableName reads for kind 6 is set.
          return new MultiTableRecord(channel_id, MultiTableRecord.getMessageChannels().GetTableName(), ctx.GetManagedDataContext(), 6);
        }
      }
      return null;
    }

    @Override
    public final OtString GetTableName()
    {
    	// Any kind outside 0 to 7, including the 8 used for search ranges, falls through to
    	// search_range_filters.
    	switch (this.kind)
    	{
    	case 0:
    		// No typed constructor calls TableModel, so a kind-0 record needs TableModel to have
    		// run before this branch reads the field.
    		return MultiTableRecord.historyPointers.GetTableName();
    	case 1:
    		return MultiTableRecord.annotationLocationVersionInfo.GetTableName();
    	case 2:
    		return MultiTableRecord.annotationMetaData.GetTableName();
    	case 3:
    		return MultiTableRecord.dailyReadingMetaData.GetTableName();
    	case 4:
    		return MultiTableRecord.historyContent.GetTableName();
    	case 5:
    		return MultiTableRecord.ignoredLastReadLocations.GetTableName();
    	case 6:
    		return MultiTableRecord.messageChannels.GetTableName();
    	case 7:
    		return MultiTableRecord.messageSettings.GetTableName();
    	}
    	return MultiTableRecord.searchRangeFilters.GetTableName();
    }
}
