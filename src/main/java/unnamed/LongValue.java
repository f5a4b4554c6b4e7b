/*
 * Wraps a long so it can be compared, hashed, tested for equality and written as JSON text, and
 * also provides a shared time-based id generator. The capacity-0 hash is cached, and setValue
 * clears the cache whenever the value changes.
 */
package unnamed;

import core.otFoundation.util.otIncomparableException;

import java.util.Random;

public class LongValue extends ComparableObject implements JsonConvertible {
    public static final Object lock = new Object();
    public static final Random random = new Random();
    public long value;

    @Override
    public final long CompareToObject(SearchableItem obj) {
        return CompareToObject(obj, (String) null);
    }

    @Override
    public final long GetHash() {
        return GetHash(0L);
    }

    @Override
    public final boolean CanCompare(SearchableItem item2, String field) {
        return (item2 instanceof LongValue) && field == null;
    }

    public LongValue() {
        this.value = 0L;
        this.mHashedValue = 0L;
    }

    public LongValue(long v) {
        this.value = v;
        this.mHashedValue = 0L;
    }

    /**
     * Only another LongValue with no field name can be compared, and both sides must agree. The
     * result is the plain difference, so 7 against 3 gives 4.
     */
    @Override
    public final long CompareToObject(SearchableItem obj, String field) {
        if (obj == null) {
            throw new otIncomparableException(getClass().getName(), null, null, field);
        } else if (!CanCompare(obj, field) || !obj.CanCompare(this, field)) {
            throw new otIncomparableException(getClass().getName(), ComparableObject.asType(obj, ComparableObject.class).getClass().getName(), null, field);
        } else {
            LongValue longValue = ComparableObject.asType(obj, LongValue.class);
            return this.value - longValue.value;
        }
    }

    @Override
    public final long GetHash(long capacity) {
        // A cached value of 0 counts as not cached, so a value whose hash is 0 is recomputed on
        // every call.
        if (capacity == 0) {
            long l = this.mHashedValue;
            if (l != 0) {
                return l;
            }
        }

        Long value = this.value;
        // The Long hash is XORed with capacity times 397. Value 5 gives 5 for capacity 0, and 5 ^
        // 794 = 799 for capacity 2; only the capacity-0 result is stored.
        long currHash = ((long) value.hashCode()) ^ (capacity * 397);
        long newHash = currHash;
        if (capacity == 0 && this.mHashedValue == 0L) {
            this.mHashedValue = newHash;
        }

        return newHash;
    }

    public static long nextId() {
        synchronized (lock) {
            // Whole seconds since the epoch fill the upper 32 bits and a random non-negative int
            // fills the lower bits. Calls are serialized on the shared lock.
            return (System.currentTimeMillis() / 1000 << 32) | random.nextInt(Integer.MAX_VALUE);
        }
    }

    public final void setValue(long value) {
        this.value = value;
        this.mHashedValue = 0L;
    }

    @Override
    public final boolean IsEqual(ComparableObject comparableObject) {
        LongValue longValue;
        return (longValue = ComparableObject.asType(comparableObject, LongValue.class)) != null && longValue.value == this.value;
    }

    @Override
    public final JsonValueNode ToJsonValue() {
        return new JsonScalarValue(OtString.fromLong(this.value).value);
    }

    public LongValue(long x, int k) {
        this.value = x;
        this.mHashedValue = 0L;
    }

    @Override
    public final OtString ToOTString() {
        return OtString.fromLong(this.value);
    }
}
