package core.otFoundation.text;

import java.util.Arrays;

import unnamed.BaseRecord;
import unnamed.ByteStore;

/**
 * Base for text codecs; subclasses only supply whole-array conversion and inherit the range
 * overloads.
 */
public abstract class otEncoding extends BaseRecord {
    static otUtf16Encoding s_utf16;
    static otUtf8Encoding s_utf8;

    public abstract ByteStore GetBytes(String s);
    public abstract String GetString(byte[] bytes, int count);

    public String GetString(ByteStore bytes) {
        // Decodes the whole store, from offset 0 to its length.
        return GetString(bytes, 0, bytes.Length());
    }

    public int GetCharCount(ByteStore bytes, int start, int count) {
        // A null decode counts as zero characters rather than failing.
        String str = GetString(bytes, start, count);
        if (str == null) {
            return 0;
        }

        return str.length();
    }

    public String GetString(ByteStore bytes, int start, int count) {
        // Copies the whole store, then the slice, so a small range from a large store still costs
        // a full copy.
        byte[] array = bytes.toByteArray();
        // Example: start 2, count 3 copies indices 2 to 4; a range past the end pads with zero
        // bytes.
        array = Arrays.copyOfRange(array, start, start+count);

        return GetString(array, count);
    }

    /**
     * Returns a string composed of bytes from the specified byte array, starting at the specified index and ending
     *   after the specified number of bytes, converting bytes into characters using the encoding that was specified
     *   when object instance was constructed.
     * @param bytes A byte array that contains the bytes to convert to a string.
     * @param start The index of the first byte to convert.
     * @param count The number of bytes to convert.
     * @return A string that is the result of decoding the specified sequence of bytes.
     */
    public String GetString(byte[] bytes, int start, int count) {
        // extract just the part we care about
        bytes = Arrays.copyOfRange(bytes, start, start+count);
        return GetString(bytes, count);
    }

    static Object s_lock = new Object();
    /**
     * Double-checked lazy creation; the fields are not volatile, so the unlocked first read may
     * see null and then take the lock.
     */
    public static otEncoding Utf16() {
        if (s_utf16 != null) {
            return s_utf16;
        }
        synchronized (s_lock) {
            if (s_utf16 == null) {
                s_utf16 = new otUtf16Encoding();
            }
        }

        return s_utf16;
    }

    /**
     * Shares s_lock with Utf16, so first-time creation of either instance waits for the other.
     */
    public static otEncoding Utf8() {
        if (s_utf8 != null) {
            return s_utf8;
        }
        synchronized (s_lock) {
            if (s_utf8 == null) {
                s_utf8 = new otUtf8Encoding();
            }
        }

        return s_utf8;
    }
}
