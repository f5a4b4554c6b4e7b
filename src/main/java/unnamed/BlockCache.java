/*
 * Reads the text of a range of blocks for a product. Blocks are served from an SQLite cache of
 * encrypted, compressed content when the product allows it, and are parsed from the book
 * otherwise. getBlocksText first checks DRM for the product, and for book sets also the components
 * holding the first and last block. It then loads cached rows under the shared lock, decrypts them
 * outside it, and walks the block range, writing start tags whenever the paragraph changes and
 * queuing freshly parsed text for background storage. openDatabase lazily opens and prepares the
 * database, and a failed open turns the cache off through enabled. Library change events and
 * clearProduct delete a product's rows and schedule at most one vacuum.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.crypto.AesCrypto;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otReader.util.ContentFragmentException;

import java.util.HashSet;

/**
 * SQLite-backed cache of encrypted block content per product.
 */
public class BlockCache extends ComparableObject implements LibraryChangeListener
{
    /**
     * Relative path; openDatabase opens it inside the app data temporary folder.
     */
    private static final String DATABASE_PATH = "block_cache/block_cache.sqlite";
    /**
     * Lazily supplies the singleton; getInstance casts whatever it yields to BlockCache, so the
     * factory must produce that type.
     */
    public static final LazyValue instanceHolder = new LazyValue(
            new SchemaFactory(7));

    /**
     * True on devices reporting less than 500 MB.
     */
    public final boolean smallMemoryDevice;

    /**
     * Thread safety.
     */
    public final Object lock = new Object();

    /**
     * Disabled at run-time when the database cannot be opened.
     */
    public boolean enabled = true;

    /**
     * True once a vacuum has been scheduled.
     */
    public boolean vacuumScheduled = false;

    /**
     * The database we store data in.
     */
    public PooledSqliteDatabase database = null;

    public BlockCache()
    {
        // Divides the device figure by 1024*1024 before comparing with 500; integer division drops
        // the remainder first. For example 600*1024*1024 gives 600, so the flag is false, while
        // 400*1024*1024 gives 400 and sets it.
        smallMemoryDevice = otDevice.getInstance().getIdleTime() / (1024 * 1024) < 500;

        // Every constructed instance registers itself with the handler registry as the last step
        // of construction.
        HandlerRegistry.getInstance().register(this);
    }

    /**
     * Access to singleton instance
     */
    public static BlockCache getInstance()
    {
        return (BlockCache) instanceHolder.get();
    }

    /**
     * Gets plain text for a number of blocks.
     *
     * @param parent_product_id        The product ID.
     * @param start_block_id           ID of the first block in the range.
     * @param end_block_id             ID of the last block in the range (inclusive).
     * @param cancellationRequestState Cancellation info.
     * @return Plain text for the blocks. May be null if the cancellation is requested.
     * @throws ContentFragmentException if access to parent_product_id or any of its components is
     *                                  blocked
     * @throws otException              if no document, otPub or block index is found for parent_product_id.
     */
    public final String getBlocksText(long parent_product_id, long start_block_id, long end_block_id,
                                      CancelToken cancellationRequestState)
    {
        // useCache ends up true only when the cache is enabled, the product exists and is a Bible,
        // and its book metadata is present and does not disable the block cache; a null anywhere
        // along the way yields false.
        boolean useCache;

        if (IsEnabled())
        {
            LibraryProduct libraryProduct = otLibrary.getInstance().getDocument(parent_product_id);
            if ((null != libraryProduct) && libraryProduct.isBible())
            {
                Book content = libraryProduct.getContent();
                BookMetadata p = null != content ? content.getBook() : null;

                useCache = null != p ? !p.isDisableBlockCache() : false;
            }
            else
            {
                useCache = false;
            }
        }
        else
        {
            useCache = false;
        }

        // Fetched again whatever useCache is, so a missing product fails with otException even
        // when the cache is off.
        LibraryProduct libraryProduct = otLibrary.getInstance().getDocument(parent_product_id);
        if (null == libraryProduct)
        {
            throw new otException("No document found!");
        }

        // Book set: check DRM of the components holding the first and last block
        if (libraryProduct.getDocumentType() == 3)
        {
            Book set = libraryProduct.getContent();
            ChapterReader reader = null == set ? null : set.getManager();

            // Block ids map to component ids through the content's reader; with no content or
            // reader both ids are 0, and only positive ids are checked below, so both component
            // checks are skipped.
            long firstComponentId = null == reader ? 0 : reader.getOffsetAt(start_block_id);
            long lastComponentId = null == reader ? 0 : reader.getOffsetAt(end_block_id);

            // Only the components of the first and last block are checked; the first unlicensed
            // one found throws after logging the component, block and parent ids.
            if (firstComponentId > 0 && DRMManager.getInstance().isUnlicensed(firstComponentId))
            {
                otLogger.Instance().LogError(
                        String.format("Refusing access to book set component %d for block %d in parent %d"
                                + " - DRM blocks access", firstComponentId, start_block_id,
                                parent_product_id));
                throw new ContentFragmentException(firstComponentId);
            }

            if (lastComponentId > 0 && DRMManager.getInstance().isUnlicensed(lastComponentId))
            {
                otLogger.Instance().LogError(
                        String.format("Refusing access to book set component %d for block %d in parent %d"
                                + " - DRM blocks access", lastComponentId, end_block_id, parent_product_id));
                throw new ContentFragmentException(lastComponentId);
            }
        }

        // Refuse this lookup if the parent book ID is unavailable due to DRM
        if (DRMManager.getInstance().isUnlicensed(parent_product_id))
        {
            otLogger.Instance().LogError(
                    String.format("Refusing access to blocks %1$d-%2$d of PID %3$d - DRM blocks access",
                            start_block_id,
                            end_block_id,
                            parent_product_id));
            throw new ContentFragmentException(parent_product_id);
        }

        // This book supplies the block index and later the parser for every block that is not
        // served from the cache.
        Book         book = otLibrary.getInstance().getDocumentInfo(parent_product_id);
        if (null == book)
        {
            throw new otException("No otPub found!");
        }

        BlockRepository document_index = book.getDocumentIndex();
        if (null == document_index)
        {
            throw new otException("otPub doesn't have a block index?");
        }

        // weak cancellation check
        if (cancellationRequestState.cancelled.get())
        {
            // Returning null here means no index lookup, cache read or parsing takes place;
            // callers must tell null (cancelled) apart from the empty string returned when a block
            // yields no text.
            return null;
        }

        // Block objects for the inclusive range, in the order the loop below emits them.
        ObjectArray blocks = document_index.findBlockIdsInRange(start_block_id, end_block_id);
        TypedMap blockCache = null;

        // The disable flag is re-read from a fresh product lookup. A null product makes active
        // false, which keeps libraryProduct non-null at the DRM check further down.
        if (useCache && IsEnabled())
        {
            libraryProduct = otLibrary.getInstance().getDocument(parent_product_id);
            Book content = null == libraryProduct ? null : libraryProduct.getContent();
            BookMetadata p = null != content ? content.getBook() : null;
            boolean active = null != p ? !p.isDisableBlockCache() : false;
            if (active)
            {
                // blockCache maps block id to decoded text; blob first gathers the raw stored
                // bytes so the lock can be released before any decryption.
                blockCache = new TypedMap(OtString.class);
                TypedMap blob = new TypedMap(ByteStore2.class);

                synchronized (lock)
                {
                    // If the database cannot be opened, blob stays empty and every block falls
                    // through to parsing.
                    boolean ok = openDatabase();

                    if (ok)
                    {
                        // BETWEEN is inclusive on both ends, matching the inclusive end_block_id.
                        SqliteRowReader stm = (SqliteRowReader) database.rawQuery(
                                String.format("                SELECT block_id, content" +
                                        "                 FROM blocks" +
                                        "                 WHERE product_id = %1$d AND block_id BETWEEN %2$d AND %3$d",
                                        parent_product_id, start_block_id, end_block_id),
                                null);
                        try
                        {
                            while (stm.hasRow())
                            {
                                long block_id = stm.readLong(0);
                                DynamicValue column = stm.readColumn(1);
                                // A null column stores a null entry for that block id.
                                ByteStore2 block_data = null == column ? null : column.dataValue;

                                blob.put(block_id, block_data);
                            }
                        }
                        finally
                        {
                            if (null != stm)
                            {
                                stm.Dispose();
                            }
                        }
                    }
                }

                ByteStore2 key;

                // Products flagged with a DRM violation decrypt with the content's DRM key; every
                // other product uses the key built from the constant text below.
                if (libraryProduct.hasDrmViolation())
                {
                    key = content.getDrmKey();
                }
                else
                {
                    String keyText = "abcdefghijklmnopqrstuvwxyzabcdef";
                    key = new ByteStore2(new MutableText(keyText));
                }

                // Without a key blockCache becomes null, so every block in the range is parsed
                // from the book instead.
                if (null != key)
                {
                    for (Long iter : (Iterable<Long>) blob)
                    {
                        long block_id = iter;
                        ByteStore2 data = (ByteStore2) blob.getValue(block_id);

                        // A new cipher is created per block and disposed in finally even when
                        // decryption or decompression throws; such an exception leaves this method
                        // rather than skipping the block.
                        AesCrypto aes = new AesCrypto(key, true);
                        OtString str;
                        try
                        {
                            // Stored rows are decoded in this order: decrypt, decompress, then
                            // convert to text.
                            ByteStore2 bytes = aes.decryptData(data);

                            ByteStore2 decompressed = bytes.decompress();
                            str = decompressed.ToOTString();
                        }
                        finally
                        {
                            aes.Dispose();
                        }

                        blockCache.put(block_id, str);
                    }
                }
                else
                {
                    blockCache = null;
                }
            }
        }

        MutableText plain_text = new MutableText();
        // Starts at -1 so the first block always emits its start tags, unless its spine item id is
        // itself -1.
        long last_paragraph_id = -1;

        for (int i = 0, n = blocks.length; i < n; i++)
        {
            // weak cancellation check
            if (cancellationRequestState.cancelled.get())
            {
                return null;
            }
            SpineBlock block = (SpineBlock) blocks.elements[i];
            // Each block is stamped with the parent product id before its location is read.
            block.cachedPosition = parent_product_id;

            long paragraph_id = block.GetLocation().spineItemId;

            // Start tags are written only when the spine item changes between consecutive blocks;
            // for example, blocks in items 5, 5 and 6 emit tags before the first and third block
            // only.
            if (paragraph_id != last_paragraph_id)
            {
                last_paragraph_id = paragraph_id;
                ObjectStack dom_path = otXmlElement.BuildDOMStackFromString(block.GetString("dom_path"));
                if (dom_path != null)
                {
                    ObjectArray dom_path_items = dom_path.toList();
                    // Walks the path list from its last element to its first, skipping html and
                    // body so only the inner elements' start tags reach the output.
                    for (int loop0 = dom_path_items.length - 1; loop0 >= 0; --loop0)
                    {
                        otXmlElement dom_path_item = (otXmlElement) dom_path_items.elements[(int) (long) (loop0)];
                        if (dom_path_item.IsTagNamed("html") || dom_path_item.IsTagNamed("body"))
                        {
                            continue;
                        }
                        dom_path_item.AppendStartTagString(plain_text);
                    }
                }
            }

            long block_id = block.GetObjectId();

            // Try cache
            OtString cached_block_plain_text = null;
            // A cache hit needs both useCache and a non-null map; blocks absent from the map fall
            // through to parsing.
            if (useCache && (null != blockCache))
            {
                cached_block_plain_text = (OtString) blockCache.getValue(block_id);
            }
            if (null != cached_block_plain_text)
            {
                plain_text.appendOTString(cached_block_plain_text);
            }
            else
            {
                // A fresh parser and reader are built for each uncached block.
                BaseXmlParser syntax_processor = BaseXmlParser.create(book);

                // extract the plain text of this block
                LongValue block_identifier = new LongValue(block_id);
                BlockTextReader text_reader = new BlockTextReader();
                long start = block_identifier.value;
                // Block ids must be positive; 0 or a negative id throws before any parsing.
                if (start <= 0)
                {
                    throw new otArgumentNullException("start");
                }
                text_reader.productId = parent_product_id;
                text_reader.startBlockId = start;
                text_reader.endBlockId = -1;
                if (-1 == start)
                {
                    text_reader.endBlockId = -1;
                }
                text_reader.flags = 0;
                text_reader.limit = -1;
                text_reader.stopped = false;
                text_reader.parser = null;
                text_reader.collector = null;

                PlainTextCollector collector = new PlainTextCollector();
                text_reader.flags = 0;
                text_reader.parser = syntax_processor;
                text_reader.collector = collector;
                // Reading starts at word offset 0 of this block; parser and collector are cleared
                // from the reader once it returns.
                text_reader.read(otEPubWordLocation.create(parent_product_id, start, 0L));
                text_reader.parser = null;
                text_reader.collector = null;

                String block_plain_text = collector.getText();

                // an empty block invalidates the whole result
                if ((null != block_plain_text) && (block_plain_text.length() > 0))
                {
                    plain_text.appendString(block_plain_text);
                }
                else
                {
                    // Clearing and breaking makes the method return the empty string. For example,
                    // if the third of five blocks yields no text, the text of the first two is
                    // discarded and blocks four and five are never read.
                    plain_text.Clear();
                    break;
                }

                // store the block text in the cache in the background
                if (useCache)
                {
                    OtString tmp = new OtString(block_plain_text);

                    otTask.Run(new AnalyticsEventTask(this, parent_product_id, block_id, tmp));
                }
            }
        }

        // Reached after the whole range, or after an empty block emptied the buffer.
        return plain_text.buffer.toString();
    }

    /**
     * Reports whether a row exists for exactly this product and block. Unlike getBlocksText,
     * eligibility uses getDocumentInfo and does not require a Bible; a disabled cache, missing
     * book, disabling metadata or unopenable database all yield false.
     */
    public final boolean hasBlock(final long product_id, final long block_number)
    {
        boolean result = false;
        boolean useCache;

        if (IsEnabled())
        {
            Book book = otLibrary.getInstance().getDocumentInfo(product_id);
            if (null != book)
            {
                BookMetadata p = book.getBook();

                useCache = null != p ? !p.isDisableBlockCache() : false;
            }
            else
            {
                useCache = false;
            }
        }
        else
        {
            useCache = false;
        }

        if (useCache)
        {
            synchronized (lock)
            {
                boolean open = openDatabase();

                if (open)
                {
                    OtString sql = OtString.format("SELECT product_id FROM blocks WHERE product_id = %1$d AND block_id = %2$d",
                            product_id,
                            block_number);
                    SqliteRowReader statement = (SqliteRowReader) database.rawQuery(sql.value, null);

                    if (null != statement)
                    {
                        try
                        {
                            // hasValidRow resets the statement and then steps once, so true means
                            // at least one matching row.
                            result = statement.hasValidRow();
                        }
                        finally
                        {
                            statement.Dispose();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Removes all blocks of the product specified by <code>product_id</code> from the block cache
     * and schedules a VACUUM.
     *
     * @param product_id ID of the product whose cached blocks should be deleted.
     */
    public final void clearProduct(long product_id)
    {
        // A disabled cache returns without touching the database or scheduling a vacuum.
        if (!IsEnabled())
        {
            return;
        }

        // Java monitors are reentrant, so openDatabase taking the same lock inside this block does
        // not block.
        synchronized (lock)
        {
            boolean ok = openDatabase();

            if (ok)
            {
                database.beginTransaction();

                // Remove all rows of this product
                OtString delete_blocks = OtString.format("DELETE FROM blocks WHERE product_id = %1$d", product_id);
                // Removes both the product's block rows and its row in the separate status table
                // that openDatabase creates.
                database.executeStatement(delete_blocks.value, null);

                OtString delete_status = OtString.format("DELETE FROM status WHERE product_id = %1$d", product_id);
                database.executeStatement(delete_status.value, null);

                database.endTransaction();

                PooledSqliteDatabase vacuumDatabase = database;
                // vacuumScheduled is checked and set under the lock, so concurrent clears schedule
                // at most one vacuum; while it stays true, later clears only log.
                if (!vacuumScheduled)
                {
                    otLogger.Instance().LogInfo("Scheduling vacuum");

                    vacuumScheduled = true;

                    // remove unused space
                    otTask.Run(new DispatchingTask(this, vacuumDatabase, 4));
                }
                else
                {
                    otLogger.Instance().LogInfo("Vacuum already scheduled");
                }
            }
        }
    }

    /**
     * Tries to open the underlying database file.
     *
     * @return True in case of success, false if something went wrong.
     * You should always verify the result before accessing the database.
     */
    public final boolean openDatabase()
    {
        boolean result = true;

        synchronized (lock)
        {
            // Opening is attempted only while no database is held and the cache is enabled.
            // Otherwise the branch below reports false when there is no database or the cache is
            // off, and leaves true when a database is already held.
            if (database == null && IsEnabled())
            {
                FileDirectory folder = (FileDirectory) AppServices.getAppData().GetTemporaryFolder();
                FileEntry2 file = folder.openFile(3, DATABASE_PATH);

                database = new PooledSqliteDatabase();

                // Open signals success with 0.
                boolean opened = 0 == database.Open(file, 2);
                if (!opened)
                {
                    // Dropping the handle and clearing enabled makes IsEnabled false, after which
                    // getBlocksText, hasBlock and clearProduct skip the database.
                    database = null;

                    // disable for future errors
                    enabled = false;
                }

                // enabled is false here only after a failed open in this call, so result becomes
                // false.
                if (!enabled)
                {
                    result = opened;
                }
                else if (!opened
                        // create database structure
                        || !database.executeScript(
                            "CREATE TABLE IF NOT EXISTS blocks " +
                                    "(product_id INTEGER NOT NULL, block_id INTEGER NOT NULL, content BLOB, " +
                                    "PRIMARY KEY (product_id, block_id))")
                        || !database.executeScript(
                            "CREATE TABLE IF NOT EXISTS status " +
                                    "(product_id INTEGER NOT NULL PRIMARY KEY, status VARCHAR)")
                        || !database.executeScript(
                            "CREATE INDEX IF NOT EXISTS indx_blocks_id ON blocks (block_id)")
                        || !database.executeScript(
                            "CREATE INDEX IF NOT EXISTS indx_blocks_prod ON blocks (product_id)"))
                {
                    // Any failed schema script reports false for this call. IF NOT EXISTS lets the
                    // scripts run against an existing file, and the (product_id, block_id) primary
                    // key allows one stored row per block.
                    result = false;
                }
            }
            else if (database == null || !IsEnabled())
            {
                result = false;
            }
        }

        return result;
    }

    /**
     * If the database is disabled, this will return false and ignore calls to cache block,
     * remove data from cache and retrieving data from cache.
     *
     * @return Database status.
     */
    public final boolean IsEnabled()
    {
        boolean e;
        synchronized (lock)
        {
            // Read under the lock so that the value openDatabase writes under the same lock is
            // seen by other threads.
            e = enabled;
        }
        return e;
    }

    @Override
    public final void OnLibraryChange(LibraryChangedEventArgs e)
    {
        // Empty events are ignored.
        if (e.isEmpty())
        {
            return;
        }

        boolean remove;
        // Only these change type codes clear cached blocks; all others leave the cache untouched.
        switch (e.changeType)
        {
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 21:
                remove = true;
                break;
            default:
                remove = false;
        }

        if (remove)
        {
            // Each product is checked for at least one cached row before clearing, so products
            // with nothing stored start no transaction or vacuum.
            for (Long id : (HashSet<Long>) e.productIds.set)
            {
                long product_id = id;

                otLibrary.getInstance().getDocument(product_id);

                boolean has;

                synchronized (lock)
                {
                    // The existence query runs under the lock, while clearProduct runs after it is
                    // released and takes the lock again itself.
                    boolean open = openDatabase();

                    if (open)
                    {
                        OtString sql = OtString.format("SELECT product_id FROM blocks WHERE product_id = %1$d",
                                id);
                        SqliteRowReader statement = (SqliteRowReader) database.rawQuery(sql.value, null);

                        if (null != statement)
                        {
                            try
                            {
                                has = statement.hasValidRow();
                            }
                            finally
                            {
                                statement.Dispose();
                            }
                        }
                        else
                        {
                            has = false;
                        }
                    }
                    else
                    {
                        has = false;
                    }
                }

                // Clear cached blocks of the changed product
                if (remove && has)
                {
                    clearProduct(product_id);
                }
            }
        }
    }

}
