/*
 * Dictionary headword record in the dict_words table that serves as a ReferenceItem. Its title is
 * the word column, and its location comes from the first entry linked to it in dict_locations.
 */
package unnamed;

public class DictionaryWord extends ChapterReaderRecord implements ReferenceItem
{
    public static final LazyValue holder = new LazyValue(new SqlRowFactory(18));

    @Override
    public final ObjectArray getEntries()
    {
        // No entries are provided; callers get null, not an empty array.
        return null;
    }

    @Override
    public final ContentLocation GetLocation()
    {
        // The first id from the dict_locations query becomes a DictionaryContent, and that
        // object's own location is returned. With no ids the result is null.
        TextRunIterable locations = mContext.Query(this, "dict_locations");

        ContentLocation retValue = null;

        if (((LongArrayList) locations).size != 0)
        {
            // The cast to LongArrayList assumes Query returns that type here; any other result would
            // throw ClassCastException.
            DictionaryContent dictionaryContent = new DictionaryContent(((LongArrayList) locations).values[0], context);
            retValue = dictionaryContent.GetLocation();      
        }

        return retValue;
    }



    @Override
    public final long getId()
    {
        return 0L;
    }

    @Override
    public final String GetTitle()
    {
        return this.GetString("word");
    }

    @Override
    public final boolean isValid() { return true; }

    @Override
    public final String GetTableName() { return "dict_words"; }

    public DictionaryWord(long objectId, ContentDatabase context)
    {
        super(objectId, context);
    }

}
