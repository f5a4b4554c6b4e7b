/*
 * Supplies table schemas, shared values and single-row SQLite reads, choosing what to do by the
 * kind fixed at construction. invoke_2 returns a TableBuilder or another value per kind, and any
 * kind without a case falls to the recent_audio_locations schema. invoke(Object, Object) steps the
 * SqlStatement given as its second argument once and converts that row according to kind.
 * invoke(Object) ignores kind and adds one column to the TableBuilder it receives; case 26 passes
 * a new TableFactory(27) to runInLevel.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otEPubBuilder.builder.domTransforms.otDomOTPubForm;

public final class TableFactory implements ValueSupplier, BiFunction2, Callback
{
    /**
     * Selects the branch in both switch statements, and a kind handled by one method falls to the
     * other's default. For example, kind 17 passed through invoke_2 builds recent_audio_locations.
     */
    public final int kind;

    @Override
    public Object invoke_2()
    {
        TableBuilder tablebuilder;

        // Most component tables share one shape: a model keyed on component_product_id plus a
        // component_rowid column, with content columns added after.
        switch(kind)
        {
            case 0:
                tablebuilder = PathBuilderUtils.newTableModel("manifest_items", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                tablebuilder.addColumn(1, 0, "identifier");
                tablebuilder.addColumn(1, 0, "href");
                tablebuilder.addColumn(1, 0, "media_type");
                return tablebuilder;
            case 1:
                tablebuilder = PathBuilderUtils.newTableModel("rc_content_media", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                tablebuilder.addColumn(1, 0, "caption");
                tablebuilder.addColumn(2, 0, "media_id");
                tablebuilder.addColumn(2, 0, "thumbnail_id");
                tablebuilder.addColumn(2, 0, "spine_item_id");
                tablebuilder.addColumn(2, 0, "spine_item_offset");
                return tablebuilder;
            // metadata is keyed on a key column instead and has a single value column.
            case 3:
                tablebuilder = PathBuilderUtils.newTableModel("metadata", 1, "key", true, 2);
                tablebuilder.addColumn(1, 0, "value");
                return tablebuilder;
            case 4:
                tablebuilder = PathBuilderUtils.newTableModel("pages", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                tablebuilder.addColumn(2, 2, "page_number");
                return tablebuilder;
            case 5:
                tablebuilder = PathBuilderUtils.newTableModel("parsings", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                tablebuilder.addColumn(1, 6, "code");
                tablebuilder.addColumn(1, 2, "description");
                return tablebuilder;
            case 6:
                tablebuilder = PathBuilderUtils.newTableModel("rc_content", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                tablebuilder.addColumn(2, 0, "content_class");
                return tablebuilder;
            case 7:
                // spines has no columns beyond its name key.
                return PathBuilderUtils.newTableModel("spines", 1, "name", true, 6);
            case 8:
                tablebuilder = PathBuilderUtils.newTableModel("spine_items", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                return tablebuilder;
            case 9:
                tablebuilder = PathBuilderUtils.newTableModel("table_of_contents", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                tablebuilder.addColumn(2, 0, "parent_id");
                tablebuilder.addColumn(1, 0, "title");
                tablebuilder.addColumn(2, 0, "spine_item_id");
                tablebuilder.addColumn(2, 0, "spine_item_offset");
                tablebuilder.addColumn(2, 0, "block_id");
                tablebuilder.addColumn(2, 0, "word_id");
                tablebuilder.addColumn(2, 0, "word_count");
                return tablebuilder;
            case 10:
                tablebuilder = PathBuilderUtils.newTableModel("vc_verses", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                tablebuilder.addColumn(2, 0, "book");
                tablebuilder.addColumn(2, 0, "chapter");
                tablebuilder.addColumn(2, 0, "verse");
                tablebuilder.addColumn(2, 0, "spine_item_id");
                tablebuilder.addColumn(2, 0, "spine_item_offset");
                tablebuilder.addColumn(2, 0, "block_id");
                tablebuilder.addColumn(2, 0, "word_id");
                // Three composite indexes support lookups by verse reference, by spine item
                // position, or by block and word.
                tablebuilder.addIndex("book", "chapter", "verse");
                tablebuilder.addIndex("spine_item_id", "spine_item_offset");
                tablebuilder.addIndex("block_id", "word_id");
                return tablebuilder;
            case 11:
                // This range table uses RangeTableDefinition and its own addRangeColumns rather
                // than TableBuilder calls.
                RangeTableDefinition rangeTable = new RangeTableDefinition("rc_verse_ranges");
                rangeTable.addRangeColumns();
                return rangeTable;
            case 12:
                tablebuilder = PathBuilderUtils.newTableModel("rc_verse_range_mapping", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                return tablebuilder;
            case 13:
                tablebuilder = PathBuilderUtils.newTableModel("rc_vlink_refs", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                tablebuilder.addColumn(2, 0, "block_id");
                tablebuilder.addColumn(2, 0, "word_id");
                return tablebuilder;
            case 14:
                tablebuilder = PathBuilderUtils.newTableModel("rc_xref_groups", 2, "component_product_id", true, 2);
                tablebuilder.addColumn(2, 2, "component_rowid");
                tablebuilder.addColumn(1, 0, "caption");
                return tablebuilder;
            case 15:
                // Each call creates a new listener and registers it with the HandlerRegistry
                // singleton before returning it.
                LibraryChangeListener2 changeListener = new LibraryChangeListener2();
                HandlerRegistry.getInstance().register(changeListener);
                return changeListener;
            case 23:
                return otDomOTPubForm.getStrongsToLemmaMap();
            case 24:
                // Returns the epubCache subfolder of the app's temporary folder, going through
                // getOrCreateDirectory.
                return ((FileDirectory)AppServices.getAppData().GetTemporaryFolder()).getOrCreateDirectory(3, "epubCache");
            case 25:
                // Builds a query for one history row by rowid. It selects the six columns
                // productId, record, offset, book, chapter and verse, which case 26 defines.
                return String.format("SELECT %1$s FROM %2$s WHERE rowid = ?",
                        OtString.joinVarargs(", ", "productId", "record", "offset", "book", "chapter", "verse"),
                        HistoryEvent.TableName().value);
            case 26:
                tablebuilder = new TableBuilder("history_events", false);
                tablebuilder.addLongColumn(2, 1, 0L, "productId");
                // timestamp is the only column here added through addColumn, with setZeroDouble
                // applied to the returned column.
                tablebuilder.addColumn(4, 1, "timestamp").setZeroDouble();
                tablebuilder.addBoolColumn(0, "surpress_globally", false);
                
                tablebuilder.addLongColumn(2, 0, 0L, "record");
                tablebuilder.addLongColumn(2, 0, 0L, "offset");
                
                tablebuilder.addLongColumn(2, 0, 0L, "book");
                tablebuilder.addLongColumn(2, 0, 0L, "chapter");
                tablebuilder.addLongColumn(2, 0, 0L, "verse");
                
                tablebuilder.addLongColumn(2, 0, 0L, "parentid");
                tablebuilder.addLongColumn(2, 0, 0L, "source_engine");
                tablebuilder.addLongColumn(2, 0, 0L, "days_since_epoch");
                
                // TableFactory(27) has no invoke_2 case of its own, and its invoke(Object) adds
                // source_engine_type to a TableBuilder argument.
                tablebuilder.runInLevel(2, new TableFactory(27));
                return tablebuilder;
            case 28:
                tablebuilder = new TableBuilder("image_usage", true);
                
                // date defaults to SQLite's CURRENT_TIMESTAMP text.
                tablebuilder.addTextColumn(5, "date", "CURRENT_TIMESTAMP");
                tablebuilder.addColumn(1, 2, "uid");
                tablebuilder.addBoolColumn(0, "posted", false);
                tablebuilder.addColumn(2, 2, "customer");
                tablebuilder.addColumn(1, 2, "subscriptions");
                tablebuilder.addColumn(2, 2, "productId");
                tablebuilder.addColumn(5, 2, "productBuild");
                tablebuilder.addColumn(1, 2, "idref");
                tablebuilder.addColumn(2, 0, "width");
                tablebuilder.addColumn(2, 0, "height");
                return tablebuilder;
            default:
                // Reached by every kind without a case above, not by one kind only.
                tablebuilder = PathBuilderUtils.newTableModel("recent_audio_locations", 2, "track", true, 0);
                tablebuilder.addColumn(2, 0, "time_offset");
                tablebuilder.addColumn(1, 0, "device_id");
                tablebuilder.addColumn(2, 0, "product_id");
                return tablebuilder;
        }
    }
    /**
     * Ignores kind and casts arg0 to TableBuilder, so any other argument type throws
     * ClassCastException.
     */
    @Override
    public void invoke(Object arg0)
    {
        ((TableBuilder)arg0).addLongColumn(2, 1, 0L, "source_engine_type");
    }
    /**
     * Reads at most one row. arg0 is unused and arg1 must be a SqlStatement; a null arg1, or a
     * step that finds no row, gives the kind's empty result (null, false, 0L or 0).
     */
    @Override
    public Object invoke(Object arg0, Object arg1)
    {
        switch(kind)
        {
            case 2:
                {
                    // Column 1 is read first, and only non-null text there leads to reading column
                    // 0. A row with null in column 1 returns null.
                    if(arg1 != null && ((SqlStatement)arg1).step())
                    {
                        String secondColumn = Sqlite3.sqlite3_column_text16(
                                                ((SqlStatement)arg1).statementHandle, 1);
                        if(secondColumn != null)
                        {
                            long firstColumnValue = Sqlite3.sqlite3_column_int64(
                                                        ((SqlStatement)arg1).statementHandle, 0);
                            
                            return new LibraryContentSource(firstColumnValue, secondColumn);
                        }
                    }
                    return null;
                }
            case 16:
                // Because && short-circuits, step runs only after a successful reset, and the
                // Boolean tells whether a row came back.
                return arg1 != null &&
                            ((SqlStatement)arg1).reset()
                            &&
                            ((SqlStatement)arg1).step();
            // Cases 17 and 18 return the same thing: column 0 as a boxed Long, or 0L when there is
            // no row.
            case 17:
                if(arg1 != null && ((SqlStatement)arg1).step())
                {
                    return Sqlite3.sqlite3_column_int64(
                                ((SqlStatement)arg1).statementHandle, 0);
                }
                else
                {
                    return 0L;
                }
            case 18:
                if(arg1 != null && ((SqlStatement)arg1).step())
                {
                    return Sqlite3.sqlite3_column_int64(
                                ((SqlStatement)arg1).statementHandle, 0);
                }
                else
                {
                    return 0L;
                }
            case 19:
                // Same read as 17 but narrowed to int, so large values wrap: 4294967297 becomes 1.
                if(arg1 != null && ((SqlStatement)arg1).step())
                {
                    long longValue = Sqlite3.sqlite3_column_int64(((SqlStatement)arg1).statementHandle, 0);
                    return (int)longValue;
                }
                else
                {
                    return 0;
                }
            case 20:
                // Column 0 as text, or null when the step finds no row.
                if(arg1 != null && ((SqlStatement)arg1).step())
                {
                    return Sqlite3.sqlite3_column_text16(
                                ((SqlStatement)arg1).statementHandle, 0);
                }
                else
                {
                    return null;
                }
            case 21:
                // Only reports whether step produced a row; no column is read.
                return arg1 != null && ((SqlStatement)arg1).step();
            default:
                // Every other kind copies the whole first row into a map from column name to
                // SqliteValue.
                if(arg1 != null && ((SqlStatement)arg1).step())
                {
                    TypedMap map = new TypedMap(SqliteValue.class);
                    int count = Sqlite3.sqlite3_column_count(
                                ((SqlStatement)arg1).statementHandle);
                    
                    for(int i = 0; i < count; i++)
                    {
                        String columnName =
                            Sqlite3.sqlite3_column_name16(((SqlStatement)arg1).statementHandle, i);
                        long columnValue =
                            Sqlite3.sqlite3_column_value(((SqlStatement)arg1).statementHandle, i);
                        
                        SqliteValue sqlValue = new SqliteValue();
                        // The value is duplicated because a column value from sqlite3_column_value
                        // is valid only until the statement is stepped or reset again, while the
                        // map can outlive that.
                        sqlValue.valueHandle = Sqlite3.sqlite3_value_dup(
                                                    columnValue);
                        
                        map.put(columnName, sqlValue);
                    }
                    
                    return map;
                }
                else
                {
                    return null;
                }
        }
    }
    
    /**
     * kind never changes after construction, so an instance always takes the same branch.
     */
    public TableFactory(int kind)
    {
        this.kind = kind;
    }
}
