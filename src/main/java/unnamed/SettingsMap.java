/*
 * Map keyed by String whose values are wrapper objects: LongValue for ids, OtString for text,
 * ByteStore2 for bytes and PlainValue for null. Each put method here rejects a null key with
 * otArgumentException and sends a null value to putNull, so these methods never store Java null.
 * getId reads the "id" entry back as a long whatever form it was stored in, and ToOTString renders
 * all entries one per line.
 */
package unnamed;

import core.otFoundation.exception.otArgumentException;

import java.util.Iterator;

public class SettingsMap extends TypedMap {
    public SettingsMap() {
        super(ComparableObject.class);
    }

    /**
     * The value comes before the key in this signature, unlike putText and putValue.
     */
    public final void putId(long value, String key) {
        if (key == null) {
            throw new otArgumentException("key", "key cannot be NULL");
        }
        put(key, new LongValue(value));
    }

    /**
     * Checks only the OtString itself; a null x.value is then rejected by putId's own key check.
     */
    public final void putIdByValue(OtString x, long value) {
        if (x == null) {
            throw new otArgumentException("key", "key cannot be NULL");
        }
        putId(value, x.value);
    }

    public final void putNull(String key) {
        if (key == null) {
            throw new otArgumentException("key", "key cannot be NULL");
        }
        put(key, new PlainValue());
    }

    public final void putText(String key, String value) {
        // A null text goes through putValue to putNull.
        putValue(key, value == null ? null : new OtString(value));
    }

    public final void putValue(String key, OtString value) {
        if (key == null) {
            throw new otArgumentException("key", "key cannot be NULL");
        }
        if (value == null) {
            putNull(key);
        } else {
            put(key, value);
        }
    }

    /**
     * The bytes are stored as they are and bound as a blob; null is stored like putNull.
     */
    public final void putBytes(String key, ByteStore2 value) {
        if (key == null) {
            throw new otArgumentException("key", "key cannot be NULL");
        }
        if (value == null) {
            putNull(key);
        } else {
            put(key, value);
        }
    }

    /**
     * Tries the stored forms in order: LongValue is returned as is, OtString goes through
     * parseLeadingLong, and DoubleValue is truncated toward zero (7.9 gives 7, -7.9 gives -7). A
     * missing key or any other type gives 0.
     */
    public final long getId() {
        ComparableObject idValue = (ComparableObject) getValue("id");
        long longValue = 0;
        if (idValue != null) {
            LongValue longConst = ComparableObject.asType(idValue, LongValue.class);
            if (longConst != null) {
                return longConst.value;
            }
            OtString textConst = ComparableObject.asType(idValue, OtString.class);
            if (textConst != null) {
                return FormatUtils.parseLeadingLong(textConst.value);
            }
            DoubleValue floatConst = ComparableObject.asType(idValue, DoubleValue.class);
            if (floatConst != null) {
                return (long) floatConst.value;
            }
        }
        return longValue;
    }

    @Override
    public final OtString ToOTString() {
        // Each entry becomes "key: value" plus a newline, in the map's iteration order. Every
        // value must be a ComparableObject, since the cast throws otherwise.
        MutableText monitor = new MutableText();
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object[] objArr = new Object[2];
            objArr[0] = key;
            objArr[1] = ((ComparableObject) getValue(key)).ToOTString().value;
            monitor.appendFormat("%s: %s\n", objArr);
        }
        return new OtString(monitor);
    }
}
