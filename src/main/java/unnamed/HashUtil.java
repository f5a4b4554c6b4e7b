/*
 * Derives a 64-bit value from a seed and some bytes. The seed's eight bytes are put in
 * little-endian order and placed before the data, the whole is hashed with SHA-256, and seven
 * digest bytes are packed below a constant top byte. hashLong and hashString only turn their input
 * into bytes before calling hashBytes.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static long hashLong(long value, long seed) {
        // ByteBuffer writes big-endian, so the value 1 starts as 00 00 00 00 00 00 00 01 and
        // becomes 01 00 00 00 00 00 00 00 after the swap loop.
        byte[] valueBytes = ByteBuffer.allocate(8).putLong(value).array();
        if (valueBytes != null) {
            // reverse into little-endian order
            int end = valueBytes.length - 1;
            int start = 0;
            while (end > start) {
                byte b = valueBytes[end];
                valueBytes[end] = valueBytes[start];
                valueBytes[start] = b;
                end--;
                start++;
            }
        }
        return hashBytes(valueBytes, valueBytes.length, seed);
    }

    public static long hashString(long seed, String text) {
        // getBytes uses the platform default charset, so the same non-ASCII text can give
        // different bytes, and so a different hash, under different default charsets.
        byte[] bytes = text.getBytes();
        return hashBytes(bytes, bytes.length, seed);
    }

    public static long hashBytes(byte[] data, int length, long seed) {
        byte[] digest = new byte[32];
        // length must not exceed data.length, or the second arraycopy throws. A length of 0 hashes
        // the eight seed bytes alone.
        byte[] input = new byte[length + 8];
        byte[] seedBytes = ByteBuffer.allocate(8).putLong(seed).array();
        if (seedBytes != null) {
            // reverse into little-endian order
            int end = seedBytes.length - 1;
            int start = 0;
            while (end > start) {
                byte b = seedBytes[end];
                seedBytes[end] = seedBytes[start];
                seedBytes[start] = b;
                end--;
                start++;
            }
        }
        System.arraycopy(seedBytes, 0, input, 0, 8);
        System.arraycopy(data, 0, input, 8, length);
        try {
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(input), 0, digest, 0, 32);
        } catch (NoSuchAlgorithmException e) {
            // Without a SHA-256 provider the digest array stays zero-filled and the method still
            // returns a value.
            e.printStackTrace();
        }
        long b0 = digest[0] & 0xffL;
        long b1 = digest[1] & 0xffL;
        long b2 = digest[2] & 0xffL;
        long b3 = digest[3] & 0xffL;
        // top byte is fixed to 0x55, followed by the first seven digest bytes
        return (digest[4] & 0xffL) << 16 | (b0 << 48 | 0x5500000000000000L | b1 << 40 | b2 << 32 | b3 << 24)
                | (digest[5] & 0xffL) << 8 | digest[6] & 0xffL;
    }
}
