/*
 * Converts between strings and UTF-16 bytes in little-endian order without a byte-order mark. It
 * returns null instead of throwing if the charset is unavailable; for example, "A" becomes the two
 * bytes 0x41 0x00.
 */
package core.otFoundation.text;

import java.io.UnsupportedEncodingException;

import unnamed.ByteArrayBuffer;
import unnamed.ByteStore;

public class otUtf16Encoding extends otEncoding {

    @Override
    public ByteStore GetBytes(String s) {
        try {
            byte[] bytes = s.getBytes("UTF-16LE");
            return new ByteArrayBuffer(bytes, bytes.length, true);
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String GetString(byte[] bytes, int count) {
        try {
            // count is not used; the whole array is decoded, so the range overloads in otEncoding
            // trim the array before calling here.
            return new String(bytes, "UTF-16LE");
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
