/*
 * Wraps one row of study_guide_content_sections, a related-content section with a type, title,
 * flags and sort order, and manages the book config rows that belong to it. A section's linked
 * rows are found through the data model's relationship between the section table and each child
 * table. That relationship supplies the table and linking column used in raw SQL. CheckDocument
 * decides from section type, content classes and product categories whether a product belongs,
 * then adds or deletes its RCBookConfig row inside one transaction. GetBooks and GetContentClasses
 * read the child rows back in sort_index and class_id order.
 */
package core.otRelatedContent.config;

import core.otFoundation.application.otNotificationCenter;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQuerySection;

import java.util.Iterator;

import unnamed.AnnotationSearchHelper;
import unnamed.ArrayIterator;
import unnamed.Book;
import unnamed.DataReader;
import unnamed.DatabaseAccessor;
import unnamed.DispatchAdapter;
import unnamed.DisposableHandle2;
import unnamed.IndexedSequence;
import unnamed.ItemList;
import unnamed.LazyValue;
import unnamed.LibraryDispatcher;
import unnamed.LibraryProduct;
import unnamed.ManagedDataObject;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.PathBuilderUtils;
import unnamed.RelatedContentRecord;
import unnamed.BookRelatedContentSource;
import unnamed.SortSpec;
import unnamed.SqliteDataContext;
import unnamed.SqliteRowReader;
import unnamed.StringResources;
import unnamed.TableBuilder;

public class RCSectionConfig extends ManagedDataObject implements IRCQuerySection {
    public static final String CONTENT_SECTION_TABLE_NAME_WCHAR = "study_guide_content_sections";
    public static final String SECTION_CONTENT_TYPE_COL_WCHAR = "section_content_type";
    public static final String SECTION_ENABLED_COL_WCHAR = "enabled";
    public static final String SECTION_EXPANDED_COL_WCHAR = "section_expanded";
    public static final String SECTION_GROUP_BY_COL_WCHAR = "group_by";
    public static final String SECTION_OPEN_BOOK_TO_FIRST_LOC_WCHAR = "open_to_first_loc";
    public static final String SECTION_SHOW_EMPTY_HITS_COL_WCHAR = "show_empty_hits";
    public static final String SECTION_SORT_ORDER_COL_WCHAR = "sort_order";
    public static final String SECTION_TITLE_COL_WCHAR = "title";
    public static final String SECTION_TYPE_COL_WCHAR = "section_type";
    public static LazyValue sTableModel = new LazyValue(new LibraryDispatcher(6));
    /**
     * Null when the section is built without a provider; GetBooks then returns an empty array, and
     * book configs created here share this provider.
     */
    public RCUserQueryProvider mManager;

    public RCSectionConfig(long id, RCUserQueryProvider rCUserQueryProvider) {
        super(id, TableName(), rCUserQueryProvider != null ? rCUserQueryProvider.GetManagedDataContext() : null);
        this.mManager = rCUserQueryProvider;
    }

    /**
     * Static entry that builds a book config bound to the given section's provider; rowId must be
     * non-null because it is unboxed.
     */
    public static RCBookConfig newBookConfig(RCSectionConfig config, Long rowId) {
        return config.createBookConfig(rowId);
    }

    private RCBookConfig createBookConfig(Long rowId) {
        return new RCBookConfig(rowId.longValue(), this.mManager);
    }

    public static TableBuilder getTableDefinition() {
        return buildTableDefinition();
    }

    private static Integer readContentClass(DataReader cursor) {
        // Reads the first column as a 64-bit integer and narrows it to int.
        return (int) ((SqliteRowReader) cursor).readLong(0);
    }

    // Adds or removes the document depending on whether it matches this section's type and content classes.
    public void CheckDocument(LibraryProduct libraryProduct) {
        // A null product does nothing and opens no transaction.
        if (libraryProduct != null) {
            this.mManagedDataContext.beginTransaction();
            int bookSetKind = libraryProduct.getBookSetKind();
            boolean changed = true;
            // Products whose set kind is 1, 7 or 8 never qualify for entity, book or location
            // sections.
            boolean isBookSet = bookSetKind == 1 || bookSetKind == 8 || bookSetKind == 7;
            ObjectArray contentClasses = GetContentClasses();
            int sectionType = GetSectionType();
            boolean shouldContain = false;
            // Entity sections (type 2) take a product when its content is in the dictionary
            // category or its annotation content source reports entities.
            if (sectionType == 2) {
                if (!isBookSet) {
                    Book content = libraryProduct.getContent();
                    if (content != null && content.hasCategory("dictionary")) {
                        shouldContain = true;
                    } else {
                        IRCContentSource source = new AnnotationSearchHelper(libraryProduct).getContentSource();
                        if (source != null && source.HasEntities()) {
                            shouldContain = true;
                        }
                    }
                }
            } else if ((sectionType == 1 || sectionType == 3) && !isBookSet) {
                for (int index = 0; index < contentClasses.length; index++) {
                    int num = (Integer) contentClasses.elements[index];
                    // Class 13 (otRCContentClass.Video) matches an available product of document
                    // type 7 without looking at its content.
                    if (num == 13 && libraryProduct.getDocumentType() == 7 && libraryProduct.isAvailable()) {
                        shouldContain = true;
                        break;
                    }
                    Book content = libraryProduct.getContent();
                    if (content != null) {
                        // Classes 14, 2 and 17 (Bible, Commentary, Dictionary) match when the
                        // content has the matching category and the product is both visible and
                        // available.
                        if ((num == 14 && content.hasCategory("bible") || num == 2 && content.hasCategory("commentary")
                                || num == 17 && content.hasCategory("dictionary"))
                                && libraryProduct.isVisibleInLibrary() && libraryProduct.isAvailable()) {
                            shouldContain = true;
                            break;
                        }
                        BookRelatedContentSource contentOptions = content.createBibleOptions();
                        LazyValue contentQuery = RelatedContentRecord.CONTENT_QUERY;
                        // Otherwise the product's own database is asked whether any rc_content row
                        // fits a where clause built from the section's whole class list.
                        String query = BookRelatedContentSource.buildWhereClause(String.format("%1$s.rowid", "rc_content"), null, contentClasses);
                        if ((Boolean) ((SqliteDataContext) contentOptions.database).Query(query, SqliteDataContext.Any)) {
                            shouldContain = true;
                            break;
                        }
                    }
                }
            }
            // Not wanted but present means delete. Present and wanted, or absent and not wanted,
            // means no change. Wanted but absent means add a new row.
            boolean contains = Contains(libraryProduct);
            if (!shouldContain && contains) {
                RemoveDocument(libraryProduct.GetObjectId());
                changed = false;
            } else if (contains || !shouldContain) {
                changed = false;
            } else {
                SortSpec relationship = RCUserQueryProvider.DataModel().findPairFor(TableName(), RCBookConfig.TableName());
                // A row id of zero or less means creation failed, and nothing is linked or saved.
                long rowId = this.mManagedDataContext.createObject(RCBookConfig.TableName(), null);
                if (rowId > 0) {
                    RCBookConfig bookConfig = new RCBookConfig(rowId, this.mManager);
                    this.mManagedDataContext.associateObjects(this, bookConfig);
                    bookConfig.SetProductId(libraryProduct.GetObjectId());
                    bookConfig.SetEnabled(true);
                    Object[] formatArgs = new Object[3];
                    formatArgs[0] = "sort_index";
                    formatArgs[1] = relationship.secondaryKey;
                    formatArgs[2] = relationship.primarySortColumn;
                    // Finds the highest sort_index among this section's book rows, using the
                    // relationship's table and linking column. For existing indexes 1, 2 and 5 the
                    // new row gets 6; with no row read it gets 1.
                    DisposableHandle2 result = this.mManagedDataContext.database.prepareQuery(String.format("SELECT max(%1$s) FROM %2$s WHERE %3$s = ?", formatArgs), ItemList.fromId(GetObjectId()));
                    long maxSortIndex = 0;
                    try {
                        if (result != null) {
                            if (((SqliteRowReader) result).hasRow()) {
                                maxSortIndex = ((SqliteRowReader) result).readLong(0);
                            }
                        }
                        bookConfig.SetSortIndex(maxSortIndex + 1);
                    } finally {
                        if (result != null) {
                            result.Dispose();
                        }
                    }
                    // Save runs only after the product id, enabled flag and sort index are all set
                    // on the new row.
                    bookConfig.Save();
                } else {
                    changed = false;
                }
            }
            this.mManagedDataContext.endTransaction();
            // Only the add path leaves changed true, so the notification fires after the
            // transaction ends and only for newly added products of document type 7.
            if (changed && libraryProduct.getDocumentType() == 7) {
                otNotificationCenter.Instance().PostNotification(this, "rc_config_changed");
            }
        }
    }

    public boolean Contains(LibraryProduct libraryProduct) {
        if (libraryProduct == null) {
            return false;
        }
        // Membership means a book config row exists for this product under this section; a lookup
        // result of -1 means absent.
        return _getExistingBookConfigId(libraryProduct.GetObjectId()) > 0;
    }

    @Override
    public IndexedSequence GetBooks() {
        if (this.mManager == null) {
            return new ObjectArray(IRCQueryBook.class, 0);
        }
        SortSpec relationship = RCUserQueryProvider.DataModel().findPairFor(TableName(), RCBookConfig.TableName());
        // Selects book rows whose linking column equals this section's id, ordered by sort_index,
        // and copies them into a list typed as IRCQueryBook.
        ObjectArray queryRows = this.mManager.QueryRows(RCBookConfig.class, RCBookConfig.TableName().value, String.format("%1$s = %2$d", relationship.primarySortColumn, GetObjectId()), "sort_index", new DispatchAdapter(this, 26));
        ObjectList2 books = new ObjectList2(IRCQueryBook.class);
        Iterator it = queryRows.iterator();
        while (true) {
            ArrayIterator arrayIterator = (ArrayIterator) it;
            if (!arrayIterator.hasNext()) {
                return books;
            }
            books.addItem((RCBookConfig) arrayIterator.next());
        }
    }

    @Override
    public ObjectArray GetContentClasses() {
        Object[] formatArgs = new Object[3];
        formatArgs[0] = "class_id";
        formatArgs[1] = "study_guide_section_class";
        SortSpec relationship = RCUserQueryProvider.DataModel().findPairFor(TableName(), RCSectionContentType.TableName());
        DatabaseAccessor databaseAccessor = this.mManagedDataContext.database;
        long objectId = GetObjectId();
        formatArgs[2] = relationship.primarySortColumn;
        // Reads this section's class ids from study_guide_section_class in ascending order; a null
        // cursor yields an empty list.
        String query = String.format("        SELECT %1$s         FROM %2$s         WHERE %3$s = ?         ORDER BY %1$s", formatArgs);
        ItemList single = ItemList.fromId(objectId);
        ObjectList2 contentClasses = new ObjectList2(Integer.class);
        DataReader cursor = databaseAccessor.querySingleWithArgs(new OtString(query), single);
        while (true) {
            try {
                if (cursor != null) {
                    if (!((SqliteRowReader) cursor).hasRow()) {
                        break;
                    }
                    // readContentClass boxes each id as an Integer, which CheckDocument unboxes
                    // from the element array.
                    contentClasses.addItem(readContentClass(cursor));
                } else {
                    break;
                }
            } catch (Throwable th) {
                cursor.Dispose();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.Dispose();
        }
        return contentClasses.toTypedList();
    }

    public long GetContentType() {
        return getInt64AtColumnNamed("section_content_type");
    }

    public RCBookConfig GetDocument(long productId) {
        // Returns a new wrapper over the existing row, or null when this section has no row for
        // the product.
        long configId = _getExistingBookConfigId(productId);
        if (configId > 0) {
            return new RCBookConfig(configId, this.mManager);
        }
        return null;
    }

    public int GetGroupBy() {
        return (int) Get_GroupBy();
    }

    @Override
    public int GetSectionType() {
        return (int) Get_SectionType();
    }

    public long GetSortIndex() {
        // Section order is kept in sort_order, not in sort_index as on book rows.
        return getInt64AtColumnNamed("sort_order");
    }

    @Override
    public OtString GetTableName() {
        return TableName();
    }

    @Override
    public String GetTitle() {
        OtString title = Get_Title();
        // A null or empty title returns an empty string without a lookup. Otherwise a resource key
        // is built from the title and its localized string is returned; for example, "People and
        // Places" becomes the key "rg_section_people_and_places".
        if (title == null || title.value.length() == 0) {
            return "";
        }
        MutableText format = MutableText.format("%1$s_%2$s", "rg_section", title.value);
        format.toLowerCaseText();
        format.replaceAll2(" ", "_", false);
        return StringResources.localizer.getStringResource(format.buffer.toString());
    }

    public long Get_GroupBy() {
        return getInt64AtColumnNamed("group_by");
    }

    public long Get_SectionType() {
        return getInt64AtColumnNamed("section_type");
    }

    public OtString Get_Title() {
        return getStringAtColumnNamed("title");
    }

    @Override
    public boolean IsEnabled() {
        return getInt64AtColumnNamed("enabled") != 0;
    }

    public boolean IsOpenBookToFirstLocation() {
        return getInt64AtColumnNamed("open_to_first_loc") != 0;
    }

    public boolean IsSectionExpanded() {
        return getInt64AtColumnNamed("section_expanded") != 0;
    }

    @Override
    public boolean IsShowEmptyHits() {
        return getInt64AtColumnNamed("show_empty_hits") != 0;
    }

    public void RemoveDocument(long productId) {
        long configId = _getExistingBookConfigId(productId);
        if (configId > 0) {
            // Deletes through the context's delete rules; nothing happens when this section has no
            // row for the product.
            this.mManagedDataContext.applyDeleteRules(new RCBookConfig(configId, this.mManager));
        }
    }

    public void SetContentType(long contentType) {
        putInt64AtColumnNamed("section_content_type", contentType);
    }

    public void SetEnabled(boolean enabled) {
        putInt64AtColumnNamed("enabled", enabled ? 1L : 0L);
    }

    public void SetGroupBy(int groupBy) {
        Set_GroupBy(groupBy);
    }

    public void SetOpenBookToFirstLocation(boolean openToFirstLocation) {
        putInt64AtColumnNamed("open_to_first_loc", openToFirstLocation ? 1L : 0L);
    }

    public void SetSectionExpanded(boolean expanded) {
        putInt64AtColumnNamed("section_expanded", expanded ? 1L : 0L);
    }

    public void SetSectionType(int sectionType) {
        Set_SectionType(sectionType);
    }

    public void SetShowEmptyHits(boolean showEmptyHits) {
        putInt64AtColumnNamed("show_empty_hits", showEmptyHits ? 1L : 0L);
    }

    public void SetSortIndex(long sortIndex) {
        putInt64AtColumnNamed("sort_order", sortIndex);
    }

    public void SetTitle(String str) {
        Set_Title(str);
    }

    public void Set_GroupBy(long groupBy) {
        putInt64AtColumnNamed("group_by", groupBy);
    }

    public void Set_SectionType(long sectionType) {
        putInt64AtColumnNamed("section_type", sectionType);
    }

    public void Set_Title(OtString otString) {
        putStringAtColumnNamed("title", otString);
    }

    public static TableBuilder TableModel() {
        return (TableBuilder) sTableModel.get();
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }

    private static TableBuilder buildTableDefinition() {
        // section_type is the column named in newTableModel. title is the only column read and
        // written as a string; the others use 64-bit integers.
        TableBuilder tableBuilder = PathBuilderUtils.newTableModel("study_guide_content_sections", 2, "section_type", true, 0);
        tableBuilder.addColumn(2, 0, "section_content_type");
        tableBuilder.addColumn(2, 0, "enabled");
        tableBuilder.addColumn(1, 0, "title");
        tableBuilder.addColumn(2, 0, "sort_order");
        tableBuilder.addColumn(2, 0, "open_to_first_loc");
        tableBuilder.addColumn(2, 0, "group_by");
        tableBuilder.addLongColumn(2, 0, 0L, "show_empty_hits");
        tableBuilder.addLongColumn(1, 0, 1L, "section_expanded");
        return tableBuilder;
    }

    public void Set_Title(String str) {
        Set_Title(new OtString(str));
    }

    public long _getExistingBookConfigId(long productId) {
        SortSpec relationship = RCUserQueryProvider.DataModel().findPairFor(TableName(), RCBookConfig.TableName());
        Object[] formatArgs = new Object[3];
        formatArgs[0] = relationship.secondaryKey;
        formatArgs[1] = "product_id";
        formatArgs[2] = relationship.primarySortColumn;
        // Looks up the rowid of this product's book row under this section. Parameters bind in
        // placeholder order: product id first, section id second.
        String query = String.format("SELECT rowid FROM %1$s WHERE %2$s = ? AND %3$s = ?", formatArgs);
        ItemList params = ItemList.fromId(productId);
        params.addId(GetObjectId());
        DisposableHandle2 result = this.mManagedDataContext.database.prepareQuery(query, params);
        // Stays -1 when the statement is null or has no row; callers treat it as absent by testing
        // for a value above zero.
        long rowId = -1;
        try {
            if (result != null) {
                if (((SqliteRowReader) result).hasRow()) {
                    rowId = ((SqliteRowReader) result).readLong(0);
                }
            }
            if (result != null) {
                result.Dispose();
            }
            return rowId;
        } catch (Throwable th) {
            result.Dispose();
            throw th;
        }
    }
}
