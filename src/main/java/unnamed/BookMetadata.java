/*
 * Exposes one book's metadata values, such as title, language, DRM limits and display flags, and
 * every getter picks its source by mode. In mode 0 a getter hands a key and a converter to one of
 * three loaders, for long, string or object values. Each loader first checks the properties cache
 * while holding the lock, and otherwise queries the value column of the metadata table through the
 * SQLite data context and caches the result. In any other mode the getters read properties
 * directly with path-style keys, turning text into numbers with readLong and into booleans with
 * readBoolean.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public final class BookMetadata extends ComparableObject implements Listener {
    /**
     * Passed as the where clause of each metadata query, and returned as the TOC item id outside
     * mode 0.
     */
    public String bookId;
    /**
     * Shared cache keyed by metadata key. In mode 0 the loaders store LongValue, OtString or
     * sequence results here; in other modes the getters only read entries already placed here.
     */
    public TypedMap properties;
    /**
     * Each read and write of properties in this class is done while holding this monitor.
     */
    public Object lock;
    /**
     * In mode 0 this is cast to DatabaseConnection and then to SqliteDataContext to run metadata
     * queries.
     */
    public Listener database;
    public ComparableObject parentRef;
    /**
     * Fixed at construction; in each switch, 0 selects the cached database path and any other
     * value selects the properties path.
     */
    public final int mode;

    public BookMetadata(int mode) {
        this.mode = mode;
    }

    /**
     * Case 0 reads the abbr_title row through the string loader; other modes read the path key
     * directly, with no caching or conversion.
     */
    public final String getAbbrTitle() {
        switch (this.mode) {
            case 0:
                return getStringMetadata("abbr_title", new ObjectFactory(5));
            default:
                return (String) properties.getValue("meta/#ot_bookid/ot:abbrtitle");
        }
    }

    /**
     * Returns the cached sequence for key, or queries and caches it. A key already present with a
     * null value returns null without a query, while a key holding something that is not an
     * IndexedSequence is queried again and overwritten.
     */
    public IndexedSequence getMetadataObject(String key, UnaryFunction converter) {
        synchronized (lock) {
            if (properties.map.containsKey(key)) {
                Listener cached = (Listener) properties.getValue(key);
                if (cached == null) {
                    return null;
                }
                IndexedSequence sequence = ComparableObject.asType(cached, IndexedSequence.class);
                if (sequence != null) {
                    return sequence;
                }
            }
        }
        // The lock is released before the query, so other threads' cache reads are not blocked
        // while it runs; the result is put back under the lock afterwards and replaces whatever
        // entry is there.
        DatabaseConnection source = (DatabaseConnection) this.database;
        LazyValue table = MetadataRecord.CREATOR;
        String whereClause = this.bookId;
        Object[] args = {key};
        ObjectArray arguments = new ObjectArray(Object.class, args);
        // Reader variant 2 goes with object results here, against 0 in getLongMetadata and 1 in
        // getStringMetadata.
        CursorReader reader = new CursorReader(this, converter, 2);
        // bookId goes in as the where clause and the key as its only bound argument.
        IndexedSequence value = (IndexedSequence) ((SqliteDataContext) source).Query("value", "metadata", whereClause, arguments, reader);
        synchronized (lock) {
            properties.put(key, value);
        }
        return value;
    }

    /**
     * True only when the stored text equals "true" or "YES" ignoring case, so "Yes" and "TRUE"
     * give true while "1", "no" or a missing key give false.
     */
    public boolean readBoolean(String key) {
        String value = (String) properties.getValue(key);
        return "true" == value || StringUtils.equalsIgnoreCase("true", value) || "YES" == value
                || StringUtils.equalsIgnoreCase("YES", value);
    }

    /**
     * Reads the flag as a long through a LongConverter that wraps the given converter; any nonzero
     * value, for example 2 or -1, counts as true.
     */
    public boolean readBooleanFlag(String key, UnaryFunction converter) {
        return 0L != getLongMetadata(key, new LongConverter(0, converter));
    }

    public final long getBuildTimeStamp() {
        switch (this.mode) {
            case 0:
                return getLongMetadata("build_time_stamp", new ObjectFactory(7));
            default:
                return readLong("otdc:buildtimestamp");
        }
    }

    public final long GetProductId() {
        switch (this.mode) {
            case 0:
                return getLongMetadata("product_id", new TableFactory2(29));
            default:
                return readLong("dc:identifier/urn:productid:");
        }
    }

    public final String GetTitle() {
        switch (this.mode) {
            case 0:
                return getStringMetadata("title", new TableFactory2(24));
            default:
                return (String) properties.getValue("dc:title");
        }
    }

    public final String getBuilderCoreHash() {
        switch (this.mode) {
            case 0:
                return getStringMetadata("builder_core_hash", new ObjectFactory(13));
            default:
                return (String) properties.getValue("meta/#ot_bookid/ot:builder_core_hash");
        }
    }

    public final IndexedSequence getCategory() {
        switch (this.mode) {
            case 0:
                return getMetadataObject("category", new TableFactory2(27));
            default:
                return (ObjectList2) database;
        }
    }

    public final String getCopyright() {
        switch (this.mode) {
            case 0:
                return getStringMetadata("copyright", new ObjectFactory(0));
            default:
                return (String) properties.getValue("dc:rights");
        }
    }

    public final boolean getCreateTocFromVerseData() {
        switch (this.mode) {
            case 0:
                return readBooleanFlag("create_toc_from_verse_data", new ObjectFactory(15));
            default:
                return readBoolean("meta/#ot_bookid/ot:create_toc_from_verse_data");
        }
    }

    public final IndexedSequence getCreators() {
        switch (this.mode) {
            case 0:
                {
                    // Selects rowid alongside value so that each creator name can be tied to its
                    // creator_data rows.
                    String columns = String.format("rowid, %1$s", "value");
                    LazyValue table = MetadataRecord.CREATOR;
                    Object[] args = {"creator"};
                    ObjectArray arguments = new ObjectArray(Object.class, args);
                    TableFactory2 keyReader = new TableFactory2(21);
                    SqliteDataContext source = (SqliteDataContext) (DatabaseConnection) this.database;
                    // The reader builds a map from each metadata rowid to the creator name stored
                    // under the "creator" key.
                    TypedMap creatorNames = (TypedMap) source.Query(columns, "metadata", this.bookId, arguments, keyReader);
                    ArrayIterable keys = creatorNames.keys();
                    ObjectList2 creators = new ObjectList2(StringPair.class);
                    int i = 0;
                    // Load the creator data rows for each creator metadata row id
                    while (true) {
                        Object[] elements = keys.items;
                        // With no creator rows the key array is empty and the empty list is
                        // returned at once.
                        if (i >= elements.length) {
                            return creators;
                        }
                        Object[] creatorArgs = new Object[1];
                        Long id = (Long) elements[(int) (long) i];
                        creatorArgs[0] = id;
                        // getClass() is called only so that a null id throws NullPointerException
                        // here.
                        id.getClass();
                        String name = (String) creatorNames.getValue(id);
                        String dataColumns = String.format("%1$s, %2$s", "property", "value");
                        LazyValue dataTable = ProtectedBase.holder;
                        // Each creator becomes one StringPair, built by the interpolator from the
                        // creator name and that creator's property/value rows, matched on
                        // creator_metadata_id.
                        creators.addItem((StringPair) source.Query(dataColumns, "creator_data", String.format("%1$s = ?", "creator_metadata_id"),
                                new ObjectArray(Object.class, creatorArgs), new QueryInterpolator(name, 4)));
                        i++;
                    }
                }
            default:
                return (ObjectList2) lock;
        }
    }

    public final int getDrmMaxDevices() {
        switch (this.mode) {
            case 0:
                {
                    ObjectFactory factory = new ObjectFactory(3);
                    // The long result is narrowed with an int cast, so a value outside int range
                    // wraps instead of failing.
                    return (int) getLongMetadata("drm_max_devices", new LongConverter(1, factory));
                }
            default:
                return (int) readLong("meta/#ot_bookid/ot:drm_max_devices");
        }
    }

    public final int getDrmTrialPeriod() {
        switch (this.mode) {
            case 0:
                {
                    TableFactory2 factory = new TableFactory2(25);
                    return (int) getLongMetadata("drm_violation_action", new LongConverter(1, factory));
                }
            default:
                return (int) readLong("meta/#ot_bookid/ot:drm_trial_period");
        }
    }

    public final int getDrmViolationAction() {
        switch (this.mode) {
            case 0:
                {
                    ObjectFactory factory = new ObjectFactory(10);
                    return (int) getLongMetadata("drm_violation_action", new LongConverter(1, factory));
                }
            default:
                return (int) readLong("meta/#ot_bookid/ot:drm_violation_action");
        }
    }

    public final long getDefaultDictionaryId() {
        switch (this.mode) {
            case 0:
                return getLongMetadata("default_dictionary_id", new TableFactory2(23));
            default:
                return readLong("meta/#ot_bookid/ot:defaultdictionaryid");
        }
    }

    public final boolean isForceAutoUpdate() {
        switch (this.mode) {
            case 0:
                return readBooleanFlag("force_auto_update", new ObjectFactory(14));
            default:
                return readBoolean("meta/#ot_bookid/ot:force_auto_update");
        }
    }

    /**
     * Returns the cached LongValue for key, or queries, wraps and caches it. Unlike the string and
     * object loaders, an entry of any other kind, null included, leads to a fresh query.
     */
    public long getLongMetadata(String key, UnaryFunction converter) {
        synchronized (lock) {
            LongValue cached = ComparableObject.asType(properties.getValue(key), LongValue.class);
            if (cached != null) {
                return cached.value;
            }
        }
        DatabaseConnection source = (DatabaseConnection) this.database;
        LazyValue table = MetadataRecord.CREATOR;
        String whereClause = this.bookId;
        Object[] args = {key};
        ObjectArray arguments = new ObjectArray(Object.class, args);
        CursorReader reader = new CursorReader(this, converter, 0);
        // The result is unboxed to long, so the query must yield a non-null Long.
        long value = (Long) ((SqliteDataContext) source).Query("value", "metadata", whereClause, arguments, reader);
        synchronized (lock) {
            properties.put(key, new LongValue(value));
        }
        return value;
    }

    /**
     * A missing key reads as 0; otherwise the text is handed to FormatUtils.parseLeadingLong
     * through a MutableText buffer.
     */
    public long readLong(String key) {
        String value = (String) properties.getValue(key);
        if (value == null) {
            return 0L;
        }
        return FormatUtils.parseLeadingLong(new MutableText(value).buffer);
    }

    public final String getLanguage() {
        switch (this.mode) {
            case 0:
                return getStringMetadata("language", new TableFactory2(22));
            default:
                return (String) properties.getValue("dc:language");
        }
    }

    public final int getMinApiLevel() {
        switch (this.mode) {
            case 0:
                {
                    ObjectFactory factory = new ObjectFactory(9);
                    return (int) getLongMetadata("min_api_level", new LongConverter(1, factory));
                }
            default:
                return (int) readLong("otdc:min_api_level");
        }
    }

    public final String getPublisherName() {
        switch (this.mode) {
            case 0:
                return getStringMetadata("publisher_name", new ObjectFactory(6));
            default:
                return (String) properties.getValue("dc:publisher");
        }
    }

    public final IndexedSequence getResourceType() {
        switch (this.mode) {
            case 0:
                return getMetadataObject("resource_type", new ObjectFactory(2));
            default:
                return (ObjectList2) parentRef;
        }
    }

    /**
     * Returns the cached text for key, or queries and caches it. A database null is stored as an
     * OtString holding null, so later calls return null from the cache without querying again.
     */
    public String getStringMetadata(String key, UnaryFunction converter) {
        synchronized (lock) {
            if (properties.map.containsKey(key)) {
                Listener cached = (Listener) properties.getValue(key);
                if (cached == null) {
                    return null;
                }
                OtString text = ComparableObject.asType(cached, OtString.class);
                if (text != null) {
                    return text.value;
                }
            }
        }
        DatabaseConnection source = (DatabaseConnection) this.database;
        LazyValue table = MetadataRecord.CREATOR;
        String whereClause = this.bookId;
        Object[] args = {key};
        ObjectArray arguments = new ObjectArray(Object.class, args);
        CursorReader reader = new CursorReader(this, converter, 1);
        String value = (String) ((SqliteDataContext) source).Query("value", "metadata", whereClause, arguments, reader);
        synchronized (lock) {
            properties.put(key, new OtString(value));
        }
        return value;
    }

    public final long getStrongsDictionaryId() {
        switch (this.mode) {
            case 0:
                return getLongMetadata("strongs_dictionary_id", new TableFactory2(26));
            default:
                return readLong("meta/#ot_bookid/ot:strongsdictionaryid");
        }
    }

    public final String getTocItemId() {
        switch (this.mode) {
            case 0:
                return getStringMetadata("toc_item_id", new ObjectFactory(12));
            default:
                // Outside mode 0 the book id itself serves as the TOC item id.
                return bookId;
        }
    }

    /**
     * parentRef is read as a LazyValue here; an empty value gives null, and otherwise the result
     * is the owner of the Publication it yields.
     */
    public BookMetadata getParentBook() {
        Publication publication = (Publication) ((LazyValue) parentRef).get();
        if (publication == null) {
            return null;
        }
        return publication.owner;
    }

    public final boolean isApp() {
        switch (this.mode) {
            case 0:
                return readBooleanFlag("is_app", new ObjectFactory(1));
            default:
                return readBoolean("meta/#ot_bookid/ot:app");
        }
    }

    public final boolean isCanonicalForced() {
        switch (this.mode) {
            case 0:
                return readBooleanFlag("canonical_forced", new TableFactory2(28));
            default:
                return readBoolean("meta/#ot_bookid/ot:canonical_forced");
        }
    }

    public final boolean isOnix() {
        switch (this.mode) {
            case 0:
                return readBooleanFlag("is_onix", new ObjectFactory(4));
            default:
                return readBoolean("meta/#ot_bookid/ot:onix");
        }
    }

    public final boolean isDisableBlockCache() {
        switch (this.mode) {
            case 0:
                return readBooleanFlag("disable_block_cache", new ObjectFactory(8));
            default:
                return readBoolean("meta/#ot_bookid/ot:disable_block_cache");
        }
    }

    public final boolean isForceSingleColumn() {
        switch (this.mode) {
            case 0:
                return readBooleanFlag("force_single_column", new ObjectFactory(11));
            default:
                return readBoolean("meta/#ot_bookid/ot:force_single_column");
        }
    }

    /**
     * Outside mode 0 a missing key reads as false, since readBoolean accepts only "true" or "YES".
     */
    public final boolean isForceVerticalScroll() {
        switch (this.mode) {
            case 0:
                return readBooleanFlag("force_vertical_scroll", new TableFactory2(20));
            default:
                return readBoolean("meta/#ot_bookid/ot:force_vertical_scroll");
        }
    }
}
