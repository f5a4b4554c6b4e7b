/*
 * Holds a Bible-info object with start and end verses as a query location, and turns them into
 * location ranges only when asked. The constructor stores the three values and wraps computeValue
 * in a lazy value, which GetRanges reads. Equality compares the three fields pairwise, treating
 * two nulls as equal.
 */
package core.otRelatedContent.query;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;

import unnamed.ComparableObject;
import unnamed.LazyValue;
import unnamed.ObjectArray;
import unnamed.VerseLocationBase;

/** Bible location for queries. */
public class RCBibleInfoQueryLocation extends ComparableObject implements IRCQueryRanges {

    private VerseLocationBase mBibleInfo;
    private otVerseLocation mStart;
    private otVerseLocation mEnd;
    private LazyValue mRanges;

    @Override
    public boolean Equals(Object other) {
        // Delegates to the typed overload; the cast requires the argument to implement
        // IRCQueryRanges.
        return Equals((IRCQueryRanges) other);
    }

    public boolean Equals(IRCQueryRanges other) {
        // Any other IRCQueryRanges implementation never equals this one.
        var loc2 = asType(other, RCBibleInfoQueryLocation.class);
        if (loc2 == null) return false;
        // Each XOR test rejects a pair where only one side is null; after those pass, a null field
        // here means both are null, so its IsEqual call is skipped.
        return !((mBibleInfo == null) ^ (loc2.mBibleInfo == null))
            && !((mStart == null) ^ (loc2.mStart == null))
            && !((mEnd == null) ^ (loc2.mEnd == null))
            && (mStart == null || mStart.IsEqual(loc2.mStart))
            && (mEnd == null || mEnd.IsEqual(loc2.mEnd))
            && (mBibleInfo == null || mBibleInfo.IsEqual(loc2.mBibleInfo));
    }

    public RCBibleInfoQueryLocation(VerseLocationBase bibleInfo, otVerseLocation start, otVerseLocation end) {
        mBibleInfo = bibleInfo;
        mStart = start;
        mEnd = end;
        // Ranges are not computed here; mBibleInfo is first used when GetRanges reads the lazy
        // value.
        mRanges = new LazyValue(() -> computeValue(this));
    }

    public static ObjectArray computeValue(RCBibleInfoQueryLocation location) {
        // Requires a non-null Bible-info object.
        var list = location.mBibleInfo.getRanges(location.mStart, location.mEnd);
        if (list.items.size() > 0) {
            // A non-empty list becomes a typed range array; an empty one gives a zero-length array
            // of the same type.
            return new ObjectArray(otLocationRange.class, (otLocationRange[]) list.toArray(), list.items.size(), true);
        }
        return new ObjectArray(otLocationRange.class, 0);
    }

    @Override
    public ObjectArray GetRanges() {
        return (ObjectArray)mRanges.get();
    }
}
