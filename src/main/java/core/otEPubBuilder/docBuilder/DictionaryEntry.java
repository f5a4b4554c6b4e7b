/*
 * Plain public pair of a word and its number, defaulting to null and 0.
 */
package core.otEPubBuilder.docBuilder;

import unnamed.ComparableObject;

public class DictionaryEntry extends ComparableObject{

    public String word = null;
    public int wordNumber = 0;

}
