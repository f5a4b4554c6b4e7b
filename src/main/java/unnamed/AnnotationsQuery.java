/*
 * Builds and rebuilds the SQL query behind a cached list of annotations. Each setter stores a
 * filter under lock5 and sets dirty2, and nothing is rebuilt until refresh runs. refresh assembles
 * a new SelectQuery, carries over the old query's order terms and limit, swaps it in under the
 * inherited lock, marks the cache dirty and then lets the superclass reload. Notifications that
 * rows were added to or removed from the annotations, highlighter or color tables also mark the
 * cache dirty. Sort options become ORDER BY text through getSortOrder and applySortOrder.
 */
package unnamed;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public final class AnnotationsQuery extends ManagedDataListCache {

    public final AnnotationManager database;
    /**
     * Matched against the secondary column of the mapping table between annotations and user tags;
     * a value of 0 or less adds no condition.
     */
    public long bookFilter;
    /**
     * When above 0, it is compared with the annotations style column.
     */
    public long chapterFilter;
    /**
     * When above 0, it is compared with the annotations color column.
     */
    public long verseFilter;
    /**
     * Held by every setter, and by refresh, while they touch the filter fields and dirty2; it is
     * separate from the inherited lock that the query swap uses.
     */
    public final Object lock5 = new Object();
    /**
     * 273 is the value that adds no annotation_type_id condition; any other value is matched
     * exactly.
     */
    public int annotationType = 273;
    /**
     * refresh rebuilds the query only while this is true and clears it afterwards.
     */
    public boolean dirty2;
    public OtString searchText;
    /**
     * Once setTextBasedOnly sets this, nothing in this class clears it again.
     */
    public boolean textBasedOnly;

    public AnnotationsQuery(AnnotationManager database) {
        super(database, "annotations");
        this.database = database;
    }

    @Override
    public void HandleNotification(ComparableObject subject, String path, ComparableObject property) {
        // Only add and remove notifications count, and the affected table name arrives as the
        // property.
        if (path == "CreateNewManagedDataObjectInTable" ||
                StringUtils.equals(path, "CreateNewManagedDataObjectInTable") ||
                path == "RemovedManagedDataObjectFromTable" ||
                StringUtils.equals(path, "RemovedManagedDataObjectFromTable")) {

            // Called before the comparisons below, which read Annotation.highlighterTableName and
            // colorColumnCache.
            Annotation.loadHighlighterSchema();
            // A null result skips marking.
            OtString table = ComparableObject.asType(property, OtString.class);
            if (table != null &&
                    (table.equalsIgnoreCase(Annotation.highlighterTableName) ||
                            table.equalsIgnoreCase(Annotation.colorColumnCache) ||
                            table.equalsWithCase("annotations", true))) {
                markDirty();
            }
        }
    }

    @Override
    public void refresh() {

        // Everything up to the swap runs under lock5, so setters wait until a rebuild finishes.
        // super.refresh runs after the lock is released, whether or not anything was rebuilt.
        synchronized (lock5) {
            if (dirty2) {

                SelectQuery freshQuery = null;
                final ObjectArray oldOrderTerms;
                // The old order terms are copied under the old query's queryLock before the new
                // query replaces it.
                synchronized (query.queryLock) {
                    oldOrderTerms = query.orderTerms.toTypedList();
                }
                int oldLimit = query.limit;
                WhereClause whereClause = new WhereClause();
                freshQuery = new SelectQuery();

                // With bookFilter 5, the query becomes custom SQL: it selects the rowid and
                // primarySortColumn of the mapping table, left-joins annotations on that column,
                // and starts the WHERE clause with secondarySortColumn = 5. Without a book filter,
                // the query reads the annotations table directly.
                if (bookFilter > 0) {
                    Object[] args = new Object[3];
                    SortSpec mapping = database.GetMappingTableStringsForTables(Annotation.TableName(), UserTagsTable.TableName());
                    args[0] = freshQuery.tableName = mapping.name;
                    args[1] = mapping.primarySortColumn;
                    args[2] = Annotation.TableName().value;
                    freshQuery.setCustomSql(OtString.format("SELECT %1$s.rowid, %1$s.%2$s FROM %1$s LEFT JOIN %3$s ON %1$s.%2$s = %3$s.rowid", args), null);
                    whereClause.addEqualsCondition(bookFilter, mapping.secondarySortColumn);
                    freshQuery.startIndex = 0;
                    freshQuery.flags = 1;
                } else {
                    freshQuery.setTableName(Annotation.TableName());
                }

                if (chapterFilter > 0) {
                    // Column names are qualified with the annotations table name so they stay
                    // unambiguous in the join form of the query.
                    String columnName = String.format("%1$s.%2$s", Annotation.TableName().value, Annotation.styleColumn().value);
                    whereClause.addEqualsCondition(chapterFilter, columnName);
                }

                if (verseFilter > 0) {
                    String columnName = String.format("%1$s.%2$s", Annotation.TableName().value, Annotation.colorColumn().value);
                    whereClause.addEqualsCondition(verseFilter, columnName);
                }

                if (annotationType != 273) {
                    String columnName = String.format("%1$s.%2$s", Annotation.TableName().value, "annotation_type_id");
                    // For example, annotationType 3 adds annotation_type_id = 3 on the annotations
                    // table.
                    whereClause.addEqualsCondition(annotationType, columnName);
                }

                // Annotations of audio products (document type 2, as ProductInfo maps "audio") are
                // left out when only text based ones are asked for; those without a document stay.
                if (textBasedOnly) {
                    String columnName = String.format("IFNULL(%1$s.%2$s, 0)", Annotation.TableName().value, "document_type");
                    whereClause.addParamCondition(columnName, 2, " != ");
                }

                OtString search = searchText;
                // A null or empty search adds nothing. For the search "grace", the clause gains
                // "(title LIKE ? OR content LIKE ?)", preceded by AND when other conditions exist.
                // The parameter "%grace%" is then bound twice, once for each placeholder.
                if (search != null && search.value.length() > 0) {
                    MutableText condition = whereClause.sql;
                    MutableText filtered = new MutableText(new OtString(condition));
                    if (filtered.buffer.length() > 0) {
                        filtered.appendString(" AND ");
                    }
                    filtered.appendFormat("(%1$s LIKE ? OR %2$s LIKE ?)", "title", "content");

                    ItemList parameters = whereClause.parameters;
                    // A fresh parameter list is made when the clause has none yet, and it is
                    // attached back only when it is new.
                    if (parameters == null) parameters = new ItemList();

                    String param = String.format("%%%1$s%%", searchText.value);
                    parameters.addString(param);
                    parameters.addString(param);
                    whereClause.sql = null;
                    whereClause.sql = new MutableText(filtered);
                    if (parameters != whereClause.parameters) {
                        whereClause.parameters = parameters;
                    }
                }

                freshQuery.whereClause = whereClause;
                // The copied terms are added back in their old order after clearing, which keeps
                // the previous sort.
                synchronized (freshQuery.queryLock) {
                    freshQuery.orderTerms.Clear();
                    Iterator iterator = oldOrderTerms.iterator();
                    while (iterator.hasNext()) {
                        String term = (String) iterator.next();
                        freshQuery.orderTerms.addItem(term);
                    }
                }
                freshQuery.limit = oldLimit;
                // The swap and markDirty happen together under the inherited lock.
                synchronized (lock) {
                    query = freshQuery;
                    markDirty();
                }
                dirty2 = false;
            }
        }
        super.refresh();
    }

    /**
     * Options 2 to 8 give title descending, created date ascending or descending, modified date
     * ascending or descending, and location ascending or descending. Any other value, including 0
     * and 1, sorts by title ascending without regard to case.
     */
    public static String getSortOrder(int sortOption) {

        String sortOrder = "";
        switch (sortOption) {
            default:
                sortOrder = String.format("%1$s.%2$s COLLATE NOCASE ASC", Annotation.TableName().value, "title");
                break;
            case 2:
                sortOrder = String.format("%1$s.%2$s COLLATE NOCASE DESC", Annotation.TableName().value, "title");
                break;
            case 3:
                sortOrder = String.format("%1$s.%2$s ASC", Annotation.TableName().value, "created_date");
                break;
            case 4:
                sortOrder = String.format("%1$s.%2$s DESC", Annotation.TableName().value, "created_date");
                break;
            case 5:
                sortOrder = String.format("%1$s.%2$s ASC", Annotation.TableName().value, "modified_date");
                break;
            case 6:
                sortOrder = String.format("%1$s.%2$s DESC", Annotation.TableName().value, "modified_date");
                break;
            case 7:
            case 8:


                // With T as the annotations table name, option 7 gives "CASE WHEN
                // IFNULL(T.book_begin, 0) < 1 THEN 1 ELSE 0 END ASC, T.book_begin ASC,
                // T.chapter_begin ASC, T.verse_begin ASC". Option 8 uses DESC on all four terms.
                String direction = sortOption == 7 ? "ASC" : "DESC";
                // Annotations without a book are sorted after those with a location.
                sortOrder = String.format("CASE WHEN IFNULL(%1$s.%2$s, 0) < 1 THEN 1 ELSE 0 END %3$s, %1$s.%2$s %3$s, %1$s.%4$s %3$s, %1$s.%5$s %3$s", Annotation.TableName().value, "book_begin", direction, "chapter_begin", "verse_begin");
                break;
        }
        return sortOrder;
    }

    /**
     * Like the other setters, this only records the value and raises dirty2; the query changes on
     * the next refresh.
     */
    public final void setAnnotationType(int value) {

        synchronized (lock5) {
            annotationType = value;
            dirty2 = true;
        }
    }

    public final void setVerseFilter(long filter) {

        synchronized (lock5) {
            verseFilter = filter;
            dirty2 = true;
        }
    }

    public final void setChapterFilter(long filter) {

        synchronized (lock5) {
            chapterFilter = filter;
            dirty2 = true;
        }
    }

    public final void setBookFilter(long filter) {

        synchronized (lock5) {
            bookFilter = filter;
            dirty2 = true;
        }
    }

    public final void setSearchText(String text) {

        synchronized (lock5) {
            // The text is wrapped in an OtString; refresh treats an empty value as no search.
            searchText = new OtString(text);
            dirty2 = true;
        }
    }

    public final void setTextBasedOnly() {

        synchronized (lock5) {
            textBasedOnly = true;
            dirty2 = true;
        }
    }

    /**
     * No column of the annotations table marks a note as an iteration of another, so this
     * excludes nothing.
     */
    public final void excludeIteratedNotes() {
    }

    /**
     * getSortOrder never returns empty text, so setColumns is always reached; this method does not
     * touch lock5 or dirty2.
     */
    public void applySortOrder(int sortOption) {

        String sortOrder = getSortOrder(sortOption);
        if (sortOrder.length() > 0) {
            setColumns(sortOrder);
        }
    }
}
