/*
 * Defines the callbacks a WordTagger makes while scanning a string: the start and end of each
 * word, punctuation, whitespace and text inside a word, each with its offset and attributes.
 * TextForDecryptWordId returns the listener's text for a given decryptWordId.
 */
package unnamed;

public abstract interface WordSegmentListener
{
  public abstract void DidStartWordAtOffsetInString( WordTagger wordTagger, int offset, OtString word, ValueHashTable attributes );

  public abstract void DidEndWordAtOffsetInString( WordTagger wordTagger, OtString str, int offset, OtString word, ElementList decryptedWords );

  public abstract void DidFindPunctuationAtOffsetInString( WordTagger wordTagger, OtString str, int offset, OtString text, ValueHashTable attributes );

  public abstract boolean DidFindTextInWordAtOffsetInString( WordTagger wordTagger, OtString str, int offset, OtString wordId, ValueHashTable attributes );

  public abstract void DidFindWhitespaceAtOffsetInString( WordTagger wordTagger, OtString str, int offset, OtString text, ValueHashTable attributes );

  public abstract String TextForDecryptWordId( WordTagger wordTagger, int offset, OtString decryptWordId, ValueHashTable wordStyle );
}
