/*
 * Lists dictionary words from the dict_words table, using the data context held by store.
 * searchWords runs one of two queries depending on the prefix. A blank prefix lists every
 * non-alternate word; any other prefix is normalized and matched with LIKE under store's SQL and
 * the owner's ID. getEntries calls it with a null prefix, and getId counts all rows.
 */
package unnamed;

public final class DictionaryBrowser extends ComparableObject implements ReferenceItem
{
    public ComponentTableInfo owner;
    public WordLookupQuery store;

    /**
     Finds the words which start with a prefix and returns them as an array of
     DictionaryWord objects; a blank prefix yields every word that is not an alternate form.
     **/
    public final ObjectArray searchWords(String prefix)
    {
        ObjectArray array;

        WordLookupQuery store = this.store;
        int i=0;

        // A null, empty or whitespace-only prefix takes this branch, because the pattern must
        // match the whole string.
        if(prefix==null||prefix.length()==0||RegexMatcher.matches(prefix,"^\\s*$"))
        {
            EmptyObjectList args = new EmptyObjectList(Object.class,new Object[] {0});
            String sql = String.format("%1$s = ?", "is_alternate");

            SqliteDataContext dataContext = (SqliteDataContext)store.manager;
            array = dataContext.GetEntities(DictionaryWord.class, dataContext.Query("dict_words", sql, args), new ResultMapper(store, 0));
        }
        else
        {
            MutableText searchText = new MutableText(prefix);
            // The prefix is normalized, and cleaned up only when StringUtil reports a need, before
            // it becomes the LIKE pattern.
            searchText.normalize(true);
            if(StringUtil.needsCleanup(searchText))
                searchText.cleanup();

            String sql = String.format("%1$s AND %2$s LIKE ?", store.sql, "word");
            // The owner's ID is bound first, ahead of the LIKE argument. The %% becomes a literal
            // %, so the prefix "gra" gives the pattern "gra%".
            EmptyObjectList args = new EmptyObjectList(Object.class,new Object[] {this.owner.GetObjectId(), String.format("%1$s%%", searchText.buffer.toString())});
            array = (ObjectArray)((SqliteDataContext)store.manager).Query(sql, args, new ResultMapper(store, 2));
        }

        // Results are copied, cast to DictionaryWord, into an array of the same length typed for
        // ReferenceItem.
        ObjectArray entries = new ObjectArray(ReferenceItem.class,array.length);

        for (Object word : array)
        {
            entries.setElement(i,(DictionaryWord)word);
            i++;
        }

        return entries;
    }

    @Override
    public final long getId()
    {
        WordLookupQuery store = this.store;
        BiFunction2 loaderFunction = SqliteDataContext.ScalarInt64;
        // Counts every row of dict_words, including alternate forms that getEntries leaves out.
        return (Long)((SqliteDataContext)store.manager).Query("count(rowid)", "dict_words", loaderFunction);
    }

    @Override
    public final ContentLocation GetLocation()
    {
        return null;
    }

    @Override
    public final String GetTitle()
    {
        return StringResources.localizer.getStringResource("browse_dictionary");
    }

    @Override
    public final ObjectArray getEntries()
    {
        return this.searchWords(null);
    }

    @Override
    public final boolean isValid()
    {
        return false;
    }
}
