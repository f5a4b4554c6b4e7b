/*
 * Stores one user annotation (a note or highlight) as a database row and manages its links to tags
 * and its location rows. Writing starts at addLocationRange, which splits a selection that spans
 * several blocks into one addLocations call per block. addLocations hashes each range into a key,
 * finds or creates the matching AnnotationLocation row, fills it, saves and associates it, and
 * then either queues a PhraseRangeSetter task or calls updateLocationSummary. queryLocations is
 * the read side shared by getPrimaryLocation, containsRange, ToJsonValue, updateLocationSummary
 * and getVerseLocation. The table schema and the tag-mapping column names sit in static caches
 * shared by all instances. TableModel and loadHighlighterSchema build theirs under lock;
 * colorColumn and styleColumn fill theirs lazily on first success.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.attributedStrings.otAttributedString;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;

import java.util.ArrayList;

/**
 * Each instance wraps the row whose id is passed to the constructor, reading and writing it
 * through the inherited column accessors. setTitle, setContentValue and touchModifiedDate only
 * change columns and leave Save to the caller, while setStyle and updateLocationSummary save and
 * post "annotation_changed" themselves.
 */
public final class Annotation extends ManagedDataObject implements JsonConvertible
{
    /**
     * Localized display names, each resolved once from the string resources when the class is
     * initialised.
     */
    public static final String colorYellow = StringResources.localizer.getStringResource("highlighter_color_yellow");
    public static final String colorPink = StringResources.localizer.getStringResource("highlighter_color_pink");
    public static final String colorPurple = StringResources.localizer.getStringResource("highlighter_color_purple");
    public static final String colorGreen = StringResources.localizer.getStringResource("highlighter_color_green");
    public static final String colorBlue = StringResources.localizer.getStringResource("highlighter_color_blue");
    /**
     * Mapping table between annotations and tags. loadHighlighterSchema sets it together with
     * highlighterIdColumn and annotationIdColumn, and every method that builds tag queries calls
     * loadHighlighterSchema first so these are filled.
     */
    public static OtString highlighterTableName = null;
    public static OtString highlighterIdColumn = null;
    public static OtString annotationIdColumn = null;
    /**
     * Filled by colorColumn once a matching relation is found; while it stays null, every call
     * repeats the relation scan.
     */
    public static OtString colorColumnCache = null;
    /**
     * Filled by styleColumn the same way, so a schema without a matching relation is rescanned on
     * every call.
     */
    public static OtString styleColumnCache = null;
    /**
     * Owning manager, which may be null; linkHighlight, removeTag, getColor and getStyle test for
     * that before using it.
     */
    public final AnnotationManager dataModel;
    /**
     * When set through SetProductId, GetProductId returns this value, and queryLocations copies it
     * onto the volume of every location it loads.
     */
    public LongValue productOverride;
    /**
     * Database of the manager's context, captured once at construction and null without a manager;
     * updateLocationSummary writes nothing while it is null.
     */
    public final DatabaseAccessor dataContext;
    /**
     * Schema for the annotations table, built on the first TableModel call and reused afterwards.
     */
    public static TableBuilder tableModelCache = null;
    public Highlighter highlighter;
    /**
     * Guards the lazy setup in loadHighlighterSchema and TableModel so concurrent first calls
     * build the caches only once.
     */
    public static final Object lock = new Object();

    /**
     * Calling TableName() here builds the shared schema if it does not exist yet; a null manager
     * gives the base object a null context and leaves dataContext null.
     */
    public Annotation(long dbID, AnnotationManager manager)
    {
        super(dbID, TableName(), manager != null ? manager.GetManagedDataContext() : null);
        this.dataModel = manager;
        this.productOverride = null;
        this.dataContext = manager != null ? manager.GetManagedDataContext().database : null;
    }

    /**
     * Scans the relations of the annotations table for one whose related table is UserTagsTable.
     * The parent of that relation supplies the join table and the tag id column, and the matching
     * relation supplies the annotation id column. When the data model is missing, the method
     * returns without caching anything, so the next call retries; when no relation matches, the
     * fields stay null and later calls scan again.
     */
    public static void loadHighlighterSchema()
    {
        synchronized (Annotation.lock)
        {
            if (Annotation.highlighterTableName == null)
            {
                TableRegistry dataModel = AnnotationManager.DataModel();
                if (dataModel == null)
                {
                    return;
                }

                TableBuilder table = dataModel.getTable(Annotation.TableName().value);
                ObjectList relations = table.collectRelations();
                for (int i = 0; i < relations.items.size(); ++i)
                {
                    TableRelation relation = (TableRelation)relations.getItem(i);
                    // Table names are compared case-insensitively; relations with no related table
                    // cannot be the tag link and are skipped.
                    if (relation.relatedTable == null ||
                        !UserTagsTable.TableName().equalsIgnoreCase(relation.relatedTable.GetTableName()))
                    {
                        continue;
                    }

                    TableRelation parent = relation.parent;
                    // All three fields are set together before the break, so a non-null table name
                    // means both column names were filled in the same pass.
                    Annotation.highlighterTableName = parent.resolveJoinTable();
                    Annotation.highlighterIdColumn = parent.getPrimaryKeyColumn();
                    Annotation.annotationIdColumn = relation.getPrimaryKeyColumn();
                    break;
                }
            }
        }
    }

    /**
     * Returns the key column of the parent of the first relation pointing at the
     * AnnotationCategory table, and caches it. It returns null when the data model is unavailable
     * or no such relation has a parent, and getColor then reads its id with that null column name.
     */
    public static OtString colorColumn()
    {
        if (Annotation.colorColumnCache == null)
        {
            TableRegistry dataModel = AnnotationManager.DataModel();
            if (dataModel != null)
            {
                TableBuilder table = dataModel.getTable(Annotation.TableName().value);
                ObjectList relations = table.collectRelations();
                for (int i = 0; i < relations.items.size(); ++i)
                {
                    TableRelation relation = (TableRelation)relations.getItem(i);
                    if (relation.relatedTable == null ||
                        !relation.relatedTable.GetTableName().equalsIgnoreCase(
                            AnnotationCategory.TableName()))
                    {
                        continue;
                    }

                    // A matching relation without a parent does not end the search; the loop moves
                    // on to later relations.
                    relation = relation.parent;
                    if (relation != null)
                    {
                        Annotation.colorColumnCache = relation.getPrimaryKeyColumn();
                        break;
                    }
                }
            }
        }

        return Annotation.colorColumnCache;
    }

    /**
     * Same lookup as colorColumn but for the relation pointing at the Highlighter table. getStyle,
     * setStyle and ToJsonValue use the result to read and write the highlighter id on this row.
     */
    public static OtString styleColumn()
    {
        if (Annotation.styleColumnCache == null)
        {
            TableRegistry dataModel = AnnotationManager.DataModel();
            if (dataModel != null)
            {
                TableBuilder table = dataModel.getTable(Annotation.TableName().value);
                ObjectList relations = table.collectRelations();
                for (int i = 0; i < relations.items.size(); ++i)
                {
                    TableRelation relation = (TableRelation)relations.getItem(i);
                    if (relation.relatedTable == null ||
                        !relation.relatedTable.GetTableName().equalsIgnoreCase(
                            Highlighter.TableName()))
                    {
                        continue;
                    }

                    relation = relation.parent;
                    if (relation != null)
                    {
                        Annotation.styleColumnCache = relation.getPrimaryKeyColumn();
                        break;
                    }
                }
            }
        }

        return Annotation.styleColumnCache;
    }

    /**
     * Defines the columns of the annotations table: title, an active flag defaulting to true,
     * content defaulting to empty, the begin/end book, chapter, verse, record and offset columns,
     * phrase and span summaries, dates and bookkeeping columns. The whole build runs inside the
     * lock, so a second thread waits and then returns the same instance.
     */
    public static TableBuilder TableModel()
    {
        synchronized (Annotation.lock)
        {
            if (Annotation.tableModelCache == null)
            {
                Annotation.tableModelCache = new TableBuilder("annotations", true);
                Annotation.tableModelCache.addColumn(1, 0, "title");
                Annotation.tableModelCache.addBoolColumn(0, "active", true);

                Annotation.tableModelCache.addTextColumn(1, "content", "");

                Annotation.tableModelCache.addColumn(1, 0, "icon");
                Annotation.tableModelCache.addColumn(2, 0, "docid");
                Annotation.tableModelCache.addColumn(2, 0, "docid_version");
                Annotation.tableModelCache.addColumn(2, 0, "document_type");
                Annotation.tableModelCache.addColumn(2, 0, "book_begin");
                Annotation.tableModelCache.addColumn(2, 0, "chapter_begin");
                Annotation.tableModelCache.addColumn(2, 0, "verse_begin");
                Annotation.tableModelCache.addColumn(2, 0, "record_begin");
                Annotation.tableModelCache.addColumn(2, 0, "offset_begin");
                Annotation.tableModelCache.addColumn(2, 0, "book_end");
                Annotation.tableModelCache.addColumn(2, 0, "chapter_end");
                Annotation.tableModelCache.addColumn(2, 0, "verse_end");
                Annotation.tableModelCache.addColumn(2, 0, "record_end");
                Annotation.tableModelCache.addColumn(2, 0, "offset_end");
                Annotation.tableModelCache.addColumn(1, 0, "start_phrase");
                Annotation.tableModelCache.addColumn(1, 0, "end_phrase");
                Annotation.tableModelCache.addColumn(2, 0, "invalid_recovery");
                Annotation.tableModelCache.addColumn(2, 0, "total_word_span");
                Annotation.tableModelCache.addColumn(2, 0, "versification");

                Annotation.tableModelCache.addColumn(2, 2, "created_date");
                Annotation.tableModelCache.addColumn(2, 2, "modified_date");

                // Long columns with explicit defaults: deleted_date starts at 0, user_sort_index
                // at 99999 and annotation_type_id at 1.
                Annotation.tableModelCache.addLongColumn(2, 0, 0L, "deleted_date");
                Annotation.tableModelCache.addLongColumn(2, 0, 99999L, "user_sort_index");
                Annotation.tableModelCache.addLongColumn(2, 0, 1L, "annotation_type_id");
                Annotation.tableModelCache.addColumn(1, 0, "imported_information");

                Annotation.tableModelCache.runInLevel(2, new MultiplexAdapter(28));
            }

            return Annotation.tableModelCache;
        }
    }

    /** The notification posted when an annotation changes. */
    public static OtString GetChangeNotificationName()
    {
        // A new OtString is built on each call; its text matches the literal that linkHighlight,
        // removeTag, setStyle and updateLocationSummary pass when posting.
        return new OtString("annotation_changed");
    }

    /**
     * Goes through TableModel, so the first call anywhere builds and caches the schema.
     */
    public static OtString TableName()
    {
        return TableModel().GetTableName();
    }

    /**
     * Links a tag to this annotation. If the mapping table named by
     * GetMappingTableStringsForTables already has a row for the pair, the method returns without
     * posting. Next it looks for a row with both ids in the highlighter mapping table. If one
     * exists and passes validateSyncableItem, its syncable item is deleted and that result becomes
     * success. A new mapping row is created only when that path does not succeed. A notification
     * is posted only when one of the two paths succeeded.
     */
    public final void linkHighlight(UserTagsTable tag)
    {
        loadHighlighterSchema();
        if (tag == null || this.dataModel == null)
        {
            return;
        }

        // In the mapping strings, secondarySortColumn is matched against the tag id and
        // primarySortColumn against this annotation's id; both ids go into the SQL text through
        // %d.
        SortSpec spec = this.dataModel.GetMappingTableStringsForTables(Annotation.TableName(), UserTagsTable.TableName());

        SelectQuery fQuery = new SelectQuery(spec.name);
        fQuery.setCustomSql(OtString.format("SELECT * FROM %1$s WHERE %2$s = %3$d AND %4$s = %5$d", spec.name, spec.secondarySortColumn,
                                   tag.GetObjectId(), spec.primarySortColumn,
                                   GetObjectId()), null);

        ManagedDataContext context = this.dataModel.GetManagedDataContext();
        ObjectList items = context.queryIuids(fQuery, false);
        // Any existing row means the pair is already linked, so nothing is written and no
        // notification goes out.
        if (items.items.size() > 0)
        {
            return;
        }

        // Fetched again before the writes; a null context ends the call before any insert.
        context = this.dataModel.GetManagedDataContext();
        if (context == null)
        {
            return;
        }

        SelectQuery query = new SelectQuery();
        boolean success = false;

        // Placeholders are bound in order, tag id and then annotation id, matching the order in
        // which the two columns appear in the condition.
        MutableText conditions = new MutableText(256);
        conditions.appendOTString(Annotation.highlighterIdColumn);
        conditions.appendString(" == ? AND ");
        conditions.appendOTString(Annotation.annotationIdColumn);
        conditions.appendString(" == ? ");
        ItemList args = new ItemList();
        args.addId(tag.GetObjectId());
        args.addId(this.GetObjectId());
        WhereClause whereClause = new WhereClause(conditions, args);
        query.setTableName(Annotation.highlighterTableName);
        query.whereClause = whereClause;

        ManagedDataContext dataContext = this.dataModel.GetManagedDataContext();
        if (dataContext != null)
        {
            ObjectList rowIDs = dataContext.queryIuids(query, true);
            if (rowIDs.items.size() > 0)
            {
                // Only the first returned row id is examined, even when several rows match the
                // pair.
                LongValue idValue = ComparableObject.asType(rowIDs.getItem(0L), LongValue.class);
                if (idValue != null)
                {
                    ManagedDataObject row = dataContext.findObject(idValue.value, Annotation.highlighterTableName, true, this.dataModel);
                    if (row != null)
                    {
                        DatabaseAccessor database = dataContext.database;
                        if (database != null)
                        {
                            String tableName = row.GetTableName().value;
                            long rowId = row.GetObjectId();
                            if (database.validateSyncableItem(-1L, rowId, tableName))
                            {
                                success = database.deleteItem(database.findSyncableItemId(rowId, tableName), 0L, true);
                            }
                        }
                    }
                }
            }
        }

        if (!success)
        {
            // A non-positive id from createObject means no row was created, and success stays
            // false.
            long tagID = context.createObject(Annotation.highlighterTableName, null);
            if (tagID > 0)
            {
                ManagedDataObject tagRecord = new ManagedDataObject(tagID, Annotation.highlighterTableName,
                                                        this.dataModel.GetManagedDataContext());
                tagRecord.putInt64AtColumnNamed(Annotation.highlighterIdColumn, tag.GetObjectId());
                tagRecord.putInt64AtColumnNamed(Annotation.annotationIdColumn, this.GetObjectId());

                // Both foreign keys are written before Save, so the saved row never holds only one
                // side of the link.
                success = tagRecord.Save();
            }
        }

        if (success)
        {
            long annotationId = this.GetObjectId();
            tag.GetObjectId();
            // The payload is a CollectionLoader keyed by this annotation's id and loaded before
            // posting, so listeners receive it already populated.
            CollectionLoader item = new CollectionLoader();
            item.rowId = annotationId;
            item.loadItems();

            otNotificationCenter.Instance().PostNotification(this, "annotation_changed", item);
        }
    }

    /**
     * Returns true when a location row was saved and associated. It also returns true early,
     * storing nothing, when the start block exists but has a word_count of 0. The hash key takes
     * the word path first, when there is a product, a positive product id and both word locations,
     * and otherwise the verse path. Because the same inputs give the same key, adding a range
     * again finds the existing row instead of creating a duplicate.
     */
    public final boolean addLocations(LibraryProduct product, otEPubWordLocation startLocation,
                                      otEPubWordLocation endLocation, otVerseLocation beginVerse,
                                      otVerseLocation endVerse, long hashIntro, boolean updateLocationSummary)
    {
        // Without a product, both the id and the version fall back to 0, which rules out the word
        // path below.
        long productId = product == null ? 0 : product.GetObjectId();
        long productVersion = product == null ? 0 : product.getBuildTimestamp();

        Book content = product == null ? null : product.getContent();
        BlockRepository index = content == null ? null : content.getDocumentIndex();
        DatabaseRecord cachedStartBlock = index == null || startLocation == null ? null : index.getBlock(startLocation.getObjectId());
        if (cachedStartBlock != null && cachedStartBlock.GetInt64("word_count") == 0)
        {
            return true;
        }

        // At least one complete input is needed: both verses, or a product with a positive id and
        // both word locations. Otherwise the method returns false.
        if ((beginVerse != null && endVerse != null) ||
            (product != null && productId > 0 && startLocation != null && endLocation != null))
        {
            boolean needUpdate = false;
            long hashForExistingTest = -1;
            if (product != null && productId > 0 && startLocation != null && endLocation != null)
            {
                if (startLocation.getHashText() != null && startLocation.getHashText().value.length() > 0)
                {
                    long id = GetObjectId();
                    OtString hashText = startLocation.getHashText();
                    long val = startLocation.offset;

                    // The key chains the start offset, end offset, hashIntro, block hash text and
                    // annotation id, in that order. For example, offsets 3 and 7 with hashIntro 0
                    // become hashLong(3,0), then hashLong(7,·), then hashLong(0,·), then
                    // hashString(·,text), then hashLong(id,·). Changing the order would change
                    // every key and stop existing rows from being found.
                    long hash = HashUtil.hashLong(val, 0);
                    hash = HashUtil.hashLong(endLocation.offset, hash);
                    hash = HashUtil.hashLong(hashIntro, hash);
                    hash = HashUtil.hashString(hash, hashText.value);
                    hashForExistingTest = HashUtil.hashLong(id, hash);
                }
                else if (startLocation.getObjectId() == -1L &&
                         startLocation.offset == -1L &&
                         endLocation.getObjectId() == -1L &&
                         endLocation.offset == -1L)
                {
                    // In this case hashIntro is replaced by a hash of the product id and version,
                    // and the text is empty. The replaced value is also what gets stored as
                    // location_index when a new row is made below.
                    hashIntro = HashUtil.hashLong(productId, productVersion);
                    long id = GetObjectId();
                    OtString hashText = new OtString("");
                    long val = startLocation.offset;

                    long hash = HashUtil.hashLong(val, 0);
                    hash = HashUtil.hashLong(endLocation.offset, hash);
                    hash = HashUtil.hashLong(hashIntro, hash);
                    hash = HashUtil.hashString(hash, hashText.value);
                    hashForExistingTest = HashUtil.hashLong(id, hash);
                }
                else
                {
                    // Real block ids without a block hash cannot produce a key; -1 makes the check
                    // below return false.
                    hashForExistingTest = -1L;
                    otLogger.Instance().LogError(
                        "Updating annotation failed due to missing block hash on start location.");
                }
            }
            else if (beginVerse != null && endVerse != null)
            {
                long id = GetObjectId();
                long bookID = beginVerse.book;
                long chapterID = beginVerse.chapter;
                long verseID = beginVerse.verse;

                // The verse key hashes begin book, chapter and verse, then end book, chapter and
                // verse, and finally the annotation id. A verse range therefore keys the same row
                // whatever product it came from.
                long hash = HashUtil.hashLong(bookID, 0);
                hash = HashUtil.hashLong(chapterID, hash);
                hash = HashUtil.hashLong(verseID, hash);

                bookID = endVerse.book;
                chapterID = endVerse.chapter;
                verseID = endVerse.verse;

                hash = HashUtil.hashLong(bookID, hash);
                hash = HashUtil.hashLong(chapterID, hash);
                hash = HashUtil.hashLong(verseID, hash);
                hashForExistingTest = HashUtil.hashLong(id, hash);
            }
            else
            {
                hashForExistingTest = -1;
            }

            // Any non-positive key ends the call with false, including a computed hash that
            // happens to be zero or negative.
            if (hashForExistingTest <= 0)
            {
                otLogger.Instance().LogError("Failed to append annotation location.");
                return false;
            }

            // An existing row is looked up by key first; otherwise restoreAnnotationLocation is
            // asked for one under the same key. exists records which of the two supplied it.
            AnnotationLocation location = this.dataModel.loadAnnotationLocation(hashForExistingTest);
            boolean exists = location != null;
            if (!exists)
            {
                location = this.dataModel.restoreAnnotationLocation(hashForExistingTest);
            }

            if (location != null)
            {
                // The verse columns go straight to the database by row id rather than through the
                // object's own column values, and the dirty count is raised by 1 only when that
                // update succeeds. This runs for both new and existing rows.
                if (beginVerse != null && endVerse != null)
                {
                    SettingsMap fields = new SettingsMap();

                    fields.putId(beginVerse.book, "book_begin");
                    fields.putId(beginVerse.chapter, "chapter_begin");
                    fields.putId(beginVerse.verse, "verse_begin");
                    fields.putId(endVerse.book, "book_end");
                    fields.putId(endVerse.chapter, "chapter_end");
                    fields.putId(endVerse.verse, "verse_end");

                    DatabaseAccessor dbAccessor = location.session.GetManagedDataContext().database;
                    OtString tableName = AnnotationLocation.TableName();
                    long id = location.GetObjectId();

                    if (dbAccessor.updateRowById(id, fields, tableName))
                    {
                        dbAccessor.adjustDirtyCount(id, 1, tableName.value);
                    }
                }

                // Word columns are written only for newly created rows; an existing row keeps its
                // stored values and is only logged.
                if (product != null && productId > 0)
                {
                    if (!exists)
                    {
                        long locationIndex = hashIntro;
                        location.putInt64AtColumnNamed("location_index", locationIndex);

                        if (startLocation != null && endLocation != null &&
                            startLocation.getObjectId() != -1L &&
                            endLocation.getObjectId() != -1L)
                        {
                            // This check needs hash text longer than one character on both ends,
                            // while hashing needed only a non-empty start hash. A one-character
                            // hash therefore gets a key but is stored without word columns and
                            // with invalid_recovery set.
                            if (startLocation.getHashText() != null &&
                                startLocation.getHashText().value.length() > 1 &&
                                endLocation.getHashText() != null &&
                                endLocation.getHashText().value.length() > 1)
                            {
                                location.putStringAtColumnNamed("block_hash", startLocation.getHashText());
                                long startIndex = startLocation.offset;
                                long endIndex = endLocation.offset;

                                location.putInt64AtColumnNamed("word_index_begin", startIndex);
                                location.putInt64AtColumnNamed("word_index_end", endIndex);
                                location.putInt64AtColumnNamed("product_id", productId);
                                location.putInt64AtColumnNamed("product_timestamp", productVersion);
                                // The span counts both ends: offsets 4 and 9 give 9 - 4 + 1 = 6
                                // words.
                                location.putInt64AtColumnNamed("total_word_span", endIndex - startIndex + 1);
                                needUpdate = true;
                            }
                            else
                            {
                                location.putInt64AtColumnNamed("product_timestamp", productVersion);
                                location.putInt64AtColumnNamed("product_id", productId);
                                // These rows record the product version in invalid_recovery and
                                // skip the phrase task; queryLocations later drops them because
                                // they have no block hash.
                                location.putInt64AtColumnNamed("invalid_recovery", productVersion);

                                needUpdate = false;
                            }
                        }
                        else
                        {
                            location.putInt64AtColumnNamed("product_timestamp", productVersion);
                            location.putInt64AtColumnNamed("product_id", productId);
                            location.putInt64AtColumnNamed("invalid_recovery", productVersion);

                            needUpdate = false;
                        }
                    }
                    else
                    {
                        // A zero invalid_recovery marks the existing row as valid. That state
                        // decides only whether the duplicate is logged as a warning or as an
                        // error.
                        boolean isValid = location.getInt64AtColumnNamed("invalid_recovery") == 0;
                        String text = "(null)";
                        if (this.getTitle() != null)
                        {
                            text = this.getTitle().value;
                        }

                        String type = isValid ? "valid" : "invalid";
                        OtString error = OtString.format("Annotation location %1$d for annotation %2$d:%3$s in document %4$d version %5$d already exists and is %6$s.",
                                                         hashForExistingTest, this.GetObjectId(), text, productId, productVersion, type);
                        if (isValid)
                        {
                            otLogger.Instance().LogWarning(error, "Annotations");
                        }
                        else
                        {
                            otLogger.Instance().LogError(error, "Annotations");
                        }

                        needUpdate = false;
                    }

                    // Runs for every product-backed location, new or existing, with its row id and
                    // the current product version.
                    MultiTableRecord.isProductValid(AnnotationManager.getInstance(), location.GetObjectId(),
                                                productVersion);
                }
                else
                {
                    needUpdate = false;
                }

                // Association is attempted only after a successful Save. When both succeed, rows
                // with new word data hand the summary update to a background PhraseRangeSetter,
                // which gets the flag. Other rows update the summary synchronously when the flag
                // is set.
                if (location.Save() && this.dataModel.AssociateManagedDataObjects(location, this))
                {
                    if (needUpdate)
                    {
                        otTask.Run(new PhraseRangeSetter(location.GetObjectId(), updateLocationSummary));
                        return true;
                    }

                    if (updateLocationSummary)
                    {
                        this.updateLocationSummary();
                    }

                    return true;
                }
            }
        }

        // Reached when neither input pair was usable, no location row could be obtained, or saving
        // or association failed.
        return false;
    }

    /**
     * Loads this annotation's location rows that are not soft-deleted, skipping those with neither
     * word data nor a verse begin. With filter set, word-based rows must match the current product
     * build through an associated record, unless lightweight is set. They are also ordered by
     * start block id, and rows without a usable begin block hash are dropped. Other rows are
     * appended in query order. Returns null rather than an empty list when no row is kept.
     */
    public final ElementList queryLocations(boolean filter, boolean lightweight)
    {
        // The subquery reads the deleted flag of each row's entry in the syncable items table.
        // IFNULL treats a missing entry as not deleted, so such rows are still returned.
        OtString cmd = OtString.format(
                           "SELECT id FROM %1$s WHERE %2$s = %3$d AND IFNULL((SELECT %4$s FROM %5$s WHERE %6$s = %7$s.%8$s), 0) = 0",
                           AnnotationLocation.TableName().value,
                           this.dataModel.GetMappingTableStringsForTables(Annotation.TableName(),
                           AnnotationLocation.TableName()).primarySortColumn, this.GetObjectId(),
                           "deleted",
                           "__0_syncable_items__",
                           "id",
                           AnnotationLocation.TableName().value,
                           "syncable_item_id");

        // The reader is disposed in the finally block, even if building a location throws.
        SqliteRowReader reader = this.dataModel.GetManagedDataContext().database.querySingleByRef(cmd);
        ElementList rangeLocations = null;
        try
        {
            while (reader.hasRow())
            {
                boolean isValid = true;
                AnnotationLocation annLocation = new AnnotationLocation(reader.readLong(0), this.dataModel);

                if (this.productOverride != null)
                {
                    long overrideId = this.productOverride.value;
                    annLocation.volume = null;
                    annLocation.volume = new LongValue(overrideId);
                }

                // A row counts as word-based only when it has a positive product id, a non-empty
                // block hash, and both word index columns.
                boolean hasWord = annLocation.GetProductId() > 0 &&
                                   annLocation.getStringAtColumnNamed("block_hash") != null &&
                                   annLocation.getStringAtColumnNamed("block_hash").value.length() > 0 &&
                                   annLocation.hasValueAtColumnNamed("word_index_begin") &&
                                   annLocation.hasValueAtColumnNamed("word_index_end");

                if (!hasWord && !annLocation.hasVerseBegin())
                {
                    continue;
                }

                if (hasWord && filter)
                {
                    long validVersion = -1;
                    LibraryProduct product = otLibrary.getInstance().getDocument(
                                          annLocation.GetProductId());

                    // For a document of type 3, the product is looked up again using the row's raw
                    // product_id column in place of GetProductId.
                    if (product != null && product.getDocumentType() == 3)
                    {
                        product = otLibrary.getInstance().getDocument(
                                           annLocation.getInt64AtColumnNamed("product_id"));
                    }

                    if (product != null)
                    {
                        validVersion = product.getBuildTimestamp();
                    }

                    // A row is kept only if one of its associated records has a
                    // valid_product_timestamp equal to the product's build timestamp. When the
                    // product is missing, the timestamp is -1, and a row with no associated ids is
                    // dropped. In lightweight mode this check is skipped and isValid stays true.
                    if (!lightweight)
                    {
                        isValid = false;
                        ElementList ids = this.dataModel.GetAssociatedObjectIds(annLocation,
                                                                               MultiTableRecord.getAnnotationLocationTableName(), 0);
                        int i = 0;

                        if (ids != null && ids.items.size() > 0)
                        {
                            while (!isValid && i < ids.items.size())
                            {
                                LongValue value = (LongValue)ids.getItem(i);
                                if (value != null && value.value > 0)
                                {
                                    MultiTableRecord item = new MultiTableRecord(value.value,
                                                                                 this.dataModel,
                                                                                 1);
                                    if (item.getInt64AtColumnNamed("valid_product_timestamp") == validVersion)
                                    {
                                        isValid = true;
                                    }
                                }

                                ++i;
                            }
                        }
                    }
                }

                if (!isValid)
                {
                    continue;
                }

                // The list is created on the first kept row, which is why an annotation with no
                // kept rows yields null.
                if (rangeLocations == null)
                {
                    rangeLocations = new ElementList();
                }

                boolean inserted = false;
                ReadingLocation beginRangeLocation = annLocation.getBeginLocation();
                if (filter && hasWord && beginRangeLocation != null)
                {
                    otEPubWordLocation currentLocation = beginRangeLocation.getWordLocation();
                    if (currentLocation != null)
                    {
                        OtString blockHash = currentLocation.getHashText();
                        // Word locations without a usable block hash are left out
                        if (blockHash == null || blockHash.value.length() <= 1)
                        {
                            continue;
                        }

                        // Keep the list ordered by block index
                        for (int i = 0; i < rangeLocations.items.size(); ++i)
                        {
                            beginRangeLocation = ((AnnotationLocation)
                                                    rangeLocations.getItem((long)i)).getBeginLocation();
                            otEPubWordLocation range = ComparableObject.asType(beginRangeLocation,
                                                                                otEPubWordLocation.class);
                            if (range == null)
                            {
                                continue;
                            }

                            // The insert goes before the first entry with a strictly larger block
                            // id; entries that are not word locations are passed over. For
                            // example, with entries in blocks 5 and 9, a row in block 7 goes to
                            // index 1. A row in block 5 goes after the existing one, so ties keep
                            // query order.
                            long locHashValue = currentLocation.getObjectId();
                            long rangeHashValue = range.getObjectId();

                            if (locHashValue < rangeHashValue)
                            {
                                rangeLocations.insertAt(annLocation, (long)i);
                                inserted = true;
                                break;
                            }
                        }
                    }
                }

                // Verse-only rows, unfiltered rows, and rows whose block id is not smaller than
                // any listed one go to the end.
                if (!inserted)
                {
                    rangeLocations.add(annLocation);
                }
            }
        }
        finally
        {
            if (reader != null)
            {
                reader.Dispose();
            }
        }

        return rangeLocations;
    }

    /**
     * The stored long is narrowed to int; the schema default is 1 when the column was never set.
     */
    public final int getAnnotationType()
    {
        long value = this.getInt64AtColumnNamed("annotation_type_id");
        return (int)value;
    }

    /**
     * Resolution order: first the override, then the product id of the primary location, then, if
     * that is not positive and docid is, the id CodeIdTable maps that docid to. Returns -1 when
     * none applies. Without an override, each call runs the full validated queryLocations through
     * getPrimaryLocation.
     */
    public final long GetProductId()
    {
        long value = this.productOverride != null ? this.productOverride.value : -1;
        if (this.productOverride == null)
        {
            AnnotationLocation primaryLocation = this.getPrimaryLocation();
            if (primaryLocation != null)
            {
                value = primaryLocation.GetProductId();
            }
            else
            {
                value = -1;
            }

            if (value <= 0 && this.getInt64AtColumnNamed("docid") > 0)
            {
                long productId = CodeIdTable.idForCode(this.getInt64AtColumnNamed("docid"));
                value = productId;
            }
        }

        return value;
    }

    @Override
    public final OtString GetTableName()
    {
        return Annotation.TableName();
    }

    /**
     * Reads content and content_style inside one transaction. Returns null when the transaction
     * cannot begin or the content is null. A missing style, or style text that does not parse to a
     * JSON object, gives an unstyled attributed string.
     */
    public final otAttributedString getContentText()
    {
        if (!this.mManagedDataContext.beginTransaction())
        {
            return null;
        }

        OtString styleStr = this.getStringAtColumnNamed("content_style");
        OtString textStr = this.getStringAtColumnNamed("content");
        this.mManagedDataContext.endTransaction();

        if (textStr == null)
        {
            return null;
        }

        JsonObjectWrapper styleObj = styleStr != null ?
                                      ComparableObject.asType(JsonParser.parse(styleStr.value), JsonObjectWrapper.class) : null;
        String content = textStr.value;

        if (styleObj == null)
        {
            return new otAttributedString(content, null);
        }

        return otAttributedString.FromJson(styleObj, content);
    }

    /**
     * The category id sits in the column found by colorColumn; only positive ids are loaded, and
     * otherwise, or without a manager, the result is null.
     */
    public final AnnotationCategory getColor()
    {
        long colorID = getInt64AtColumnNamed(colorColumn());
        if (colorID > 0 && this.dataModel != null)
        {
            AnnotationManager manager = ComparableObject.asType(this.dataModel, AnnotationManager.class);
            return manager.loadCategory(colorID);
        }

        return null;
    }

    /**
     * Same pattern as getColor, using the styleColumn id to load a Highlighter through the
     * manager.
     */
    public final Highlighter getStyle()
    {
        long styleID = getInt64AtColumnNamed(styleColumn());
        if (styleID > 0 && this.dataModel != null)
        {
            AnnotationManager manager = ComparableObject.asType(this.dataModel, AnnotationManager.class);
            return manager.loadHighlightColor(styleID);
        }

        return null;
    }

    /**
     * A missing, empty or invalid icon name falls back to the default inline note icon. With
     * intention 2, the "Annotation_Inline_" prefix text is replaced by "Annotation_", turning the
     * default into "Annotation_Default_Note_Icon.png". With intention 1, "Annotation_" becomes
     * "Annotation_Inline_" unless "Inline_" already appears anywhere in the name. Any other
     * non-zero intention returns an unchanged copy.
     */
    public final OtString getIconName(int intention)
    {
        OtString name = getStringAtColumnNamed("icon");
        if (name == null || name.value.length() == 0 ||
            StringUtil.isIconInvalid(name))
        {
            name = new OtString("Annotation_Inline_Default_Note_Icon.png");
        }

        if (intention != 0)
        {
            MutableText text = MutableText.fromOTString(name);

            if (intention == 2)
            {
                if (text.startsWithIgnoreCase("Annotation_Inline_"))
                {
                    text.replaceAll2("Annotation_Inline_", "Annotation_", false);
                }
            }
            else if (intention == 1)
            {
                if (text.startsWithIgnoreCase("Annotation_") &&
                    FormatUtils.indexOfIgnoreCase(0, text.toCachedString(), "Inline_") == -1)
                {
                    text.replaceAll2("Annotation_", "Annotation_Inline_", false);
                }
            }

            return new OtString(text);
        }

        return name;
    }

    /**
     * Starts from the first validated, ordered location. A later location replaces the current
     * choice when its product's parent_bookset_id is positive and equals the book_set_upgrade_id
     * of the current choice's product. For example, if A's upgrade id and B's parent id are both
     * 12, B wins, so the choice follows a chain of upgraded products. Returns null when no
     * location is kept.
     */
    public final AnnotationLocation getPrimaryLocation()
    {
        ObjectList rangeLocations = this.queryLocations(true, false);

        AnnotationLocation primaryLocation = null;
        if (rangeLocations != null && rangeLocations.items.size() > 0)
        {
            for (AnnotationLocation currentLocation : (ArrayList<AnnotationLocation>)rangeLocations.items)
            {
                if (primaryLocation == null)
                {
                    primaryLocation = currentLocation;
                }
                else if (rangeLocations.items.size() > 1)
                {
                    LibraryProduct current = otLibrary.getInstance().getDocument(currentLocation.GetProductId());
                    LibraryProduct primary = otLibrary.getInstance().getDocument(primaryLocation.GetProductId());
                    if (current != null && primary != null &&
                        current.getInt64AtColumnNamed("parent_bookset_id") ==
                        primary.getInt64AtColumnNamed("book_set_upgrade_id") &&
                        current.getInt64AtColumnNamed("parent_bookset_id") > 0)
                    {
                        primaryLocation = currentLocation;
                    }
                }
            }
        }

        return primaryLocation;
    }

    /**
     * Null when there is no primary location; otherwise the begin position of the chosen location
     * row.
     */
    public final ReadingLocation getFirstLocation()
    {
        AnnotationLocation anno = this.getPrimaryLocation();
        if (anno == null)
        {
            return null;
        }

        return anno.getBeginLocation();
    }

    /**
     * Returns the tag ids mapped to this annotation, read from the highlighter mapping table found
     * by loadHighlighterSchema. The custom SQL selects the tag column and the id, and the where
     * clause binds this object's id to the annotation column. The list stays empty when there is
     * no context.
     */
    public final ObjectList2 queryLinkedIds()
    {
        ObjectList2 list = new ObjectList2(Long.class);
        loadHighlighterSchema();
        SelectQuery query = new SelectQuery();
        query.setTableName(Annotation.highlighterTableName);
        String command = String.format("SELECT %1$s, id FROM %2$s",
                                              Annotation.highlighterIdColumn.value, Annotation.highlighterTableName.value);
        OtString executable = OtString.format("%1$s = ?", Annotation.annotationIdColumn.value);
        WhereClause clause = new WhereClause(executable, ItemList.fromId(this.mObjectId));

        query.setCustomSqlText(command, null);
        query.whereClause = clause;
        query.flags = 0;
        query.startIndex = 1;

        ManagedDataSet model = this.dataModel;
        ManagedDataContext context = model.GetManagedDataContext();

        AnnotationManager dataModel = ComparableObject.asType(model, AnnotationManager.class);
        if (context != null && dataModel != null)
        {
            ObjectList objects = context.queryIuids(query, false);
            for (LongValue value : (ArrayList<LongValue>)objects.items)
            {
                list.addItem(value.value);
            }
        }

        return list;
    }

    /**
     * Each id is wrapped in a UserTagsTable bound to the manager without checking that the tag row
     * still exists.
     */
    public final TagList getLinkedObjects()
    {
        TagList list = new TagList();
        ObjectList2 ids = this.queryLinkedIds();

        AnnotationManager dataModel = ComparableObject.asType(this.dataModel, AnnotationManager.class);
        for (Long id : (ArrayList<Long>)ids.items)
        {
            list.add(new UserTagsTable(id, dataModel));
        }

        return list;
    }

    public final boolean hasTag(UserTagsTable tag)
    {
        // Runs the mapping query on every call; the tag's long id is boxed to Long, so contains
        // compares by value.
        return tag != null && this.queryLinkedIds().items.contains(tag.GetObjectId());
    }

    /**
     * Deletes the mapping rows that link the tag to this annotation and notifies listeners when
     * one was deleted.
     */
    public final void removeTag(UserTagsTable tag)
    {
        loadHighlighterSchema();
        ManagedDataContext context = this.dataModel == null ? null : this.dataModel.GetManagedDataContext();
        if (tag == null || context == null)
        {
            return;
        }

        // Binding order here is annotation id first, then tag id, the reverse of linkHighlight, to
        // match the order of the conditions.
        MutableText conditions = new MutableText(256);
        conditions.appendOTString(Annotation.annotationIdColumn);
        conditions.appendString(" = ? AND ");
        conditions.appendOTString(Annotation.highlighterIdColumn);
        conditions.appendString(" = ? ");
        ItemList args = new ItemList();
        args.addId(this.GetObjectId());
        args.addId(tag.GetObjectId());
        SelectQuery query = new SelectQuery();
        query.setTableName(Annotation.highlighterTableName);
        query.whereClause = new WhereClause(conditions, args);

        boolean removed = false;
        ObjectList rowIDs = context.queryIuids(query, false);
        // Every matching row is removed, so duplicate links for the same pair all go; removed
        // becomes true if any single removal succeeds.
        for (int i = 0; i < rowIDs.items.size(); i++)
        {
            LongValue idValue = ComparableObject.asType(rowIDs.getItem(i), LongValue.class);
            if (idValue != null && context.removeObject(Annotation.highlighterTableName, idValue.value))
            {
                removed = true;
            }
        }

        if (removed)
        {
            CollectionLoader item = new CollectionLoader();
            item.rowId = this.GetObjectId();
            item.loadItems();
            otNotificationCenter.Instance().PostNotification(this, "annotation_changed", item);
        }
    }

    /**
     * The placeholder "__Missing_Title__" is reported as an empty title; a null column value stays
     * null.
     */
    public final OtString getTitle()
    {
        OtString titleValue = this.getStringAtColumnNamed("title");

        if (titleValue != null && StringUtil.compareText(titleValue.getText(), "__Missing_Title__") == 0)
        {
            titleValue = new OtString("");
        }

        return titleValue;
    }

    /**
     * Reports whether any location of this annotation overlaps the given range. Word data is taken
     * from the primary location's product_id, and if present, the query's product must equal
     * GetProductId. The document must be found and be in the "bible" category, or the annotation
     * must have word data. Verse annotations are tested against verse ranges from getRanges; word
     * annotations are tested against their matched begin/end pairs. The method returns at the
     * first hit and expects startLocation to be non-null.
     */
    public final boolean containsRange(ReadingLocation startLocation, ReadingLocation endLocation)
    {
        ManagedDataObject primary = this.getPrimaryLocation();
        boolean hasWordData = primary != null && primary.getInt64AtColumnNamed("product_id") > 0;

        if (!hasWordData || startLocation.productId == this.GetProductId())
        {
            Book content = otLibrary.getInstance().getDocumentInfo(startLocation.productId);
            if (content != null && (content.hasCategory("bible") || hasWordData))
            {
                boolean filter = true;
                ObjectList rangeLocations = this.queryLocations(filter, false);
                otVerseLocation startVerse = startLocation.getVerseLocation();
                otVerseLocation endVerse = endLocation.getVerseLocation();
                otEPubWordLocation startWord = startLocation.getWordLocation();
                otEPubWordLocation endWord = endLocation.getWordLocation();
                VerseLocationBase verseInfo = content.getVerseInfo();

                ObjectList verseRanges = null;
                // Verse ranges are built only for annotations without word data, and only when
                // both ends of the query have verses and the document has verse info; otherwise
                // the verse loop below matches nothing.
                if (!hasWordData && startVerse != null && endVerse != null && verseInfo != null)
                {
                    verseRanges = verseInfo.getRanges(startVerse, endVerse);
                }

                boolean result = false;
                if (rangeLocations != null && rangeLocations.items.size() > 0)
                {
                    for (AnnotationLocation location : (ArrayList<AnnotationLocation>)rangeLocations.items)
                    {
                        if (!hasWordData)
                        {
                            for (int j = 0; verseRanges != null && j < verseRanges.items.size(); ++j)
                            {
                                otLocationRange current = (otLocationRange)verseRanges.getItem((long)j);
                                ReadingLocation rangeStartLocation = ReadingLocation.convertLocation(current.start);
                                otVerseLocation junctionStartVerse = rangeStartLocation == null ? null :
                                                                     rangeStartLocation.getVerseLocation();
                                ReadingLocation rangeEndLocation = ReadingLocation.convertLocation(current.end);
                                otVerseLocation junctionEndVerse = rangeEndLocation == null ? null :
                                                                   rangeEndLocation.getVerseLocation();
                                ReadingLocation beginRangeLocation = location.getBeginLocation();
                                otVerseLocation locationStartVerse = beginRangeLocation == null ? null :
                                                                     beginRangeLocation.getVerseLocation();
                                ReadingLocation endRangeLocation = location.getEndLocation();
                                otVerseLocation locationEndVerse = endRangeLocation == null ? null :
                                                                   endRangeLocation.getVerseLocation();
                                // A location matches when its end verse or its start verse lies
                                // inside a range, both ends inclusive. For example, with the range
                                // 3:1 to 3:5 and a location from 2:10 to 3:2, the end 3:2 is
                                // inside, so the result is true.
                                if (locationStartVerse != null && locationEndVerse != null &&
                                    junctionStartVerse != null && junctionEndVerse != null &&
                                    ((junctionStartVerse.compare(locationEndVerse) <= 0 &&
                                      locationEndVerse.compare(junctionEndVerse) <= 0) ||
                                     (junctionStartVerse.compare(locationStartVerse) <= 0 &&
                                      locationStartVerse.compare(junctionEndVerse) <= 0)))
                                {
                                    result = true;
                                }
                                else
                                {
                                    result = false;
                                }

                                if (result)
                                {
                                    break;
                                }
                            }
                        }
                        else
                        {
                            IndexedSequence indexedBegins = location.getMatchingLocations(location.getBeginLocation());
                            IndexedSequence indexedEnds = location.getMatchingLocations(location.getEndLocation());
                            for (int w = 0; w < indexedBegins.Length() && w < indexedEnds.Length(); ++w)
                            {
                                ReadingLocation beginRangeLocation = (ReadingLocation)indexedBegins.get((long)w);
                                otEPubWordLocation match = null;
                                ReadingLocation endRangeLocation = (ReadingLocation)indexedEnds.get((long)w);

                                match = beginRangeLocation == null ? null : beginRangeLocation.getWordLocation();
                                otEPubWordLocation end = endRangeLocation == null ? null : endRangeLocation.getWordLocation();

                                if (match == null || end == null || startWord == null || endWord == null)
                                {
                                    continue;
                                }

                                // A begin position in a different product ends the checks for this
                                // location with false, without trying its remaining pairs.
                                if (startWord.productId != match.productId)
                                {
                                    result = false;
                                    break;
                                }

                                // The location end is inside the query; the next test checks the
                                // location begin instead.
                                boolean sBeforeSEnd = startWord.isBeforeOrEqual(end) &&
                                                       end.isBeforeOrEqual(endWord);
                                boolean sBeforeS = startWord.isBeforeOrEqual(match) &&
                                                    match.isBeforeOrEqual(endWord);
                                // The location begins inside the query and ends before the query's
                                // end.
                                boolean sBeforeEnd = startWord.isBeforeOrEqual(match) &&
                                                      endWord.isAfter(end);
                                // The location starts before the query and reaches at least to its
                                // end, covering it entirely; isNear with 0 is also accepted as a
                                // match.
                                boolean fsBeforeEnd = startWord.isAfter(match) &&
                                                       endWord.isBeforeOrEqual(end);
                                boolean nearMatch = startWord.isNear(end, 0);

                                result = sBeforeSEnd || sBeforeS || nearMatch || sBeforeEnd || fsBeforeEnd;

                                if (result)
                                {
                                    break;
                                }
                            }
                        }

                        if (result)
                        {
                            return result;
                        }
                    }

                    // With locations present but none matching, this returns false; with no
                    // locations, execution falls through to the final false.
                    return result;
                }
            }
        }

        return false;
    }

    /**
     * After this call, GetProductId returns this id and queryLocations overrides the volume of
     * each loaded location with it.
     */
    public final void SetProductId(long productId)
    {
        this.productOverride = null;
        this.productOverride = new LongValue(productId);
    }

    /**
     * Does nothing when content is null or the transaction cannot begin. The content text goes
     * through setContentValue, which truncates it and touches the date. The style column is
     * rewritten and the date touched again when the new text differs from the previous content,
     * ignoring case, or the style JSON differs. A null style is written as an OtString built from
     * null.
     */
    public final void setContentText(otAttributedString content)
    {
        if (content == null || !this.mManagedDataContext.beginTransaction())
        {
            return;
        }

        // Read before setContentValue runs, so the comparison below is against the stored text,
        // not the value just written.
        OtString oldTextOTString = this.getStringAtColumnNamed("content");

        String newText = content.GetString();
        OtString newTextOTString = new OtString(newText);
        this.setContentValue(newTextOTString);

        JsonObjectWrapper newStyleWrapper = content.GetStyleJson();
        JsonObjectWrapper oldStyleWrapper = null;
        OtString oldStyleOTString = this.getStringAtColumnNamed("content_style");

        if (oldStyleOTString != null)
        {
            oldStyleWrapper = ComparableObject.asType(JsonParser.parse(oldStyleOTString.value),
                                                       JsonObjectWrapper.class);
        }

        if (!newTextOTString.equalsIgnoreCase(oldTextOTString) ||
            !otAttributedString.IsStyleJsonEqual(newStyleWrapper, oldStyleWrapper))
        {
            String newStyleText = null;

            if (newStyleWrapper != null)
            {
                newStyleText = newStyleWrapper.json.toString();
            }

            this.putStringAtColumnNamed("content_style", new OtString(newStyleText));
            this.touchModifiedDate();
        }

        this.mManagedDataContext.endTransaction();
    }

    @Override
    public final JsonValueNode ToJsonValue()
    {
        JsonObjectWrapper object = new JsonObjectWrapper();
        // The id is written as a string, and highlighterId below is also written that way.
        object.putLongAsString(this.GetObjectId(), "id");

        // Type 16 turns off filtering, so its locations are listed without product validation or
        // block ordering.
        boolean filterResults = this.getAnnotationType() != 16;

        ObjectList locations = this.queryLocations(filterResults, false);
        ElementList addedLocations = new ElementList();

        if (locations != null)
        {
            int n = locations.items.size();
            ObjectSet added = new ObjectSet(new OtString[]{});
            for (int i = 0; i < n; ++i)
            {
                AnnotationLocation location = (AnnotationLocation)locations.getItem((long)i);

                OtString hash = location.getStringAtColumnNamed("block_hash");
                // Rows sharing a block hash are emitted only for the first one seen; rows with a
                // null hash are never de-duplicated.
                if (hash != null)
                {
                    if (added.set.contains(hash))
                    {
                        continue;
                    }

                    added.add(hash);
                }

                IndexedSequence indexedBegins = location.getMatchingLocations(location.getBeginLocation());
                IndexedSequence indexedEnds = location.getMatchingLocations(location.getEndLocation());

                // Begin and end matches are paired by index, up to the shorter sequence, so extra
                // unmatched begins or ends are dropped.
                for (int w = 0; w < indexedBegins.Length() && w < indexedEnds.Length(); ++w)
                {
                    ReadingLocation beginRangeLocation = (ReadingLocation)indexedBegins.get((long)w);
                    ReadingLocation endRangeLocation = (ReadingLocation)indexedEnds.get((long)w);

                    addedLocations.add(new otLocationRange(beginRangeLocation, endRangeLocation));
                }
            }
        }

        object.putArray("locations", ComparableObject.asType(addedLocations.ToJsonValue(),
                        JsonArrayList.class));

        long highlightID = this.getInt64AtColumnNamed(Annotation.styleColumn());
        if (highlightID > 0)
        {
            object.putLongAsString(highlightID, "highlighterId");
        }

        return object;
    }

    /**
     * Text longer than 48000 characters keeps only the first 48000; for example, 50000 becomes
     * 48000. The column and the modified date change only when the value differs ignoring case,
     * and nothing is saved here.
     */
    public final void setContentValue(OtString contentValue)
    {
        if (contentValue != null && contentValue.value.length() > 48000)
        {
            contentValue = contentValue.substring(0, 48000);
        }

        OtString oldValue = this.getStringAtColumnNamed("content");

        if ((oldValue == null && contentValue != null) ||
            (oldValue != null && !oldValue.equalsIgnoreCase(contentValue)))
        {
            this.touchModifiedDate();
            this.putStringAtColumnNamed("content", contentValue);
        }
    }

    public final void setStyle(Highlighter style)
    {
        // A null style stores -1 in the style column.
        long styleID = style != null ? style.GetObjectId() : -1L;
        getInt64AtColumnNamed(Annotation.styleColumn());
        OtString styleColumn = Annotation.styleColumn();
        this.putInt64AtColumnNamed(styleColumn, styleID);

        this.touchModifiedDate();

        // The notification below is posted whatever Save returns.
        this.Save();
        long annotationId = this.GetObjectId();
        CollectionLoader item = new CollectionLoader();
        item.rowId = annotationId;
        item.loadItems();
        otNotificationCenter.Instance().PostNotification(this, "annotation_changed", item);
    }

    /**
     * Records the span from locationA to locationB, or to locationA alone when locationB is null,
     * and throws when locationA is null. In a type 3 document, both word locations are first
     * reloaded through its BookComponentStore and the product is re-read from the new start; with
     * no store the call returns silently. A span within one block becomes a single addLocations
     * call. Otherwise each block id from start to end gets its own call.
     */
    public final void addLocationRange(ReadingLocation locationA, ReadingLocation locationB, boolean updateLocationSummary)
    {
        if (locationA == null)
        {
            throw new otArgumentNullException("startLocation");
        }

        ReadingLocation startLoc = locationA;
        ReadingLocation endLoc = locationB == null ? startLoc : locationB;

        otVerseLocation beginVerse = startLoc.getVerseLocation();
        otVerseLocation endVerse = endLoc.getVerseLocation();

        otEPubWordLocation startLocation = startLoc.getWordLocation();
        otEPubWordLocation endLocation = endLoc.getWordLocation();
        LibraryProduct serialProduct = startLocation == null ? null :
                                        otLibrary.getInstance().getDocument(startLocation.productId);
        if (serialProduct != null && serialProduct.getDocumentType() == 3)
        {
            Book serialContent = serialProduct.getContent();
            BookComponentStore store = serialContent == null ? null :
                                       ComparableObject.asType(serialContent.getManager(), BookComponentStore.class);
            if (store == null)
            {
                return;
            }

            startLocation = store.loadWordLocation(startLocation);
            endLocation = store.loadWordLocation(endLocation);
            if (startLocation != null)
            {
                serialProduct = otLibrary.getInstance().getDocument(startLocation.productId);
            }
        }

        boolean addSuccess = false;

        // Without word locations on both ends and a product, nothing is added, even when verses
        // are available.
        if (startLocation == null ||
            endLocation == null ||
            serialProduct == null)
        {
            addSuccess = false;
        }
        else if (startLocation.getObjectId() == endLocation.getObjectId())
        {
            // Within one block, hashIntro is 0 and the caller's summary flag passes through
            // unchanged.
            addSuccess = this.addLocations(serialProduct, startLocation, endLocation, beginVerse, endVerse, 0,
                                           updateLocationSummary);
        }
        else
        {
            long documentId = startLocation.productId;
            VerseRepository verseFactory;
            long counter = 0;
            Book content = otLibrary.getInstance().getDocumentInfo(documentId);

            if (content != null)
            {
                BlockRepository productIndex = content.getDocumentIndex();
                verseFactory = content.getVerseInfo();
                // For example, with start in block 4 at offset 10 and end in block 6 at offset 2:
                // block 4 covers 10 to its last word with hashIntro 0, block 5 covers its whole
                // range with 1, and block 6 covers 0 to 2 with 2. The counter gives each block a
                // different key.
                for (long i = startLocation.getObjectId(); i <= endLocation.getObjectId(); ++i)
                {
                    DatabaseRecord startRecord = productIndex.getBlock(i);
                    long startWordIndex = 0;
                    // The last word index is word_count - 1; a block with no words gives -1, and
                    // addLocations returns true without storing anything for it.
                    long endIndex = startRecord.GetInt64("word_count") - 1;
                    otVerseLocation startVerse = beginVerse;
                    otVerseLocation endIntVerse = endVerse;
                    otEPubWordLocation beginAutoWordLocation = null;
                    otEPubWordLocation endAutoWordLocation = null;
                    boolean updateSummary = false;

                    if (i == startLocation.getObjectId())
                    {
                        // When the content has verse data, each block's verse end, start, or both
                        // are recomputed from its own word positions, so every per-block row
                        // carries matching verse columns.
                        if (content.HasVerseData())
                        {
                            otEPubWordLocation endAutoWordLocationLocal = otEPubWordLocation.create(
                                        documentId, i, endIndex);
                            endIntVerse = verseFactory.toVerseLocation(endAutoWordLocationLocal);
                        }

                        startWordIndex = startLocation.offset;
                    }
                    else if (i == endLocation.getObjectId())
                    {
                        if (content.HasVerseData())
                        {
                            otEPubWordLocation startAutoWordLocationLocal = otEPubWordLocation.create(
                                        documentId, i, 0);
                            startVerse = verseFactory.toVerseLocation(startAutoWordLocationLocal);
                        }

                        endIndex = endLocation.offset;
                    }
                    else if (content.HasVerseData())
                    {
                        otEPubWordLocation startAutoWordLocationLocal = otEPubWordLocation.create(
                                    documentId, i, 0);
                        startVerse = verseFactory.toVerseLocation(startAutoWordLocationLocal);

                        otEPubWordLocation endAutoWordLocationLocal = otEPubWordLocation.create(
                                    documentId, i, endIndex);
                        endIntVerse = verseFactory.toVerseLocation(endAutoWordLocationLocal);
                    }

                    beginAutoWordLocation = otEPubWordLocation.create(documentId, i, startWordIndex);
                    endAutoWordLocation = otEPubWordLocation.create(documentId, i, endIndex);

                    // We have to give the last location a summary
                    if (i == endLocation.getObjectId() && updateLocationSummary)
                    {
                        updateSummary = true;
                    }

                    // addSuccess is overwritten on each pass, so the notification depends only on
                    // the last block's result.
                    addSuccess = this.addLocations(serialProduct, beginAutoWordLocation,
                                                   endAutoWordLocation, startVerse, endIntVerse, counter++,
                                                   updateSummary);
                }
            }
        }

        if (addSuccess)
        {
            // Posted with the manager as sender and this annotation as payload, unlike
            // "annotation_changed", which uses this object as sender.
            otNotificationCenter.Instance().PostNotification(this.dataModel, "AddedAnnotationData", this);
        }
    }

    public final void touchModifiedDate()
    {
        // The stored number is the value of otDevice.getTotalStorage() narrowed to int, so values
        // above Integer.MAX_VALUE wrap; the row is not saved here.
        int currentDate = (int)otDevice.getInstance().getTotalStorage();
        this.putInt64AtColumnNamed("modified_date", currentDate);
    }

    public final void setTitle(OtString title)
    {
        // Titles longer than 200 characters are cut to their first 199; for example, 250 becomes
        // 199, while exactly 200 is kept.
        if (title != null && title.value.length() > 200)
        {
            title = title.substring(0, 199);
        }

        OtString titleOTString = null;
        if (title != null && title.value.length() > 0)
        {
            titleOTString = title;

            OtString titleValue = this.getStringAtColumnNamed("title");
            if (titleValue == null || !titleValue.equalsIgnoreCase(titleOTString))
            {
                this.touchModifiedDate();
                this.putStringAtColumnNamed("title", titleOTString);
            }
        }
        else
        {
            // An empty or null title is replaced by a derived one. It comes from the verse display
            // string of the primary location when its book, chapter and verse are all positive,
            // and is "Note Title" otherwise. This runs the validated location query.
            AnnotationLocation beginLocationRange = this.getPrimaryLocation();
            if (beginLocationRange != null && beginLocationRange.getInt64AtColumnNamed("book_begin") > 0 &&
                beginLocationRange.getInt64AtColumnNamed("chapter_begin") > 0 &&
                beginLocationRange.getInt64AtColumnNamed("verse_begin") > 0)
            {
                otVerseLocation vLoc;
                // With a product id, the five-argument constructor is used, with 0 in its fourth
                // position; otherwise the three-argument one.
                if (beginLocationRange.GetProductId() > 0)
                {
                    vLoc = new otVerseLocation((int)beginLocationRange.GetProductId(),
                                                           (int)beginLocationRange.getInt64AtColumnNamed("book_begin"),
                                                           (int)beginLocationRange.getInt64AtColumnNamed("chapter_begin"), 0L,
                                                           (int)beginLocationRange.getInt64AtColumnNamed("verse_begin"));
                }
                else
                {
                    vLoc = new otVerseLocation((int)beginLocationRange.getInt64AtColumnNamed("book_begin"),
                                                           (int)beginLocationRange.getInt64AtColumnNamed("chapter_begin"),
                                                           (int)beginLocationRange.getInt64AtColumnNamed("verse_begin"));
                }

                titleOTString = vLoc.toDisplayString(false);
            }
            else
            {
                titleOTString = new OtString("Note Title");
            }

            OtString titleValue = this.getStringAtColumnNamed("title");
            // As with a given title, the column and modified date change only when the value
            // differs ignoring case.
            if (titleValue == null || !titleValue.equalsIgnoreCase(titleOTString))
            {
                this.touchModifiedDate();
                this.putStringAtColumnNamed("title", titleOTString);
            }
        }
    }

    /**
     * Copies summary columns from the filtered, ordered locations into this row. The begin verse
     * comes from the first location and the end verse from the last. When both ends are word
     * locations and the first location's product is found, it also fills the docid, the first
     * start_phrase, the last end_phrase and the summed total_word_span. It saves and posts
     * "annotation_changed" only if Save succeeds, and returns early when there are no locations or
     * no database.
     */
    public final void updateLocationSummary()
    {
        boolean filterDupes = true;
        ObjectList rangeLocations = this.queryLocations(filterDupes, false);

        long documentId = 0;
        if (rangeLocations == null || rangeLocations.items.size() <= 0)
        {
            return;
        }

        AnnotationLocation beginRangeLocation = (AnnotationLocation)rangeLocations.getItem((long)0);
        AnnotationLocation endRangeLocation =
            (AnnotationLocation)rangeLocations.getItem(rangeLocations.items.size() - 1);
        ReadingLocation startL = beginRangeLocation.getBeginLocation();
        ReadingLocation endL = endRangeLocation.getEndLocation();

        // The product of the first location, used below to derive docid through productIdToDocId.
        ManagedDataObject info1 = otLibrary.getInstance().getDocument(
                                   beginRangeLocation.GetProductId());

        otEPubWordLocation startLocation = startL.getWordLocation();
        otEPubWordLocation endLocation = endL.getWordLocation();
        otVerseLocation startVerse = startL.getVerseLocation();
        otVerseLocation endVerse = endL.getVerseLocation();
        DatabaseAccessor dbAccessor = this.dataContext;

        if (dbAccessor != null)
        {
            new SettingsMap();

            if (startVerse != null)
            {
                this.putInt64AtColumnNamed("book_begin", startVerse.book);
                this.putInt64AtColumnNamed("chapter_begin", startVerse.chapter);
                this.putInt64AtColumnNamed("verse_begin", startVerse.verse);
            }

            if (endVerse != null)
            {
                this.putInt64AtColumnNamed("book_end", endVerse.book);
                this.putInt64AtColumnNamed("chapter_end", endVerse.chapter);
                this.putInt64AtColumnNamed("verse_end", endVerse.verse);
            }

            if (startLocation != null && endLocation != null && info1 != null)
            {
                OtString startPhrase = null;
                OtString endPhrase = null;

                documentId = CodeIdTable.productIdToDocId(info1.GetObjectId());

                // The locations are queried a second time, so a change made since the first query
                // is reflected in the phrases and span.
                rangeLocations = this.queryLocations(filterDupes, false);
                if (rangeLocations != null && rangeLocations.items.size() > 0)
                {
                    AnnotationLocation firstLocationRange = (AnnotationLocation)rangeLocations.getItem((long)0);
                    AnnotationLocation lastLocationRange =
                        (AnnotationLocation)rangeLocations.getItem(rangeLocations.items.size() - 1);

                    // Sum the word spans of all locations
                    long wordCount = 0;

                    for (int i = 0; i < rangeLocations.items.size(); ++i)
                    {
                        // Spans add across all locations; for example, 6, 120 and 3 give 129.
                        wordCount += ((AnnotationLocation)rangeLocations.getItem(i)).
                                     getInt64AtColumnNamed("total_word_span");
                    }

                    startPhrase = firstLocationRange.getStringAtColumnNamed("start_phrase");
                    endPhrase = lastLocationRange.getStringAtColumnNamed("end_phrase");

                    this.putStringAtColumnNamed("start_phrase", startPhrase);
                    this.putStringAtColumnNamed("end_phrase", endPhrase);
                    this.putInt64AtColumnNamed("total_word_span", wordCount);

                }
                else
                {
                    OtString error = OtString.format(
                            "This annotation failed to set the deprecated word based location info when we expected it to have that info. AnnId: %1$d",
                            this.GetObjectId());
                    otLogger.Instance().LogWarning(error);
                    // Resetting docid to 0 makes the branch below write -1 into all four record
                    // and offset columns.
                    documentId = 0;
                }
            }

            this.putInt64AtColumnNamed("docid", documentId);
            this.putInt64AtColumnNamed("docid_version", 0L);

            // The four record and offset columns get 10 when a docid was set and -1 otherwise.
            if (documentId > 0)
            {
                this.putInt64AtColumnNamed("record_begin", 10L);
                this.putInt64AtColumnNamed("offset_begin", 10L);
                this.putInt64AtColumnNamed("record_end", 10L);
                this.putInt64AtColumnNamed("offset_end", 10L);
            }
            else
            {
                this.putInt64AtColumnNamed("record_begin", -1L);
                this.putInt64AtColumnNamed("offset_begin", -1L);
                this.putInt64AtColumnNamed("record_end", -1L);
                this.putInt64AtColumnNamed("offset_end", -1L);
            }

            if (this.Save())
            {
                long annotationId = this.GetObjectId();
                CollectionLoader item = new CollectionLoader();
                item.rowId = annotationId;
                item.loadItems();

                otNotificationCenter.Instance().PostNotification(this, "annotation_changed", item);
            }
        }
    }

    public final otVerseLocation getVerseLocation()
    {
        boolean ignoreDeprecatedLocationData = true;
        // Passes filter false and lightweight true, so the list is unvalidated and stays in query
        // order; the first row is used, and its verse only if it has a verse begin. Returns null
        // when nothing applies.
        ObjectList rangeLocations = this.queryLocations(!ignoreDeprecatedLocationData, true);
        AnnotationLocation beginRangeLocation = null;
        if (rangeLocations != null && rangeLocations.items.size() > 0)
        {
            beginRangeLocation = (AnnotationLocation)rangeLocations.getItem((long)0);
        }

        ReadingLocation startLocation = null;
        if (beginRangeLocation != null && beginRangeLocation.hasVerseBegin())
        {
            startLocation = beginRangeLocation.getBeginLocation();
        }

        return startLocation == null ? null : startLocation.getVerseLocation();
    }
}
