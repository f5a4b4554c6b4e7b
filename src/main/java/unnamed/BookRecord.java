package unnamed;

import java.util.Iterator;

/**
 A record of the vc_books table describing a book.
 **/
public class BookRecord extends AbstractRecord3 implements TextSource
{
//-Instance Variables
    public LazyValue titleOverride;

//--------------------------------------------------------------------------------------------------

    public static final LazyValue chapterSortKey = new LazyValue(new SqlRowFactory(11));

    public BookRecord(long id,ChapterReader manager)
    {
        super(id,manager);
    }
//-Instance Methods

    /**
     Obtains the total number of chapters in the information object's publication.

     @return  The number of chapters.
     */
    @Override
    public final long getId()
    {
        BookRecord book = this;

        return book.mContext.CountAssociated(book, "vc_chapters");
    }

    /**
     Obtains the title of the book.

     @return The title of the book.
     */
    @Override
    public final String GetTitle()
    {
        return describe(false);
    }

    /**
     Obtains the stored reading location of the book.

     @return The current location for the book represented by this object.
     */
    @Override
    public final ContentLocation GetLocation()
    {
        // The last field is a subquery that reads the product_id value from the metadata table
        // alongside the location columns.
        String[] fields = {"spine_item_id","spine_item_offset","book","block_id","word_id", String.format("(SELECT %3$s FROM %1$s WHERE %2$s='%4$s')", "metadata", "key", "value", "product_id")};
        String queryFields = OtString.joinVarargs(", ",fields);
        return (ContentLocation)mContext.Query(queryFields,"vc_books","rowid = ?",new EmptyObjectList(Object.class,new Object[] {GetObjectId()}),new SqlRowFactory(12));
    }

    @Override
    public final String GetTableName()
    {
        return "vc_books";
    }

    /**
     Checks the receiver's validity.

     @return  <b>true</b> if the receiver is valid; else, <b>false</b>.
     */
    @Override
    public final boolean isValid()
    {

        // A record counts as valid only when its book number is accepted by isSpecialBook.
        return VerseLocationBase.isSpecialBook((int)GetInt64("book"));
    }

//--------------------------------------------------------------------------------------------------
//        Public Method - TextSource Implementation
//--------------------------------------------------------------------------------------------------

    /**
     Obtains the title of the book.

     @param shortName  <b>true</b> to skip the stored title and use the book abbreviation.

     @return   The stored title, or the book abbreviation if there is none.
     */
    @Override
    public final String describe(boolean shortName)
    {
        // A non-null stored title always takes priority over the abbreviation unless shortName is
        // true.
        String text = (!shortName) ? ((String)titleOverride.get()) : null;

        if(text ==null)
        {
            int book = (int)GetInt64("book");
            text = VerseLocationBase.getBookAbbreviation(book,false);
        }

        return text;
    }

//--------------------------------------------------------------------------------------------------
/**
 Obtains the chapters of the book, in reading order.

 @return An array of chapter objects.
 */
@Override
public final ObjectArray getEntries( )
{
    ObjectArray entries;
    {
        {
            ObjectList2 allObjects = new ObjectList2(ReferenceItem.class);

            // Ordering rule: when the metadata value canonical_forced is missing or 0, chapters
            // are ordered by rowid alone. Otherwise chapters 220, 221, 222 and 224 come first, 223
            // comes last, the rest follow their chapter number, and rowid breaks ties.
            String subquery = String.format("        CASE COALESCE(CAST((SELECT %10$s FROM %8$s WHERE %9$s='%11$s') AS NUMERIC),0)             WHEN 0 THEN 0 /* fallback to ID sort */             ELSE CASE                 WHEN %1$s.%2$s IN(%3$d,%4$d,%5$d,%7$d) THEN 0 /*intro/preface/prolouge always first*/                 WHEN %1$s.%2$s=%6$d THEN 255                     /*end matter always last*/                 ELSE %1$s.%2$s                 END             END,             %1$s.rowid",
                    new Object[] {
                            "vc_chapters",
                            "chapter", 220,
                            222, 221, 223,
                            224, "metadata",
                            "key", "value","canonical_forced"});

            Iterator iterator = mContext.Query(this, "vc_chapters", subquery).iterator();
            while(iterator.hasNext())
            {
                long chapterId = (Long)iterator.next();
                VerseChooserChapter temp = new VerseChooserChapter(chapterId,context);
                // Each chapter's title is computed lazily from the chapter itself.
                temp.titleCache = new LazyValue(new TocEntryMapper(temp));
                allObjects.addItem(temp);
            }

            {
                ObjectArray vector = allObjects.toTypedList();
                entries = vector;
            }
        }
    }
    return entries;
}
}
