/*
 * Maps book locations between component products and this SQLite store, whose blocks, spine_items
 * and vc_verses rows each record the component_product_id and component_rowid they came from. The
 * convert methods find the local row matching a location's product and row, build a copy stamped
 * with this store's product id from productIdSlot, and recurse into attached word, verse and
 * physical locations. Block lookups give -1 or null when the query yields no positive id. A
 * book_set_component_changed notice for this store's product drops its caches.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

import org.apache.commons.lang3.StringUtils;

public final class BookComponentStore extends SqliteDataContext implements ChapterReader {
    /**
     * Shared by every instance; built from SchemaFactory(20) in the static block and handed out by
     * GetDataModel.
     */
    public static final LazyValue dataModelSlot;
    /**
     * The convert methods and HandleNotification cast and unbox this value, so it must hold a Long
     * before they run.
     */
    public LazyValue productIdSlot;

    /**
     * Wraps the id in a record bound to this store without querying, so the id is not checked
     * here; getSeekPoint, getChunkAt, getHeader and getIndexAt do the same with other record
     * types.
     */
    @Override
    public final TableOfContentsRow getCueAt(long j) {
        return new RecordList(j, this);
    }

    @Override
    public final long getDurationBetween(long rowId, long productId) {
        SqlRowFactory row = SpineBlock.BLOCK_QUERY;
        long blockId = (Long) Query(String.format("SELECT id FROM %1$s WHERE %2$s = ? AND %3$s = ?", "blocks", "component_rowid", "component_product_id"), new EmptyObjectList(Object.class, new Object[]{rowId, productId}), SqliteDataContext.ScalarInt64);
        if (blockId > 0) {
            return blockId;
        }
        return rowId;
    }

    public final int countComponents() {
        LazyValue row = DefaultRecord.factory;
        return (Integer) Query(String.format("select count(*) from %1$s", "components"), SqliteDataContext.ScalarInt32);
    }

    /**
     * Spine indices in a location are one lower than the row ids stored here, hence +1 going in
     * and -1 coming out: spine item 0 of product 42 looks up component_rowid 1, and a match with
     * id 5 gives spine item 4. A result of 0 means no match and gives null.
     */
    public final otEPubLocation convertLocation(otEPubLocation otepublocation) {
        LazyValue row = SpineItem.ROOT_FACTORY;
        long spineItemId = (Long) Query(String.format("SELECT id FROM %1$s WHERE %2$s = %3$d AND %4$s = %5$d", "spine_items", "component_product_id", otepublocation.productId, "component_rowid", otepublocation.spineItemId + 1), SqliteDataContext.ScalarInt64);
        if (spineItemId == 0) {
            return null;
        }
        OtString anchor = otepublocation.anchor;
        long currentProductId = (Long) productIdSlot.get();
        otEPubLocation converted = new otEPubLocation(currentProductId, spineItemId - 1, otepublocation.spineItemOffset);
        converted.setAnchor(anchor);
        if (otepublocation.wordLocation != null) {
            converted.setWordLocation(convertWordLocation(otepublocation.getWordLocation()));
        }
        if (otepublocation.isWordBased()) {
            converted.setVerseLocation(convertVerseLocation(otepublocation.getVerseLocation()));
        }
        return converted;
    }

    /**
     * Returns null for null input, and the same object, not a copy, when its product id is 0;
     * otherwise the copy gets this store's product id and converted word and physical locations.
     */
    public final otVerseLocation convertVerseLocation(otVerseLocation otversetocation) {
        if (otversetocation == null) {
            return null;
        }
        long productId = otversetocation.productId;
        if (productId == 0) {
            return otversetocation;
        }
        otEPubWordLocation wordLocation = otversetocation.wordLocation != null ? otversetocation.getWordLocation() : null;
        long verseRowId = otversetocation.rowId;
        otEPubLocation physicalLocation = otversetocation.epubLocation != null ? otversetocation.getPhysicalLocation() : null;
        otVerseLocation converted = otVerseLocation.copy(otversetocation);
        converted.SetProductId((Long) this.productIdSlot.get());
        if (wordLocation != null) {
            converted.setWordLocation(convertWordLocation(wordLocation));
        }
        if (physicalLocation != null) {
            otEPubLocation x = convertLocation(physicalLocation);
            if (converted.epubLocation != x) {
                converted.epubLocation = x;
            }
        }
        // The lookup uses the source productId captured above, not the copy's new one; a rowId of
        // 0 or less keeps the copied value.
        if (verseRowId > 0) {
            LazyValue lazyValue = VerseRecord.lazyLoader;
            converted.rowId = (Long) Query(String.format("SELECT id FROM %1$s WHERE %2$s = %3$d AND %4$s = %5$d", "vc_verses", "component_product_id", productId, "component_rowid", verseRowId), SqliteDataContext.ScalarInt64);
        }
        OtString anchor = otversetocation.anchor;
        if (anchor != null) {
            converted.setAnchor(anchor);
        }
        return converted;
    }

    /**
     * WordLocationReader builds the result with this store's product id while keeping the original
     * offset and anchor. When no block matches, null returns at once and the verse and physical
     * conversions are skipped.
     */
    public final otEPubWordLocation convertWordLocation(otEPubWordLocation otepubwordlocation) {
        if (otepubwordlocation == null) {
            return null;
        }
        otEPubWordLocation other = otepubwordlocation;
        String columns = OtString.joinVarargs(",", "id", "hash");
        String where = String.format("%1$s = ? AND %2$s = ?", "component_product_id", "component_rowid");
        SqlRowFactory row = SpineBlock.BLOCK_QUERY;
        Object[] args = new Object[2];
        args[0] = other.productId;
        args[1] = other.getObjectId();
        otEPubWordLocation converted = (otEPubWordLocation) Query(columns, "blocks", where, new EmptyObjectList(Object.class, args), new WordLocationReader((Long) productIdSlot.get(), other.offset, other.anchor));
        if (converted == null) {
            return converted;
        }
        if (other.isWordBased()) {
            converted.setVerseLocation(convertVerseLocation(other.getVerseLocation()));
        }
        if (other.epubLocation != null) {
            otEPubLocation b = other.getPhysicalLocation();
            if (b != null) {
                otEPubLocation x = convertLocation(b);
                if (converted.epubLocation != x) {
                    converted.epubLocation = x;
                }
            }
        }
        return converted;
    }

    @Override
    public final TableRegistry GetDataModel() {
        return (TableRegistry) dataModelSlot.get();
    }

    @Override
    public final int GetExpectedVersion() {
        return 1;
    }

    /**
     * Goes the other way from convertWordLocation: reads the component_product_id, component_rowid
     * and hash stored for a local block id and lets CallbackTask build the result with the
     * original offset and anchor.
     */
    public final otEPubWordLocation loadWordLocation(otEPubWordLocation otepubwordlocation) {
        if (otepubwordlocation == null) {
            return null;
        }
        otEPubWordLocation other = otepubwordlocation;
        String columns = OtString.joinVarargs(",", "component_product_id", "component_rowid", "hash");
        SqlRowFactory row = SpineBlock.BLOCK_QUERY;
        Object[] args = new Object[1];
        args[0] = other.getObjectId();
        return (otEPubWordLocation) Query(columns, "blocks", "id = ?", new EmptyObjectList(Object.class, args), new CallbackTask(other.offset, other.anchor, 2));
    }

    @Override
    public final void HandleNotification(ComparableObject baseRecord, String str, ComparableObject baseRecord2) {
        ComparableObject sender = baseRecord;
        String name = str;
        ComparableObject payload = baseRecord2;
        super.HandleNotification(sender, name, payload);
        // The == test catches the same string instance cheaply; StringUtils.equals catches equal
        // text in another instance and is false for null. Caches drop only for a TimeRange payload
        // whose startPosition equals this store's product id.
        if (name == "book_set_component_changed" || StringUtils.equals(name, "book_set_component_changed")) {
            TimeRange change = ComparableObject.asType(payload, TimeRange.class);
            if (change != null && change.startPosition == ((Long) this.productIdSlot.get()).longValue()) {
                DropCaches();
            }
        }
    }

    @Override
    public final long getOffsetAt(long blockId) {
        SqlRowFactory row = SpineBlock.BLOCK_QUERY;
        long i = (Long) Query(String.format("SELECT %1$s FROM %2$s WHERE id = ?", "component_product_id", "blocks"), new EmptyObjectList(Object.class, new Object[]{blockId}), SqliteDataContext.ScalarInt64);
        if (i > 0) {
            return i;
        }
        return -1;
    }

    @Override
    public final AnchorRecord getSeekPoint(long j) {
        return new RecordWrapper(j, this);
    }

    @Override
    public final SpineBlock findLastBlock(long j) {
        SqlRowFactory row = SpineBlock.BLOCK_QUERY;
        long i = (Long) Query(String.format("SELECT id FROM %1$s WHERE %2$s = ? ORDER BY id DESC LIMIT 1", "blocks", "component_product_id"), new EmptyObjectList(Object.class, new Object[]{j}), SqliteDataContext.ScalarInt64);
        if (i > 0) {
            return new ProductEntry(i, this);
        }
        return null;
    }

    @Override
    public final boolean canAppend(int i, SqliteDatabaseBackup sqliteDatabaseBackup) {
        return true;
    }

    @Override
    public final SpineItem getChunkAt(long j) {
        return new TrackRecord(j, this);
    }

    @Override
    public final ManifestItem getHeader(long j) {
        return new LazyTimedRecord(j, this);
    }

    @Override
    public final long getSegmentStart(long blockId) {
        SqlRowFactory row = SpineBlock.BLOCK_QUERY;
        long i = (Long) Query(String.format("SELECT %1$s FROM %2$s WHERE id = ?", "component_rowid", "blocks"), new EmptyObjectList(Object.class, new Object[]{blockId}), SqliteDataContext.ScalarInt64);
        if (i > 0) {
            return i;
        }
        return -1;
    }

    @Override
    public final ContentMediaItem getIndexAt(long id) {
        return new ResourceMediaRecord(id, this);
    }

    @Override
    public final SpineBlock findFirstBlock(long componentProductId) {
        SqlRowFactory row = SpineBlock.BLOCK_QUERY;
        long i = (Long) Query(String.format("SELECT id FROM %1$s WHERE %2$s = ? ORDER BY id ASC LIMIT 1", "blocks", "component_product_id"), new EmptyObjectList(Object.class, new Object[]{componentProductId}), SqliteDataContext.ScalarInt64);
        if (i > 0) {
            return new ProductEntry(i, this);
        }
        return null;
    }

    @Override
    public final void setPreferredTrack(int level) {
    }

    @Override
    public final SpineBlock getPrevious(long componentProductId) {
        return new ProductEntry(componentProductId, this);
    }

    public BookComponentStore(DatabaseStore store) {
        super(store);
    }

    static {
        LazyValue lazyValue = new LazyValue(new SchemaFactory(20));
        dataModelSlot = lazyValue;
    }
}
