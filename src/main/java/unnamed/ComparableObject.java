/*
 * Base class with identity semantics. equals defers to IsEqual, which compares references;
 * hashCode and the "#<hash>" string both go through GetHash; and comparison always refuses.
 * Subclasses change equality and hashing by overriding IsEqual and GetHash(long).
 */
package unnamed;

import core.otFoundation.util.otIncomparableException;

public class ComparableObject implements Listener, SearchableItem {

    @Override
    public boolean CanCompare(SearchableItem otherObject, String comparisonSelector)
    {
        // CompareToObject throws for every selector here, so no object counts as comparable.
        return false;
    }

    public long CompareToObject(SearchableItem otherObject, String comparisonSelector)
    {
        // Every comparison ends here, including the overload without a selector, which passes null
        // as the selector.
        throw new otIncomparableException(this.getClass().getName(), null, null, comparisonSelector);
    }

    public long CompareToObject(SearchableItem otherObject)
    {
        return CompareToObject(otherObject, null);
    }

    /**
     * Compare is separate from CompareToObject and reports every pair as equal.
     */
    public int Compare(Object otherObject)
    {
        return 0;
    }

    public void HandleNotification(ComparableObject sender, String notificationName, ComparableObject context)
    {}

    public boolean IsEqual(ComparableObject other)
    {
        return this == other;
    }

    public long GetHash(long updateValue)
    {
        // updateValue is ignored. Because the superclass is Object, this is the identity hash
        // code, which hashCode narrows back to int.
        return super.hashCode();
    }

    protected long mHashedValue;

    public long GetHash()
    {
        return GetHash(0);
    }

    public OtString ToOTString()
    {
        return new OtString(String.format("#%d", GetHash()));
    }
    @Override
    public boolean equals(Object other) {
        if (other instanceof ComparableObject)
            return IsEqual((ComparableObject)other);
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        return (int)GetHash();
    }

    @Override
    public String toString() {
        return ToOTString().value;
    }

    /** C#-style helpers for array copies and checked casts. */

    public static void arrcpy(Object dstArray, int dstStart, Object srcArray, int srcStart, int numBytes) {
        // numBytes is passed to System.arraycopy as its length, which counts array elements, not
        // bytes.
        System.arraycopy(srcArray, srcStart, dstArray, dstStart, numBytes );
    }
    public static void arrcpy(Object dstArray, Object srcArray, int numBytes) {
        System.arraycopy(srcArray, 0, dstArray, 0, numBytes );
    }
    public static <T> T asType(Object obj, Class<T> type) {
        // Returns null instead of throwing when obj is null or of another type.
        return type.isInstance(obj) ? type.cast(obj) : null;
    }


}
