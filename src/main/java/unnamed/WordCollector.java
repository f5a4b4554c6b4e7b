package unnamed;

/**
 A class which implements a word segment listener to simply collect all the words
 found within an interval of text.
 **/
public class WordCollector extends ComparableObject implements WordSegmentListener
{
    public final ElementList words = new ElementList();

//--------------------------------------------------------------------------------------------------
/**
 Get the text for the given word key.

 @param tagger  The information object parsing the text.
 @param wordId  An integer giving the word's Id value.
 @param word    The key to the word.
 @param tendril The parameters of the current location.

 @return       Always null.
 */
@Override
public final String TextForDecryptWordId(WordTagger tagger, int wordId, OtString word, ValueHashTable tendril)
{
    return null;
}

//--------------------------------------------------------------------------------------------------
/**
 Notifies the receiver that parsing found text within a word.

 @return  Always <b>true</b>.
 */
@Override
public final boolean DidFindTextInWordAtOffsetInString(WordTagger tagger, OtString text, int location, OtString inString, ValueHashTable params)
{
    // Always returns true, so the tagger is never signaled to stop.
    return true;
}

//--------------------------------------------------------------------------------------------------
/**
 Notifies the receiver that parsing found whitespace; nothing is done.
 */
@Override
public final void DidFindWhitespaceAtOffsetInString(WordTagger tagger, OtString text, int location, OtString inString, ValueHashTable params)
{
    return;
}

//--------------------------------------------------------------------------------------------------
/**
 Notifies the receiver that a word has ended; the word is added to the collected words.

 @param tagger   The information object parsing the text.
 @param text     The word that ended.
 @param location The relative location of the word in <i>inString</i>.
 @param inString The parent text.
 @param params   The parameters of the word.
 */
@Override
public final void DidEndWordAtOffsetInString(WordTagger tagger, OtString text, int location, OtString inString, ElementList params)
{
    // Words are kept in the order they end, and repeated words are kept every time they occur.
    words.add(text);
    return;

}

//--------------------------------------------------------------------------------------------------
/**
 Notifies the receiver that parsing found punctuation; nothing is done.
 */
@Override
public final void DidFindPunctuationAtOffsetInString(WordTagger tagger, OtString text, int location, OtString inString, ValueHashTable params)
{
    return;

}

//--------------------------------------------------------------------------------------------------
/**
 Notifies the receiver that a new word starts; nothing is done.
 */
@Override
public final void DidStartWordAtOffsetInString(WordTagger tagger, int location, OtString inString, ValueHashTable params)
{
    return;
}
}
