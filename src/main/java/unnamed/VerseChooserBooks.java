/*
 * Lists the books of one spine component for a verse chooser by querying vc_books joined to
 * spine_items in the SQLite store behind reader. buildVerseQuery supplies the shared SQL. getId
 * uses it for a row count and getEntries for the ordered rowids.
 */
package unnamed;

public final class VerseChooserBooks extends ComparableObject implements TextSource {

    public ChapterReader reader;
    public ComponentTableInfo componentInfo;

    @Override
    final public long getId() {
        // reader must be a SqliteDataContext and componentInfo must be set. The count of matching
        // vc_books rows is returned as the id.
        return (Long) ((SqliteDataContext) reader).Query(buildVerseQuery(String.format("count(%1$s.rowid)", "vc_books")), SqliteDataContext.ScalarInt64);
    }

    @Override
    final public ContentLocation GetLocation() {
        return null;
    }

    @Override
    final public String GetTitle() {
        return StringResources.localizer.getStringResource("verse_chooser");
    }

    @Override
    final public ObjectArray getEntries() {
        return (ObjectArray) ((SqliteDataContext) reader).Query(buildVerseQuery(String.format("%1$s.rowid", "vc_books")), (BiFunction2) new ActionDispatcher(this, 16));
    }

    @Override
    final public String describe(boolean usingAbbrevations) {
        return GetTitle();
    }

    @Override
    final public boolean isValid() {
        return false; 
    }
    
    public final String buildVerseQuery(String colsToSelect) {
    // The join keeps books whose spine_item_id is a spine_items rowid and whose spine item matches
    // componentInfo's object id. With canonical_forced missing or 0, books come in vc_books rowid
    // order. Otherwise a book in the first listed group sorts as 0, the second group as 40 and the
    // single listed value as 255. Any other book sorts by its own value, and rowid breaks ties.
    return String.format("        SELECT %1$s         FROM %3$s             JOIN %4$s ON %5$s=%4$s.%2$s AND %7$s=%6$d         /* WHERE %9$s IS NULL */         ORDER BY CASE COALESCE(CAST((SELECT %20$s FROM %18$s WHERE %19$s='%21$s') AS NUMERIC),0)                  WHEN 0 THEN 0 /*fallback to ID sort*/                  ELSE CASE                       WHEN %8$s IN(%10$d,%11$d,%12$d,%14$d) THEN 0 /*intro/preface/prolouge always first*/                       WHEN %8$s IN(%15$d,%16$d,%17$d) THEN 40      /*stick at beginning of NT*/                       WHEN %8$s=%13$d THEN 255                     /*end matter always last*/                       ELSE %8$s                       END                  END, %3$s.%2$s", 
                         colsToSelect, "rowid", "vc_books", "spine_items", "spine_item_id", componentInfo.GetObjectId(),  
                         SpineItem.getDefaultName(), "book", 
                         "chapter", 
                         220, 222, 221, 223, 
                         224, 230, 232, 231, 
                         "metadata", "key", "value", "canonical_forced");
    }
}
