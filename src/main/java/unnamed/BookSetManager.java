/*
 * Keeps per-set SQLite component databases in step with the library. computeComponentDiff compares
 * two EntryIndex snapshots and produces ItemLink changes. Those snapshots come from loadComponents
 * (the stored component table) and buildComponents (the library's current components).
 * applyComponentChanges feeds each change through runInComponentDb, which optionally attaches a
 * book's database and runs the work inside a savepoint transaction. removeProduct and
 * forceCanonicalOrder are the bulk SQL rewrites behind that work. Library events and migration
 * callbacks never touch a database directly; they queue tasks on taskQueue, and file creation and
 * opening are serialized on lock.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public final class BookSetManager
    extends ComparableObject
    implements EventHandler, LibraryChangeListener
{
    /**
     * Holds the lazily built shared instance that getInstance returns; it is assigned once in the
     * static initializer.
     */
    public static final LazyValue instanceHolder;

    public static BookSetManager getInstance() {
        return (BookSetManager) instanceHolder.get();
    }

    /**
     * Renumbers vc_books and vc_chapters so that their ids follow canonical sort order, then
     * repoints vc_verses at the new chapter ids. Every statement uses ok &= with a
     * non-short-circuiting operator, so each one still runs after an earlier failure. The return
     * value reports whether all of them succeeded.
     */
    public static boolean forceCanonicalOrder(SqliteDatabaseBackup backup) {
        SqliteDatabase db = backup.database;
        Object[] logArgs = new Object[1];

        CalendarDate now = new CalendarDate();
        double t0 = now.toUnixSeconds();

        // tmp_books keeps each book's old id in orig_rowid, so chapters can later be matched to
        // their book's new id.
        String createTmpBooks = String.format(
                "create table %1$s (%2$s integer, %3$s integer, %4$s integer,", (Object[]) new String[]{
                        "tmp_books", "book", "spine_item_id", "spine_item_offset"
                }) + String.format(
                " %1$s integer, %2$s integer, %3$s integer)", (Object[]) new String[]{
                        "block_id", "word_id", "orig_rowid"
                });
        boolean ok = db.Execute(createTmpBooks);

        LazyValue bookSortKey = BookRecord.chapterSortKey;
        // Rows enter tmp_books in canonical book order, so the fresh table's rowids rise with that
        // order. For example, old ids 7, 3 and 5 sorted as 3, 5, 7 get rowids 1, 2 and 3, while
        // orig_rowid keeps 3, 5 and 7.
        String copyBooks = String.format(
                "insert into %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s)", (Object[]) new String[]{
                        "tmp_books", "book", "spine_item_id", "spine_item_offset", "block_id", "word_id", "orig_rowid"
                }) + String.format(
                "                             select %2$s, %3$s, %4$s, %5$s, %6$s, id from %8$s order by %9$s", (Object[]) new String[]{
                        "tmp_books", "book", "spine_item_id", "spine_item_offset", "block_id", "word_id", "orig_rowid",
                        "vc_books", otPubBuilder.ForceCanonicalBookSort()
                });
        ok &= db.Execute(copyBooks);

        String deleteOldBooks = String.format("delete from %1$s", "vc_books");
        // Writes each tmp_books rowid back as the vc_books id, which makes the book ids sequential
        // in canonical order. Deleting vc_books first avoids collisions between the old ids and
        // the new ones.
        String restoreBooks = String.format(
                "insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s)", (Object[]) new String[]{
                        "vc_books", "book", "spine_item_id", "spine_item_offset", "block_id", "word_id"
                }) + String.format(
                "                             select rowid, %2$s, %3$s, %4$s, %5$s, %6$s from %7$s", (Object[]) new String[]{
                        "vc_books", "book", "spine_item_id", "spine_item_offset", "block_id", "word_id", "tmp_books"
                });
        ok &= db.Execute(deleteOldBooks);
        ok &= db.Execute(restoreBooks);

        // tmp_chapters stores the chapter's new book id in vc_book_id and its old chapter id in
        // orig_rowid. The later vc_verses update uses orig_rowid to map each verse to its new
        // chapter id.
        String createTmpChapters = String.format(
                "create table %1$s (%2$s integer, %3$s integer, %4$s integer,", (Object[]) new String[]{
                        "tmp_chapters", "book", "chapter", "spine_item_id"
                }) + String.format(
                "                             %1$s integer, %2$s integer, %3$s integer, %4$s integer, %5$s integer)", (Object[]) new String[]{
                        "spine_item_offset", "block_id", "word_id", "vc_book_id", "orig_rowid"
                });
        ok &= db.Execute(createTmpChapters);
        // Indexes orig_rowid because the verse update runs one lookup on that column for every
        // vc_verses row.
        ok &= db.Execute(String.format("create index idx1 on %1$s (%2$s)", (Object[]) new String[]{
                "tmp_chapters", "orig_rowid"
        }));

        LazyValue chapterSortOrder = VerseChooserChapter.DEFAULT_SORT_ORDER;
        LazyValue spinesFactory = SpineItem.ROOT_FACTORY;
        LazyValue spineDefNames = ComponentTableInfo.factory;
        // The join on tmp_books.orig_rowid = vc_chapters.vc_book_id replaces each chapter's book
        // reference with the new book id, so tmp_books must still exist here. Ordering puts
        // chapters whose spine is named 'main' first. Chapters with any other spine, or with no
        // matching spine row through the left joins, come after them, since NULL = 'main' is not
        // true. Within each group, rows are ordered by new book id and then by the canonical
        // chapter sort.
        String copyChapters = String.format(
                "insert into %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s)" +
                        "                             select %11$s.%2$s, %11$s.%3$s, %11$s.%4$s, %11$s.%5$s, %11$s.%6$s, %11$s.%7$s, %10$s.rowid, %11$s.rowid FROM %11$s" +
                        "                             left join %10$s on %10$s.%9$s = %11$s.%8$s" +
                        "                             left join %12$s on %12$s.id = %11$s.%4$s" +
                        "                             left join %13$s on %13$s.id = %12$s.%14$s" +
                        "                             order by case when %13$s.%15$s = 'main' then 0 else 1 end," +
                        "                             %10$s.rowid, %16$s",
                new String[]{
                        "tmp_chapters", "book", "chapter", "spine_item_id", "spine_item_offset", "block_id",
                        "word_id", "vc_book_id", "orig_rowid", "tmp_books", "vc_chapters", "spine_items",
                        "spines", SpineItem.getDefaultName(), "name",
                        otPubBuilder.ForceCanonicalChapterSort()
                });
        ok &= db.Execute(copyChapters);

        String deleteOldChapters = String.format("delete from %1$s", "vc_chapters");
        // Both column lists name chapter before book, so every value lands in the same column it
        // was copied from.
        String restoreChapters = String.format(
                "insert into %1$s (id, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s)", (Object[]) new String[]{
                        "vc_chapters", "chapter", "book", "spine_item_id", "spine_item_offset",
                        "block_id", "word_id", "vc_book_id"
                }) + String.format(
                "                             select rowid, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s from %9$s",
                new String[]{
                        "vc_chapters", "chapter", "book", "spine_item_id", "spine_item_offset", "block_id",
                        "word_id", "vc_book_id", "tmp_chapters"
                });
        ok &= db.Execute(deleteOldChapters);
        ok &= db.Execute(restoreChapters);

        LazyValue verseRecord = VerseRecord.lazyLoader;
        // For each verse, looks up the tmp_chapters row whose orig_rowid equals the verse's old
        // chapter id and stores that row's rowid, which is now the chapter's id. For example, a
        // verse pointing at old chapter 12 points at 4 if chapter 12 was copied fourth.
        String updateVerseChapterRefs = String.format(
                "update %1$s set %2$s =" +
                        "                             (select rowid from %3$s where %4$s = %1$s.%2$s)", (Object[]) new String[]{
                        "vc_verses", "vc_chapter_id", "tmp_chapters", "orig_rowid"
                });
        ok &= db.Execute(updateVerseChapterRefs);

        // Both temporary tables are dropped only after every statement that reads them has run.
        String dropTmpBooks = String.format("drop table %1$s", "tmp_books");
        ok &= db.Execute(dropTmpBooks);
        String dropTmpChapters = String.format("drop table %1$s", "tmp_chapters");
        ok &= db.Execute(dropTmpChapters);

        now = new CalendarDate();
        double t1 = now.toUnixSeconds();

        // The logged time covers every statement above, including failed ones.
        otLogger.Instance().LogInfo(
                String.format("Force-canonical took %.2f seconds total",
                        new Object[]{t1 - t0}),
                "Book Sets");

        return ok;
    }

    /**
     * Reads the stored components table into an index keyed by the given set id. ItemRowMapper
     * turns each selected row into an entry. An empty table yields an empty index rather than
     * null.
     */
    public static EntryIndex loadComponents(long bookSetId, SqliteDataContext context) {
        EntryIndex index = new EntryIndex(bookSetId);
        LazyValue defaultFactory = DefaultRecord.factory;
        String columns = String.format(
                "%1$s, %2$s, %3$s, %4$s, %5$s",
                "product_id", "component_order", "product_timestamp",
                "default_volume", "volume_name");
        String query = String.format("select %1$s from %2$s", columns, "components");
        SqliteDataContext sqlQuery = context;
        sqlQuery.Query(query, (PairConsumer) new ItemRowMapper(index));
        return index;
    }

    /**
     * Works out the changes that turn oldIndex into newIndex as a list of ItemLinks. A link with
     * no entry and a product id means a removal. A link with an entry and id 0 means an addition,
     * and a link with an entry and its own product id means a replacement. A volume-name change is
     * sent as a link with no entry, id 0, the new name in title and the product id in timestamp.
     * All removals of vanished products come first, followed by changes in newIndex order.
     */
    public static ObjectList2 computeComponentDiff(
            EntryIndex oldIndex, EntryIndex newIndex)
    {
        ObjectList2 result = new ObjectList2(ItemLink.class);
        // The working copy is edited as changes are emitted, so later entries are checked against
        // the state that earlier changes have already produced.
        EntryIndex working = new EntryIndex(oldIndex.ownerId);

        // Copy old entries into working index
        for (ComponentEntry entry : (ArrayList<ComponentEntry>) oldIndex.orderedEntries.items) {
            working.add(entry);
        }

        // Remove entries that disappeared from the new index
        for (ComponentEntry entry : (ArrayList<ComponentEntry>) oldIndex.orderedEntries.items) {
            if (newIndex.getByKey(entry.productId) == null) {
                result.addItem(new ItemLink(null, entry.productId));
                working.remove(entry);
            }
        }

        // For each new entry, reconcile
        for (ComponentEntry newEntry : (ArrayList<ComponentEntry>) newIndex.orderedEntries.items) {
            long newProductId = newEntry.productId;
            int newOrder = newEntry.order;
            ComponentEntry workingByKey = working.getByKey(newProductId);
            // byIndex is keyed by component order, so this finds whichever entry currently
            // occupies the new entry's position.
            ComponentEntry workingByIndex = (ComponentEntry) working.byIndex.getValue(newOrder);

            // An entry that matches on both product id and order, with the same timestamp,
            // default-volume flag and volume name, falls through every branch below and emits
            // nothing.
            if (workingByKey == null && workingByIndex == null) {
                // Brand new entry with no conflict
                result.addItem(new ItemLink(newEntry, 0L));
                working.add(newEntry);
            } else if (workingByKey != null && workingByKey.order == newOrder
                    && workingByKey.timestamp != newEntry.timestamp) {
                // Same product ID and order, but different timestamp
                result.addItem(new ItemLink(newEntry, newProductId));
                working.remove(workingByKey);
                working.add(newEntry);
            } else if (workingByKey != null) {
                // For a moved product, any other entry sitting at the target order is removed
                // first, so that order holds only one entry after the replacement.
                if (workingByKey.order != newOrder) {
                    // Same product ID, different order
                    if (workingByIndex != null) {
                        // Something else occupies this index too
                        result.addItem(new ItemLink(null, workingByIndex.productId));
                        result.addItem(new ItemLink(newEntry, newProductId));
                        working.remove(workingByIndex);
                    } else {
                        result.addItem(new ItemLink(newEntry, newProductId));
                    }
                    working.remove(workingByKey);
                    working.add(newEntry);
                } else if (workingByKey.defaultVolume != newEntry.defaultVolume) {
                    // Only default volume changed
                    result.addItem(new ItemLink(newEntry, newProductId));
                    working.remove(workingByKey);
                    working.add(newEntry);
                } else {
                    // Check volume name (reference equality or content equality)
                    String oldName = workingByKey.volumeName;
                    String newName = newEntry.volumeName;
                    // The reference check skips StringUtils.equals when both names are the same
                    // object, including both null. StringUtils.equals treats two nulls as equal
                    // and a single null as different.
                    if (oldName != newName
                            && !StringUtils.equals((CharSequence) oldName, (CharSequence) newName)) {
                        ItemLink link = new ItemLink(null, 0L);
                        link.title = newName;
                        link.timestamp = newProductId;
                        result.addItem(link);
                        working.remove(workingByKey);
                        working.add(newEntry);
                    }
                }
            } else {
                // workingByKey == null, but workingByIndex != null
                // Same order, different product ID
                if (workingByIndex != null) {
                    result.addItem(new ItemLink(null, workingByIndex.productId));
                    result.addItem(new ItemLink(newEntry, 0L));
                    working.remove(workingByIndex);
                    working.add(newEntry);
                }
            }
        }

        return result;
    }

    /**
     * Builds an index of the library's current components for a set, for comparison against the
     * stored one. Components without document info, book metadata or a source are skipped.
     * Components whose migrated database is not yet .sqlite are also left out of the result, and a
     * migration is requested for each of them.
     */
    public final EntryIndex buildComponents(ProductComponents components) {
        EntryIndex index = new EntryIndex(components.product.GetObjectId());

        for (CollectionComponent comp : (ArrayList<CollectionComponent>) components.components.items) {
            long order = comp.getInt64AtColumnNamed("component_order");
            // The 64-bit order column is narrowed to int to fill the entry's order field.
            int sort = (int) order;
            long productId = comp.getInt64AtColumnNamed("component_product_id");
            Book docInfo = library.getDocumentInfo(productId);
            BookMetadata metadata = docInfo == null ? null : docInfo.getBook();
            SourceBackedSettings src = docInfo == null ? null : docInfo.source;

            if (src == null || metadata == null)
                continue;

            EpubDatabaseMigrator store = (EpubDatabaseMigrator) bookStore;
            FileEntry dbFile = store.getMigratedDatabase(src);
            String dbName = dbFile.GetName();

            // Only databases whose name ends in .sqlite are counted as migrated. Any other name
            // leaves the component out of this index until migration is done.
            boolean isSupported = new OtString(dbName)
                    .endsWithText(".sqlite", false);
            if (!isSupported) {
                otLogger.Instance().LogInfo(
                        String.format("Requesting migration of %d",
                                new Object[]{productId}),
                        "Book Sets");
                store.scheduleMigration(src);
            } else {
                // The build timestamp stored in the entry is what computeComponentDiff compares to
                // detect a rebuilt book.
                long timestamp = metadata.getBuildTimeStamp();
                OtString volColumn = comp.getStringAtColumnNamed("volume_name");
                String volName = volColumn.value;
                boolean defaultVol = comp.isDefaultVolume();
                ComponentEntry entry = new ComponentEntry(
                        productId, sort, timestamp, volName, defaultVol);
                index.add(entry);
            }
        }

        return index;
    }

    /**
     * Deletes every row that belongs to productId from a component database and repairs the
     * references left dangling. Results are joined with &=, so each statement runs even after a
     * failure. The order of steps matters: the subquery deletes read mapping and owner tables that
     * the later per-table loop empties, and the cleanup steps look for rows orphaned by those
     * deletions.
     */
    public static boolean removeProduct(SqliteDatabaseBackup backup, long productId) {
        otLogger.Instance().LogInfo(
                String.format("Removing product %d",
                        new Object[]{productId}),
                "Book Sets");

        CalendarDate now = new CalendarDate();
        double t0 = now.toUnixSeconds();

        LazyValue manifestItems = ManifestItem.FACTORY;
        LazyValue spineItemsFactory = SpineItem.ROOT_FACTORY;
        SqlRowFactory blocksFactory = SpineBlock.BLOCK_QUERY;
        LazyValue anchorsCache = AnchorRecord.anchorCache;
        LazyValue anchorRefs = AnchorRefs.FACTORY;
        LazyValue dictLocations = DictionaryContent.DATA_MODEL;
        LazyValue dictWordsFactory = DictionaryWord.holder;
        LazyValue guideItemsKey = DefaultKeyedEntity.cacheKey;
        LazyValue lexemeRecords = LexemeRecord.factory;
        LazyValue lexemeVerseInfo = BaseRecord.DEFAULT_PARSER;
        LazyValue parsingsCache = ParsingRecord.cache;
        LazyValue tocEntries = TableOfContentsRow.cache;
        LazyValue vcVersesFactory = VerseRecord.lazyLoader;
        LazyValue rcContentRecords = RelatedContentRecord.CONTENT_QUERY;
        LazyValue rcContentBookRefs = BookReferenceContent.defaultCache;
        LazyValue rcContentMedia = ContentMediaItem.MEDIA_FACTORY;
        LazyValue rcVerseRangeMapping = AbstractRecord2.FACTORY;
        LazyValue rcXrefGroups = CrossReferenceGroup.REFERENCES_FACTORY;
        LazyValue rcVlinkRefs = DefaultIndexedEntity.indexKey;
        LazyValue pages = AbstractTableRecord.DEFAULT_ROW;
        LazyValue creatorData = ProtectedBase.holder;
        LazyValue creatorBooks = ContentsBase.contentsSchema;

        String[] standardTables = new String[]{
                "manifest_items", "spine_items", "blocks", "anchors", "anchor_refs",
                "dict_locations", "dict_words", "guide_items", "lexemes", "lexeme_verse_info",
                "parsings", "table_of_contents", "vc_verses", "rc_content", "rc_content_book_refs",
                "rc_content_media", "rc_verse_range_mapping", "rc_xref_groups", "rc_vlink_refs",
                "pages", "creator_data", "component_books"
        };
        // Each of these tables is cleared by a plain component_product_id match in the loop
        // further down.
        ObjectList2 tables = new ObjectList2(String.class, standardTables);
        ObjectList2 sortSpecs = new ObjectList2(SortSpec.class);

        TableRegistry dataModel = ContentDatabase.DataModel();
        // The dict_words and dict_locations pair is queued here and handled in the sort-spec loop,
        // which runs before the standard table loop.
        SortSpec dwSortSpec = dataModel.findOrBuildPair("dict_words", "dict_locations");
        sortSpecs.addItem(dwSortSpec);

        LazyValue defaultRecord = DefaultRecord.factory;
        String deleteComponents = String.format(
                "delete from %1$s where %2$s = %3$d",
                "components", "product_id", productId);
        boolean ok = backup.database.Execute(deleteComponents);

        TableRegistry dataModel2 = ContentDatabase.DataModel();
        LazyValue verseRangesFactory = VerseRangeReference.tableHolder;
        SortSpec vrSortSpec = dataModel2.findOrBuildPair("rc_content", "rc_verse_ranges");
        // Deletes rows of the pair's table that are linked either to the product's rows in the
        // primary key table or to its rows in rc_verse_range_mapping. This has to run while
        // rc_verse_range_mapping still holds the product's rows.
        String deleteRcContent = String.format(
                "delete from %1$s where %2$s in (select id from %3$s where %4$s = %5$d)" +
                        "                             or %6$s in (select id from %7$s where %4$s = %5$d)",
                new Object[]{
                        vrSortSpec.name, vrSortSpec.primarySortColumn, vrSortSpec.primaryKey,
                        "component_product_id", productId,
                        vrSortSpec.secondarySortColumn, "rc_verse_range_mapping"
                });
        ok &= backup.database.Execute(deleteRcContent);

        TableRegistry dataModel3 = ContentDatabase.DataModel();
        SortSpec xgSortSpec = dataModel3.findOrBuildPair("rc_xref_groups", "rc_verse_ranges");
        // Same pattern as above with primary and secondary swapped: the secondary link is matched
        // against its key table and the primary link against rc_verse_range_mapping.
        String deleteRcXrefGroups = String.format(
                "delete from %1$s where %2$s in (select id from %3$s where %4$s = %5$d)" +
                        "                             or %6$s in (select id from %7$s where %4$s = %5$d)",
                new Object[]{
                        xgSortSpec.name, xgSortSpec.secondarySortColumn, xgSortSpec.secondaryKey,
                        "component_product_id", productId,
                        xgSortSpec.primarySortColumn, "rc_verse_range_mapping"
                });
        ok &= backup.database.Execute(deleteRcXrefGroups);

        TableRegistry dataModel4 = ContentDatabase.DataModel();
        LazyValue entityRefs = EntityRefRecord.entityRefFactory;
        SortSpec erSortSpec = dataModel4.findOrBuildPair("rc_content", "rc_entity_refs");
        // The entity-ref pairs linked to the product's rc_content rows are removed here, while
        // rc_content still holds those rows.
        String deleteEntityRefs = String.format(
                "delete from %1$s where %2$s in (select id from %3$s where %4$s = %5$d)",
                new Object[]{
                        erSortSpec.name, erSortSpec.primarySortColumn, "rc_content",
                        "component_product_id", productId
                });
        ok &= backup.database.Execute(deleteEntityRefs);

        // Any rc_entity_refs row no longer named by the pair table is deleted, which also catches
        // refs left behind by earlier removals.
        String cleanupEntityRefs = String.format(
                "delete from %1$s where id not in (select %2$s from %3$s)",
                new Object[]{
                        "rc_entity_refs", erSortSpec.secondarySortColumn, erSortSpec.name
                });
        ok &= backup.database.Execute(cleanupEntityRefs);

        // Matches rc_verse_ranges rows by rowid against the product's rc_verse_range_mapping rows,
        // so it relies on both tables sharing rowids. It must run before the loop below clears
        // rc_verse_range_mapping.
        String deleteVlRangeRefs = String.format(
                "delete from %1$s where rowid in (select rowid from %2$s where %3$s = %4$d)",
                new Object[]{
                        "rc_verse_ranges", "rc_verse_range_mapping",
                        "component_product_id", productId
                });
        ok &= backup.database.Execute(deleteVlRangeRefs);

        // Each spec removes rows that point into either of its two key tables for this product. It
        // runs before the standard loop deletes those key tables' rows, because the subqueries
        // need them.
        for (SortSpec spec : (ArrayList<SortSpec>) sortSpecs.items) {
            String deleteSpecTable = String.format(
                    "delete from %1$s where %2$s in (select id from %3$s WHERE %4$s = %5$d)" +
                            "                                 or %6$s in (select id from %7$s WHERE %4$s = %5$d)",
                    new Object[]{
                            spec.name, spec.primarySortColumn, spec.primaryKey,
                            "component_product_id", productId,
                            spec.secondarySortColumn, spec.secondaryKey
                    });
            ok &= backup.database.Execute(deleteSpecTable);
        }

        for (String table : (ArrayList<String>) tables.items) {
            String deleteTable = String.format(
                    "delete from %1$s where %2$s = %3$d",
                    new Object[]{table, "component_product_id", productId});
            ok &= backup.database.Execute(deleteTable);
        }

        LazyValue vcChapters = VerseChooserChapter.DEFAULT_SORT_ORDER;
        LazyValue vcBooks = VerseRecord.lazyLoader;
        // Once the product's vc_verses rows are gone, chapters with no verses are deleted. Books
        // are cleaned only after this, because book cleanup looks at the chapters that remain.
        String cleanupChapters = String.format(
                "delete from %1$s where id not in (select vc_chapter_id from %2$s)",
                new Object[]{"vc_chapters", "vc_verses"});
        ok &= backup.database.Execute(cleanupChapters);

        LazyValue chapterSortKey = BookRecord.chapterSortKey;
        String cleanupBooks = String.format(
                "delete from %1$s where id not in (select vc_book_id from %2$s)",
                new Object[]{"vc_books", "vc_chapters"});
        ok &= backup.database.Execute(cleanupBooks);

        LazyValue spineDefs = ComponentTableInfo.factory;
        // Spines no longer referenced by any spine item are removed.
        String cleanupSpineRefs = String.format(
                "delete from %1$s where id not in (select %2$s from %3$s)",
                new Object[]{
                        "spines", SpineItem.getDefaultName(), "spine_items"
                });
        ok &= backup.database.Execute(cleanupSpineRefs);

        // A chapter whose spine_item_id points at a deleted spine item is repointed to the
        // smallest spine_item_id among its remaining verses. For example, a chapter on deleted
        // item 40 whose verses use items 52 and 55 gets 52.
        String updateChapterSpineRef = String.format(
                "update %1$s set %2$s = (select min(%3$s) from %4$s where %5$s = %1$s.id)" +
                        "                             where %2$s not in (select id from %6$s)",
                new Object[]{
                        "vc_chapters", "spine_item_id", "spine_item_id",
                        "vc_verses", "vc_chapter_id", "spine_items"
                });
        ok &= backup.database.Execute(updateChapterSpineRef);

        // Runs after the chapter update, so each book takes the smallest spine item of its already
        // repaired chapters.
        String updateBookSpineRef = String.format(
                "update %1$s set %2$s = (select min(%3$s) from %4$s where %5$s = %1$s.id)" +
                        "                             where %2$s not in (select id from %6$s)",
                new Object[]{
                        "vc_books", "spine_item_id", "spine_item_id",
                        "vc_chapters", "vc_book_id", "spine_items"
                });
        ok &= backup.database.Execute(updateBookSpineRef);

        CalendarDate end = new CalendarDate();
        double t1 = end.toUnixSeconds();

        otLogger.Instance().LogInfo(
                String.format("Removing product ID %d took %.2f seconds",
                        new Object[]{productId, t1 - t0}),
                "Book Sets");
        return ok;
    }

    /**
     * Returns an opened context for the set's database, or null when no file exists and create is
     * false, or when creation failed. The nested call takes the same monitor again, which Java
     * allows because monitors are reentrant.
     */
    public final SqliteDataContext openComponentDatabase(ProductComponents components, boolean create) {
        synchronized (lock) {
            FileEntry2 dbFile = getComponentDatabaseFile(components, create);
            if (dbFile != null) {
                SqliteDataContext context = new SqliteDataContext(dbFile);
                context.Open(2);
                return context;
            }
        }
        return null;
    }

    /**
     * Finds the set's database file named from the product id, creating and seeding it when it is
     * missing and create is true. All of this happens under lock, so two callers cannot build the
     * same file at once. A null result means the file is absent or could not be built.
     */
    public final FileEntry2 getComponentDatabaseFile(ProductComponents components, boolean create) {
        DatabaseStore dbFile;
        synchronized (lock) {
            String fileName = String.format("%1$d.otpub.sqlite",
                    Long.valueOf(components.product.GetObjectId()));
            dbFile = fileManager.getFile(fileName);
            if (dbFile == null && create) {
                // The new database is built under a temporary name, so a partly built file never
                // appears under the final name that later lookups use.
                String tmpName = String.format("tmp_%d.sqlite",
                        Long.valueOf(components.product.GetObjectId()));
                FileEntry2 tmpFile = fileManager.openFile(2, tmpName);
                SqliteDatabase db = new SqliteDatabase();
                db.open(2, tmpFile.getPath());
                try {
                    TableRegistry dataModel = (TableRegistry) BookComponentStore.dataModelSlot.get();
                    SqliteDatabaseBackup backup = new SqliteDatabaseBackup(db);
                    boolean ok;
                    try {
                        ok = SqliteDataContext.InitDataModel(backup, dataModel);
                        // Only acquires and releases the connection's monitor
                        synchronized (db.transactionLock) {
                        }
                    } finally {
                        backup.Dispose();
                    }
                    if (ok) {
                        LazyValue metadataTable = MetadataRecord.CREATOR;
                        // The product id is formatted straight into the SQL as a number. Title and
                        // abbreviated title go through parameters because they are arbitrary text.
                        ok &= db.Execute(String.format(
                                "INSERT INTO %1$s (%2$s, %3$s) VALUES ('product_id', %4$d)",
                                "metadata", "key", "value", Long.valueOf(components.product.GetObjectId())));
                        if (components.product.GetTitle() != null) {
                            String insertTitle = String.format(
                                    "INSERT INTO %1$s (%2$s, %3$s) VALUES ('title', ?)",
                                    "metadata", "key", "value");
                            Object[] args = {components.product.GetTitle()};
                            ok &= db.executeParameterized(insertTitle, new EmptyObjectList(Object.class, args));
                        }
                        if (components.product.getAbbreviatedTitle() != null) {
                            String insertAbbr = String.format(
                                    "INSERT INTO %1$s (%2$s, %3$s) VALUES ('abbr_title', ?)",
                                    "metadata", "key", "value");
                            Object[] args = {components.product.getAbbreviatedTitle()};
                            ok &= db.executeParameterized(insertAbbr, new EmptyObjectList(Object.class, args));
                        }
                    }
                    // The connection is closed before the file is deleted or moved to the final
                    // name.
                    db.Close();
                    if (!ok) {
                        tmpFile.file.delete();
                        dbFile = null;
                    } else {
                        // After the temporary file is placed under the final name, the entry is
                        // looked up again by that name, so the caller gets the entry the file
                        // manager returns for it.
                        tmpFile.attachWithFlag(tmpFile.getParentFolder(), fileName, true);
                        dbFile = fileManager.getFile(fileName);
                    }
                } finally {
                    db.Dispose();
                }
            } else if (dbFile != null) {
                // An existing file is opened and the components table is queried before the file
                // is returned; the count itself is not read.
                SqliteDatabase db = new SqliteDatabase();
                db.open(2, dbFile.getPath());
                try {
                    LazyValue componentsTable = DefaultRecord.factory;
                    db.Execute(String.format("select count(*) from %1$s", "components"));
                } finally {
                    db.Dispose();
                }
            }
        }
        return (FileEntry2) dbFile;
    }

    /**
     * Runs procedure against the context's database inside a transaction. When bookId is positive,
     * it first attaches that book's migrated .sqlite database as comp_db. It returns false without
     * running procedure if the book has no source or its database is not yet .sqlite. A bookId of
     * 0 or less runs procedure without any attachment.
     */
    public final boolean runInComponentDb(
            long bookId, SqliteDataContext context, UnaryFunction procedure)
    {
        String attachName = String.format("%1$s", "comp_db");
        String detachName = String.format("DETACH DATABASE %1$s", attachName);
        SqliteDatabaseBackup backup = context.GetDatabaseHandle();
        try {
            boolean attached = false;

            if (bookId > 0L) {
                Book docInfo = library.getDocumentInfo(bookId);
                SourceBackedSettings source = docInfo == null ? null : docInfo.source;
                if (source == null)
                    return false;

                EpubDatabaseMigrator store = (EpubDatabaseMigrator) bookStore;
                FileEntry dbFile = store.getMigratedDatabase(source);
                String dbName = dbFile.GetName();

                boolean isSupported = new OtString(dbName)
                        .endsWithText(".sqlite", false);
                if (!isSupported)
                    return false;

                String attachSql = String.format(
                        "ATTACH DATABASE '%1$s' AS '%2$s'",
                        new Object[]{dbFile.getPath(), attachName});
                attached = backup.database.Execute(attachSql);
            }

            boolean ok = true;
            SqliteDatabase db = backup.database;
            SavepointTransaction tx = db.BeginTransaction();
            try {
                // A false result from procedure undoes its writes with ROLLBACK TO save, so the
                // savepoint opened by BeginTransaction is expected to be named save.
                Boolean result = (Boolean) procedure.invoke_4(backup);
                ok &= result;
                if (ok) {
                    tx.commit();
                } else {
                    SqliteDatabase txDb = tx.connection;
                    ok &= txDb.Execute("ROLLBACK TO save");
                }
            } finally {
                tx.Dispose();
            }

            // Detaching happens only after the transaction has been committed or rolled back and
            // disposed.
            if (attached) {
                backup.Execute(detachName);
            }
            return ok;
        } finally {
            // The handle is released on every path, including the early false returns above.
            backup.Dispose();
        }
    }

    /**
     * Applies a list of ItemLinks, such as computeComponentDiff output, one at a time, each in its
     * own transaction through runInComponentDb. Processing stops at the first failure, so later
     * changes are not attempted. Links without an entry pass 0, so no book database is attached
     * for them.
     */
    public final void applyComponentChanges(
            IndexedSequence changes, long componentBookId,
            SqliteDataContext context, boolean updateChapters)
    {
        boolean ok = true;
        Iterator iter = changes.iterator();
        while (iter.hasNext()) {
            ItemLink link = (ItemLink) iter.next();
            ComponentEntry entry = link.owner;
            long oldId = entry == null ? 0L : entry.productId;

            BookSetProductUpdater updater = new BookSetProductUpdater(
                    this, link, componentBookId, oldId, entry, updateChapters);
            ok &= runInComponentDb(oldId, context, updater);

            if (ok) {
                // Listeners get the set id in startPosition, the entry's product id (0 when the
                // link has no entry) in endPosition, and the link id in currentPosition.
                TimeRange notification = new TimeRange();
                notification.startPosition = componentBookId;
                notification.endPosition = oldId;
                notification.currentPosition = link.id;
                otNotificationCenter center = otNotificationCenter.Instance();
                center.PostNotification(this, "book_set_component_changed", notification);

                // Only a removal link has a positive id and no entry. After a removal, the stored
                // components are reloaded, and a set left with none is reported to the library as
                // a change of kind 11.
                if (link.id > 0L && oldId == 0L) {
                    EntryIndex collection = loadComponents(componentBookId, context);
                    if (collection.orderedEntries.items.size() == 0) {
                        otLogger.Instance().LogDebug(
                                String.format(
                                        "Book set manager raising offload notification for now-empty book set %d",
                                        new Object[]{componentBookId}));
                        otLibrary.getInstance().notifyLibraryChanged(
                                11, true,
                                new ObjectSet(new Long[]{componentBookId}));
                    }
                }
            }

            if (!ok)
                break;
        }
    }

    /**
     * Called with a book's package; queues a BookSetMigrationComplete task for each library set
     * whose componentCount is 1 and that contains this book. It returns without queuing anything
     * when the package or its metadata is missing. The task gets the book's build time and
     * component order so the set can be updated off the calling thread.
     */
    @Override
    public final void handle(FileEntry2 file, SourceBackedSettings source) {
        Publication pkg = EpubParser.getPackageOrNull(source);
        BookMetadata metadata = pkg == null ? null : pkg.owner;
        if (metadata == null)
            return;

        long bookId = metadata.GetProductId();
        long buildTime = metadata.getBuildTimeStamp();
        TypedMap collections = library.getCollections();

        for (Object keyObj : collections.keys()) {
            long setId = ((Long) keyObj).longValue();
            ProductComponents components = (ProductComponents) collections.getValue(keyObj);
            if (components.componentCount != 1)
                continue;

            CollectionComponent comp = components.getComponent(bookId);
            if (comp == null)
                continue;

            long order = comp.getInt64AtColumnNamed("component_order");
            int sort = (int) order;

            ActionTask task = new ActionTask(new BookSetMigrationComplete(
                    this, bookId, components, setId, buildTime, sort, comp));
            taskQueue.submit(task);
        }
    }

    /**
     * Turns library change events into queued tasks and does no database work on the calling
     * thread. For kind 32 it looks up sets that contain the changed products. For kinds 31 and 28
     * the changed ids are themselves looked up as set keys.
     */
    @Override
    public final void OnLibraryChange(LibraryChangedEventArgs args) {
        int kind = args.changeType;

        if (kind == 32) {
            otLibrary library = this.library;
            ThrottledTaskRunner queue = this.taskQueue;
            TypedMap collections = library.getCollections();

            for (Object keyObj : collections.keys()) {
                long setId = ((Long) keyObj).longValue();
                ProductComponents components = (ProductComponents) collections.getValue(keyObj);
                if (components.componentCount != 1)
                    continue;

                // Builds one removal link for each changed product in this set. Sets that contain
                // none of the changed products get no task.
                ObjectList2 changes = new ObjectList2(ItemLink.class);
                ObjectSet ids = args.productIds;
                for (Object keyIdObj : ids.set) {
                    long bookId = ((Long) keyIdObj).longValue();
                    if (!components.containsComponent(bookId))
                        continue;
                    changes.addItem(new ItemLink(null, bookId));
                }

                if (changes.items.size() == 0)
                    continue;

                ActionTask task = new ActionTask(new SubscriptionCallback(
                        this, components, setId, changes));
                queue.submit(task);
            }

        } else if (kind == 31
                || kind == 28) {
            otLibrary library = this.library;
            ThrottledTaskRunner queue = this.taskQueue;
            TypedMap collections = library.getCollections();

            ObjectSet ids = args.productIds;
            for (Object keyObj : ids.set) {
                long bookId = ((Long) keyObj).longValue();
                // Here the product id is used as the collection key, so only ids that are
                // themselves sets are handled.
                ProductComponents components = (ProductComponents) collections.getValue(keyObj);
                if (components == null)
                    continue;
                if (components.componentCount != 1)
                    continue;

                ActionTask task = new ActionTask(new EventDispatchTask(
                        this, components, bookId));
                queue.submit(task);
            }
        }
    }

    static {
        // The instance is built only when getInstance first asks for it.
        instanceHolder = new LazyValue(new SchemaFactory(28));
    }

    /**
     * Used as an EpubDatabaseMigrator to find each book's migrated database and to schedule
     * migration.
     */
    public DatabaseMigrator bookStore;
    public FileDirectory fileManager;
    /**
     * All work triggered by events goes through this queue instead of running on the caller's
     * thread.
     */
    public ThrottledTaskRunner taskQueue;
    public otLibrary library;
    /**
     * Monitor that serializes creating and opening component database files.
     */
    public Object lock;
}
