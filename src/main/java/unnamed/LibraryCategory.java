/*
 * Library category backed by a row of the "categories" table. It offers a localized display name,
 * a fixed sort rank, an emptiness check and the category's product list. The product list is
 * computed from the mapping table on demand and cached under mLock. OnLibraryChange clears it for
 * relevant change events, and the constructor registers the object with HandlerRegistry so that
 * those events can reach it.
 */
package unnamed;

import core.otBook.library.otLibrary;

public class LibraryCategory extends ManagedDataObject implements LibraryCollection, LibraryChangeListener  {

    public final otLibrary library;
    public OtString displayName;

    public ElementList cachedProducts;

    public static TableBuilder tableModel;

    static {
        // Calls localize for each category resource key during class load; tableModel is then left
        // null so TableModel builds it on first use.
        StringResources.localize("lib_cat_academic");
        StringResources.localize("lib_cat_apparatus");
        StringResources.localize("lib_cat_bibles");
        StringResources.localize("lib_cat_maps");
        StringResources.localize("lib_cat_bible_study_tools");
        StringResources.localize("lib_cat_bible_study_guide");
        StringResources.localize("lib_cat_christian_ebooks");
        StringResources.localize("lib_cat_christian_fiction");
        StringResources.localize("lib_cat_christian_living");
        StringResources.localize("lib_cat_commentaries");
        StringResources.localize("lib_cat_cross_references");
        StringResources.localize("lib_cat_daily_reading");
        StringResources.localize("lib_cat_devotionals");
        StringResources.localize("lib_cat_dictionaries");
        StringResources.localize("lib_cat_ebooks");
        StringResources.localize("lib_cat_favorites");
        StringResources.localize("lib_cat_greek_and_hebrew_tools");
        StringResources.localize("lib_cat_images");
        StringResources.localize("lib_cat_maps");
        StringResources.localize("lib_cat_original_languages");
        StringResources.localize("lib_cat_outlines");
        StringResources.localize("lib_cat_prayer");
        StringResources.localize("lib_cat_quick_reference");
        StringResources.localize("lib_cat_sermons");
        StringResources.localize("lib_cat_study_bible");
        StringResources.localize("lib_cat_study_bibles");
        StringResources.localize("lib_cat_theology");
        StringResources.localize("lib_cat_word_study");
        LibraryCategory.tableModel = null;
    }

    public LibraryCategory() {
        this(-1L, null);
    }

    public LibraryCategory(final long n, final otLibrary mManagedDataSet) {
        super(n, TableName(), (mManagedDataSet != null) ? mManagedDataSet.GetManagedDataContext() : null);
        this.cachedProducts = null;
        // Registration happens before library and displayName are assigned.
        HandlerRegistry.getInstance().register(this);
        this.library = mManagedDataSet;
        this.displayName = null;
    }

    /**
     * The helper is given the nullable "title" column; the column object it returns is then filled
     * in as "user_category" and added.
     */
    public static TableBuilder TableModel() {
        if (LibraryCategory.tableModel == null) {
            LibraryCategory.tableModel = new TableBuilder("categories", false);
            final SqlColumn sqlColumn = new SqlColumn();
            sqlColumn.columnName = "title";
            sqlColumn.sqlType = 1;
            sqlColumn.nullable = true;
            sqlColumn.primaryKey = false;
            final SqlColumn nextColumn = SchemaHelper.addColumn(LibraryCategory.tableModel, sqlColumn);
            nextColumn.columnName = "user_category";
            nextColumn.sqlType = 2;
            nextColumn.nullable = true;
            nextColumn.primaryKey = false;
            LibraryCategory.tableModel.addColumn(nextColumn);
        }
        return LibraryCategory.tableModel;
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }

    // Fixed display order for well-known category ids; everything else sorts last.
    public final int getSortRank() {
        // Only rows with the default unique id get a special rank; the id is narrowed to int
        // before comparing.
        if (this.hasDefaultUniqueId()) {
            final long n = (int)this.GetObjectId();
            if (n == 298L || n == 300L || n == 261L) {
                return 1;
            }
            if (n == 297L) {
                return 2;
            }
            if (n == 343L) {
                return 3;
            }
            if (n == 262L) {
                return 4;
            }
            if (n == 267L || n == 317L) {
                return 5;
            }
            if (n == 302L) {
                return 6;
            }
            if (n == 320L) {
                return 7;
            }
            if (n == 311L) {
                return 8;
            }
            if (n == 319L) {
                return 9;
            }
        }
        return 42;
    }

    @Override
    public final long CompareToObject(final SearchableItem isearchableitem) {
        final LibraryCategory category3 = ComparableObject.asType(isearchableitem, LibraryCategory.class);
        if (isearchableitem != null && category3 != null) {
            return category3.getSortRank() - this.getSortRank();
        }
        return 0L;
    }

    /**
     * Builds the key "lib_cat_" plus the title, lowercased with spaces turned into underscores:
     * "Bible Study Tools" becomes "lib_cat_bible_study_tools". If no resource exists, or the
     * resource equals the key itself, the raw title is used. The result is cached for the object's
     * lifetime.
     */
    public final OtString getDisplayName() {
        if (this.displayName == null) {
            final OtString title = this.getStringAtColumnNamed("title");
            final Object[] array = { title.value };
            final MutableText format = MutableText.format("lib_cat_%1$s", array);
            format.toLowerCaseText();
            format.replaceAll2(" ", "_", false);
            final String stringResource = StringResources.localizer.getStringResource(format.buffer.toString());
            if (stringResource != null && !format.equalsWithCase(stringResource, true)) {
                this.displayName = new OtString(stringResource);
            }
            else {
                this.displayName = title;
            }
        }
        return this.displayName;
    }

    /**
     * A cached non-empty product list answers at once. An empty or absent cache falls back to
     * querying the mapping table for this category's rows, and returns false at the first product
     * that is visible in the library. Without a library the category counts as empty.
     */
    public final boolean isEmpty() {
        synchronized (this.mLock) {
            if (this.cachedProducts != null && this.cachedProducts.items.size() > 0) {
                return false;
            }
        }
        if (this.library != null) {
            final Object[] array = new Object[2];
            final SortSpec mappingTableStringsForTables = this.library.GetMappingTableStringsForTables(LibraryProduct.TableName(), TableName());
            final SelectQuery selectQuery = new SelectQuery(mappingTableStringsForTables.name);
            final WhereClause whereClause = new WhereClause();
            final String primarySortColumn = mappingTableStringsForTables.primarySortColumn;
            whereClause.addEqualsCondition(this.GetObjectId(), primarySortColumn);
            selectQuery.whereClause = whereClause;
            array[0] = mappingTableStringsForTables.secondarySortColumn;
            array[1] = mappingTableStringsForTables.name;
            selectQuery.setCustomSql(OtString.format("SELECT id, %1$s FROM %2$s", array), null);
            selectQuery.startIndex = 0;
            selectQuery.flags = 1;
            final ObjectList queryIuids = this.library.GetManagedDataContext().queryIuids(selectQuery, false);
            if (queryIuids.items.size() > 0) {
                for (int i = 0, size = queryIuids.items.size(); i < size; ++i) {
                    final long value = ((LongValue)queryIuids.getItem(i)).value;
                    final LibraryProduct document = this.library.getDocument(value);
                    if (document != null && document.isVisibleInLibrary()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final OtString GetTableName() {
        return LibraryCategory.tableModel.GetTableName();
    }

    @Override
    public final ElementList getProducts() {
        synchronized (this.mLock) {
            if (this.cachedProducts != null) {
                return this.cachedProducts;
            }
        }
        final ElementList list;
        if (this.library == null) {
            list = null;
        } else {
            final ManagedDataContext managedDataContext;
            synchronized (this.mLock) {
                managedDataContext = this.mManagedDataContext;
            }
            final Object[] array = { LibraryProduct.TableName().value, null, null, null, "component_product_id", CollectionComponent.TableName().value, "role", 1, 2, 3, "title" };
            final SortSpec mappingTableStringsForTables = this.library.GetMappingTableStringsForTables(LibraryCategory.tableModel.GetTableName(), LibraryProduct.TableName());
            final SelectQuery selectQuery = new SelectQuery();
            array[1] = mappingTableStringsForTables.name;
            array[2] = mappingTableStringsForTables.primarySortColumn;
            array[3] = mappingTableStringsForTables.secondarySortColumn;
            selectQuery.tableName = mappingTableStringsForTables.name;
            selectQuery.setCustomSql(OtString.format("SELECT %1$s.rowid, %2$s.id FROM %1$s INNER JOIN %2$s ON %1$s.rowid = %2$s.%4$s                                             WHERE %2$s.%3$s = ? AND %1$s.rowid NOT IN (SELECT %5$s FROM %6$s WHERE %7$s IN (%8$d, %9$d, %10$d))                                             ORDER BY %11$s COLLATE NOCASE", array), ItemList.fromId(this.GetObjectId()));
            selectQuery.flags = 0;
            selectQuery.startIndex = 1;
            // The query runs between beginTransaction and endTransaction on the context read under
            // the lock.
            managedDataContext.beginTransaction();
            final ObjectList queryIuids = this.mManagedDataContext.queryIuids(selectQuery, false);
            managedDataContext.endTransaction();
            final ElementList list2 = new ElementList();
            if (queryIuids.items.size() > 0) {
                // Ids of zero or less are skipped, and a product is kept only if it exists, is
                // visible in the library and its license allows opening.
                for (int i = 0, size = queryIuids.items.size(); i < size; ++i) {
                    final long value = ((LongValue)queryIuids.getItem(i)).value;
                    if (value > 0L) {
                        final LibraryProduct document = this.library.getDocument(value);
                        if (document != null && document.isVisibleInLibrary() && document.getLicense().canOpen()) {
                            list2.add(document);
                        }
                    }
                }
            }
            list = list2;
        }
        ElementList nodeList = null;
        if (list != null) {
            nodeList = list.toNodeList();
        }
        // A null result, which happens when there is no library, is stored too, so the next call
        // queries again.
        synchronized (this.mLock) {
            this.cachedProducts = nodeList;
        }
        return nodeList;
    }

    @Override
    public final void OnLibraryChange(final LibraryChangedEventArgs libraryChangedEventArgs) {
        switch(libraryChangedEventArgs.changeType) {
            default:
                return;
            case 7:
            case 8:
                final Long id = this.GetObjectId();
                if (libraryChangedEventArgs.productIds.set.contains(id)) {
                    synchronized (this.mLock) {
                        this.cachedProducts = null;
                    }
                }
                return;
            case 1:
            case 3:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 28:
            case 29:
            case 31:
                synchronized (this.mLock) {
                    this.cachedProducts = null;
                }
        }
    }
}
