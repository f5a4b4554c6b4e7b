/*
 * Represents one vc_chapters row for a verse chooser, reading through the ChapterReader context
 * held by AbstractRecord3. It reports its verse count as its id. Its title comes from titleCache
 * or from special-book names. It loads its location and verse entries with SQL against
 * vc_chapters, vc_verses and the metadata table.
 */
package unnamed;

public class VerseChooserChapter extends AbstractRecord3 implements TextSource {

    public static final LazyValue DEFAULT_SORT_ORDER = new LazyValue(new SqlRowFactory(13));
    
    public LazyValue titleCache;
    
    public VerseChooserChapter(long ref, ChapterReader context) {
        super(ref, context);
    }

    @Override 
    final public long getId() {
        // Returns how many vc_verses rows the context associates with this chapter.
        return mContext.CountAssociated(this, "vc_verses");
    }

    @Override
    final public String describe(boolean usingAbbrevations) {
        // Abbreviated descriptions start with no text, and full ones start from titleCache.
        // titleCache must therefore be set before describe(false) is called.
        String s = (usingAbbrevations ? null : (String)titleCache.get());
        
        final int chapNum = (int)GetInt64("chapter");
        // A special book value replaces either starting text. Otherwise a null text falls back to
        // getBookTitle for the chapter value.
        if(VerseLocationBase.isSpecialBook(chapNum)) {
            s = usingAbbrevations ? VerseLocationBase.getSpecialAbbreviation(chapNum, false) : VerseLocationBase.getSpecialBookName(chapNum);
        }

        return (s == null ? VerseLocationBase.getBookTitle(chapNum) : s);
    }
    
    @Override 
    public final String GetTitle() {
        return describe(false);
    }

    @Override 
    public final ContentLocation GetLocation() {
        // Selects the location columns plus the product_id value from metadata for the row whose
        // rowid is this object id. The result is built by SqlRowFactory.
        return (ContentLocation) mContext.Query(OtString.joinVarargs(", ", "spine_item_id","spine_item_offset","book","chapter","block_id","word_id", 
                                                             String.format("(SELECT %3$s FROM %1$s WHERE %2$s='%4$s')", 
                                                                           "metadata", "key", "value", "product_id")  
                                                             ), "vc_chapters", "rowid = ?", new EmptyObjectList(Object.class, new Object[] { GetObjectId() }), new SqlRowFactory(14));

    }
    
    @Override 
    final public String GetTableName() {
        return "vc_chapters";
    }

    @Override
    final public ObjectArray getEntries() {
        // sort by verse when the metadata enables canonical ordering, otherwise by rowid
        final String theOrder = String.format("        CASE COALESCE(CAST((SELECT %5$s FROM %3$s WHERE %4$s='%6$s') AS NUMERIC),0)                 WHEN 0 THEN 0 /*fallback to ID sort*/                 ELSE %1$s.%2$s                 END,                 %1$s.rowid", 
                                                "vc_verses", "verse", 
                                                "metadata", "key", "value", "canonical_forced" );
        
        // Example: with canonical_forced missing or 0 every row has a first key of 0, so verses
        // come in rowid order. With a non-zero value they sort by verse, then by rowid.
        return mContext.GetEntities(ReferenceItem.class, mContext.Query(this, "vc_verses", theOrder), new TocEntryMapper(this) );
    }

    @Override 
    final public boolean isValid() {
        // True only when the chapter column holds a special book value.
        return VerseLocationBase.isSpecialBook((int)GetInt64("chapter"));
    }
}
