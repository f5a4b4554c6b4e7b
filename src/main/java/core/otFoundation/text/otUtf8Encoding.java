/*
 * Converts between strings and UTF-8 bytes, returning null instead of throwing if the charset is
 * unavailable. For example, "é" becomes two bytes and "A" becomes one.
 */
package core.otFoundation.text;

import java.io.UnsupportedEncodingException;

import unnamed.ByteArrayBuffer;
import unnamed.ByteStore;

public class otUtf8Encoding extends otEncoding {

    @Override
    public ByteStore GetBytes(String s) {
        try {
            byte[] bytes = s.getBytes("UTF-8");
            return new ByteArrayBuffer(bytes, bytes.length, true);
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String GetString(byte[] bytes, int count) {
        try {
            // count is ignored and the full array is decoded, so callers must pass an array
            // already cut to length.
            return new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

}
