/*
 * Plain data holder with public fields for a word-id range, a jump-table index and short-valued
 * word storage with two counters.
 */
package core.otEPubBuilder.docBuilder;

import unnamed.ComparableObject;

public class DictionaryArray extends ComparableObject {

    public int mJumpTableIndex;
    public int mFirstWordId = 0;
    public int mLastWordId = 0;
    public short[] mWordStorage = null;
    public int mWordStorageSize = 0;
    public int mWordStorageLength = 0;

}
