/*
 * Implements a Blowfish-structured 64-bit block cipher in ECB mode, whose starting subkey and
 * S-box tables come from a seeded linear congruential generator rather than fixed constants. Each
 * constructor regenerates the shared static initial tables through generateSBOX and nextInt.
 * initialize then copies those tables into the instance and mixes a key in by repeatedly
 * encrypting a running block with encryptPrv. encrypt and decrypt run sixteen Feistel rounds over
 * whole 8-byte blocks, with decrypt applying the same subkeys in reverse. performEncrypt and
 * performDecrypt wrap this for strings, zero-padding to a block multiple and trimming the padding
 * afterwards.
 */
package quabevio.melvovio.iap.util;

public class BlowfishECB {
    public static final int BLOCKSIZE = 8;
    public static final int MAXKEYLENGTH = 56;
    static final int PBOX_ENTRIES = 18;
    static final int SBOX_ENTRIES = 256;
    /**
     * Initial tables shared by all instances; generateSBOX rewrites them during each construction
     * and initialize copies them into the per-instance arrays before key mixing.
     */
    static int[] PBOX_INIT = new int[18];
    static int[] SBOX1_INIT = new int[256];
    static int[] SBOX2_INIT = new int[256];
    static int[] SBOX3_INIT = new int[256];
    static int[] SBOX4_INIT = new int[256];
    private static final long initialSeed = 242992;
    /**
     * Scratch block used by initialize: zeroed, then encrypted in place over and over to produce
     * the replacement table entries.
     */
    byte[] block_buf;
    private String file;
    /**
     * Per-instance subkeys (18) and S-boxes (4 × 256) that the rounds actually use; they stay all
     * zero until initialize runs.
     */
    final int[] pbox;
    /**
     * Generator state for nextInt; every constructor sets it to the same starting value before
     * generateSBOX, so the shared initial tables receive the same numbers on each construction.
     */
    private long seed;
    final int[] sbox1;
    final int[] sbox2;
    final int[] sbox3;
    final int[] sbox4;

    /**
     * Leaves the instance tables all zero: initialize must be called before encrypt or decrypt,
     * otherwise the rounds run over zeroed subkeys and S-boxes.
     */
    public BlowfishECB() {
        this.pbox = new int[18];
        this.sbox1 = new int[256];
        this.sbox2 = new int[256];
        this.sbox3 = new int[256];
        this.sbox4 = new int[256];
        this.block_buf = new byte[8];
        this.seed = 25215062877L;
        this.file = "/blocks.bin";
        generateSBOX();
    }

    /**
     * Resets the seed and regenerates the shared tables before initialize copies from them;
     * reversing the two calls would key the cipher from stale or still-empty tables.
     */
    public BlowfishECB(byte[] key, int offset, int length) {
        this.pbox = new int[18];
        this.sbox1 = new int[256];
        this.sbox2 = new int[256];
        this.sbox3 = new int[256];
        this.sbox4 = new int[256];
        this.block_buf = new byte[8];
        this.seed = 25215062877L;
        this.file = "/blocks.bin";
        generateSBOX();
        initialize(key, offset, length);
    }

    public BlowfishECB(String key) {
        this.pbox = new int[18];
        this.sbox1 = new int[256];
        this.sbox2 = new int[256];
        this.sbox3 = new int[256];
        this.sbox4 = new int[256];
        this.block_buf = new byte[8];
        this.seed = 25215062877L;
        this.file = "/blocks.bin";
        generateSBOX();
        initialize(key.getBytes(), 0, key.length());
    }

    /**
     * Packs four bytes big-endian into an int, e.g. bytes 0x12 0x34 0x56 0x78 give 0x12345678; the
     * first byte needs no mask because its sign-extended high bits are shifted out.
     */
    private static final int byteArrayToInt(byte[] bytes, int offset) {
        return (bytes[offset] << 24) | ((bytes[offset + 1] & 255) << 16) | ((bytes[offset + 2] & 255) << 8) | (bytes[offset + 3] & 255);
    }

    /**
     * Renders each byte as two lowercase hex digits, masking negatives into 0–255 and zero-padding
     * values below 16, e.g. bytes {0x0A, 0xFF} give "0aff"; an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        int length = bytes.length;
        StringBuffer stringBuffer = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            int value = bytes[i] & 255;
            if (value < 16) {
                stringBuffer.append("0" + Integer.toHexString(value));
            } else {
                stringBuffer.append(Integer.toHexString(value));
            }
        }
        return stringBuffer.toString();
    }

    // Fills the initial tables from the seeded generator.
    private void generateSBOX() {
        // Draws numbers in a fixed order, 18 for the subkeys and then one per S-box per index
        // interleaved across the four boxes; changing the order changes every table and thus every
        // ciphertext.
        int sboxIndex = 0;
        int pboxIndex = 0;
        while (true) {
            int[] pboxInit = PBOX_INIT;
            if (pboxIndex >= pboxInit.length) {
                break;
            }
            pboxInit[pboxIndex] = nextInt();
            pboxIndex++;
        }
        while (true) {
            int[] sbox1Init = SBOX1_INIT;
            if (sboxIndex < sbox1Init.length) {
                sbox1Init[sboxIndex] = nextInt();
                SBOX2_INIT[sboxIndex] = nextInt();
                SBOX3_INIT[sboxIndex] = nextInt();
                SBOX4_INIT[sboxIndex] = nextInt();
                sboxIndex++;
            } else {
                return;
            }
        }
    }

    /**
     * Decrypts only whole 8-byte blocks and returns the byte count handled, so a trailing partial
     * block is left untouched; e.g. length 20 processes and returns 16. output needs room for that
     * count from outputOffset. Input and output may be the same array, since each block is read
     * fully before it is written.
     */
    public int decrypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int processed = length - length % 8;
        int end = inputOffset + processed;
        int[] pbox = this.pbox;
        int p0 = pbox[0];
        int p1 = pbox[1];
        int p2 = pbox[2];
        int p3 = pbox[3];
        int p4 = pbox[4];
        int p5 = pbox[5];
        int p6 = pbox[6];
        int p7 = pbox[7];
        int p8 = pbox[8];
        int p9 = pbox[9];
        int p10 = pbox[10];
        int p11 = pbox[11];
        int p12 = pbox[12];
        int p13 = pbox[13];
        int p14 = pbox[14];
        int p15 = pbox[15];
        int p16 = pbox[16];
        int p17 = pbox[17];
        int[] sbox1 = this.sbox1;
        int[] sbox2 = this.sbox2;
        int[] sbox3 = this.sbox3;
        int[] sbox4 = this.sbox4;
        // Sixteen rounds per 8-byte block, subkeys applied in reverse order.
        for (; inputOffset < end; inputOffset += 8) {
            // Loads the block as two big-endian words; bytes after the first are masked because
            // Java sign-extends them when shifting.
            int left = input[inputOffset] << 24 | input[inputOffset + 1] << 16 & 0xff0000 | input[inputOffset + 2] << 8 & 0xff00 | input[inputOffset + 3] & 0xff;
            int right = input[inputOffset + 4] << 24 | input[inputOffset + 5] << 16 & 0xff0000 | input[inputOffset + 6] << 8 & 0xff00 | input[inputOffset + 7] & 0xff;
            int round0 = left ^ p17;
            // Each round XORs the other half with F(half) ^ subkey, where F is ((S1[top byte] +
            // S2[second byte]) ^ S3[third byte]) + S4[low byte]; this relies on + binding tighter
            // than ^.
            int round1 = right ^ ((sbox1[round0 >>> 24] + sbox2[round0 >>> 16 & 0xff] ^ sbox3[round0 >>> 8 & 0xff])
                    + sbox4[round0 & 0xff] ^ p16);
            int round2 = round0 ^ ((sbox1[round1 >>> 24] + sbox2[round1 >>> 16 & 0xff] ^ sbox3[round1 >>> 8 & 0xff])
                    + sbox4[round1 & 0xff] ^ p15);
            int round3 = round1 ^ ((sbox1[round2 >>> 24] + sbox2[round2 >>> 16 & 0xff] ^ sbox3[round2 >>> 8 & 0xff])
                    + sbox4[round2 & 0xff] ^ p14);
            int round4 = round2 ^ ((sbox1[round3 >>> 24] + sbox2[round3 >>> 16 & 0xff] ^ sbox3[round3 >>> 8 & 0xff])
                    + sbox4[round3 & 0xff] ^ p13);
            int round5 = round3 ^ ((sbox1[round4 >>> 24] + sbox2[round4 >>> 16 & 0xff] ^ sbox3[round4 >>> 8 & 0xff])
                    + sbox4[round4 & 0xff] ^ p12);
            int round6 = round4 ^ ((sbox1[round5 >>> 24] + sbox2[round5 >>> 16 & 0xff] ^ sbox3[round5 >>> 8 & 0xff])
                    + sbox4[round5 & 0xff] ^ p11);
            int round7 = round5 ^ ((sbox1[round6 >>> 24] + sbox2[round6 >>> 16 & 0xff] ^ sbox3[round6 >>> 8 & 0xff])
                    + sbox4[round6 & 0xff] ^ p10);
            int round8 = round6 ^ ((sbox1[round7 >>> 24] + sbox2[round7 >>> 16 & 0xff] ^ sbox3[round7 >>> 8 & 0xff])
                    + sbox4[round7 & 0xff] ^ p9);
            int round9 = round7 ^ ((sbox1[round8 >>> 24] + sbox2[round8 >>> 16 & 0xff] ^ sbox3[round8 >>> 8 & 0xff])
                    + sbox4[round8 & 0xff] ^ p8);
            int round10 = round8 ^ ((sbox1[round9 >>> 24] + sbox2[round9 >>> 16 & 0xff] ^ sbox3[round9 >>> 8 & 0xff])
                    + sbox4[round9 & 0xff] ^ p7);
            int round11 = round9 ^ ((sbox1[round10 >>> 24] + sbox2[round10 >>> 16 & 0xff] ^ sbox3[round10 >>> 8 & 0xff])
                    + sbox4[round10 & 0xff] ^ p6);
            int round12 = round10 ^ ((sbox1[round11 >>> 24] + sbox2[round11 >>> 16 & 0xff] ^ sbox3[round11 >>> 8 & 0xff])
                    + sbox4[round11 & 0xff] ^ p5);
            int round13 = round11 ^ ((sbox1[round12 >>> 24] + sbox2[round12 >>> 16 & 0xff] ^ sbox3[round12 >>> 8 & 0xff])
                    + sbox4[round12 & 0xff] ^ p4);
            int round14 = round12 ^ ((sbox1[round13 >>> 24] + sbox2[round13 >>> 16 & 0xff] ^ sbox3[round13 >>> 8 & 0xff])
                    + sbox4[round13 & 0xff] ^ p3);
            int round15 = round13 ^ ((sbox1[round14 >>> 24] + sbox2[round14 >>> 16 & 0xff] ^ sbox3[round14 >>> 8 & 0xff])
                    + sbox4[round14 & 0xff] ^ p2);
            int round16 = round14 ^ ((sbox1[round15 >>> 24] + sbox2[round15 >>> 16 & 0xff] ^ sbox3[round15 >>> 8 & 0xff])
                    + sbox4[round15 & 0xff] ^ p1);
            // The halves leave swapped and p0 is removed last, which undoes encryptPrv's first
            // whitening step exactly.
            int outLeft = round15 ^ p0;
            output[outputOffset] = (byte) (outLeft >>> 24);
            output[outputOffset + 1] = (byte) (outLeft >>> 16);
            output[outputOffset + 2] = (byte) (outLeft >>> 8);
            output[outputOffset + 3] = (byte) outLeft;
            output[outputOffset + 4] = (byte) (round16 >>> 24);
            output[outputOffset + 5] = (byte) (round16 >>> 16);
            output[outputOffset + 6] = (byte) (round16 >>> 8);
            output[outputOffset + 7] = (byte) round16;
            outputOffset += 8;
        }
        return processed;
    }

    /**
     * Public entry point that only delegates to encryptPrv, which initialize also calls directly
     * during key setup.
     */
    public int encrypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        return encryptPrv(input, inputOffset, output, outputOffset, length);
    }

    /**
     * Encrypts whole 8-byte blocks with subkeys p0 through p17 in forward order, mirroring
     * decrypt; bytes past the last full block are neither read nor written, and the processed
     * count is returned. It works in place, which initialize relies on when it passes block_buf as
     * both input and output.
     */
    public int encryptPrv(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int processed = length - length % 8;
        int end = inputOffset + processed;
        int[] pbox = this.pbox;
        int p0 = pbox[0];
        int p1 = pbox[1];
        int p2 = pbox[2];
        int p3 = pbox[3];
        int p4 = pbox[4];
        int p5 = pbox[5];
        int p6 = pbox[6];
        int p7 = pbox[7];
        int p8 = pbox[8];
        int p9 = pbox[9];
        int p10 = pbox[10];
        int p11 = pbox[11];
        int p12 = pbox[12];
        int p13 = pbox[13];
        int p14 = pbox[14];
        int p15 = pbox[15];
        int p16 = pbox[16];
        int p17 = pbox[17];
        int[] sbox1 = this.sbox1;
        int[] sbox2 = this.sbox2;
        int[] sbox3 = this.sbox3;
        int[] sbox4 = this.sbox4;
        // Sixteen rounds per 8-byte block.
        for (; inputOffset < end; inputOffset += 8) {
            int left = input[inputOffset] << 24 | input[inputOffset + 1] << 16 & 0xff0000 | input[inputOffset + 2] << 8 & 0xff00 | input[inputOffset + 3] & 0xff;
            int right = input[inputOffset + 4] << 24 | input[inputOffset + 5] << 16 & 0xff0000 | input[inputOffset + 6] << 8 & 0xff00 | input[inputOffset + 7] & 0xff;
            int round0 = left ^ p0;
            int round1 = right ^ ((sbox1[round0 >>> 24] + sbox2[round0 >>> 16 & 0xff] ^ sbox3[round0 >>> 8 & 0xff])
                    + sbox4[round0 & 0xff] ^ p1);
            int round2 = round0 ^ ((sbox1[round1 >>> 24] + sbox2[round1 >>> 16 & 0xff] ^ sbox3[round1 >>> 8 & 0xff])
                    + sbox4[round1 & 0xff] ^ p2);
            int round3 = round1 ^ ((sbox1[round2 >>> 24] + sbox2[round2 >>> 16 & 0xff] ^ sbox3[round2 >>> 8 & 0xff])
                    + sbox4[round2 & 0xff] ^ p3);
            int round4 = round2 ^ ((sbox1[round3 >>> 24] + sbox2[round3 >>> 16 & 0xff] ^ sbox3[round3 >>> 8 & 0xff])
                    + sbox4[round3 & 0xff] ^ p4);
            int round5 = round3 ^ ((sbox1[round4 >>> 24] + sbox2[round4 >>> 16 & 0xff] ^ sbox3[round4 >>> 8 & 0xff])
                    + sbox4[round4 & 0xff] ^ p5);
            int round6 = round4 ^ ((sbox1[round5 >>> 24] + sbox2[round5 >>> 16 & 0xff] ^ sbox3[round5 >>> 8 & 0xff])
                    + sbox4[round5 & 0xff] ^ p6);
            int round7 = round5 ^ ((sbox1[round6 >>> 24] + sbox2[round6 >>> 16 & 0xff] ^ sbox3[round6 >>> 8 & 0xff])
                    + sbox4[round6 & 0xff] ^ p7);
            int round8 = round6 ^ ((sbox1[round7 >>> 24] + sbox2[round7 >>> 16 & 0xff] ^ sbox3[round7 >>> 8 & 0xff])
                    + sbox4[round7 & 0xff] ^ p8);
            int round9 = round7 ^ ((sbox1[round8 >>> 24] + sbox2[round8 >>> 16 & 0xff] ^ sbox3[round8 >>> 8 & 0xff])
                    + sbox4[round8 & 0xff] ^ p9);
            int round10 = round8 ^ ((sbox1[round9 >>> 24] + sbox2[round9 >>> 16 & 0xff] ^ sbox3[round9 >>> 8 & 0xff])
                    + sbox4[round9 & 0xff] ^ p10);
            int round11 = round9 ^ ((sbox1[round10 >>> 24] + sbox2[round10 >>> 16 & 0xff] ^ sbox3[round10 >>> 8 & 0xff])
                    + sbox4[round10 & 0xff] ^ p11);
            int round12 = round10 ^ ((sbox1[round11 >>> 24] + sbox2[round11 >>> 16 & 0xff] ^ sbox3[round11 >>> 8 & 0xff])
                    + sbox4[round11 & 0xff] ^ p12);
            int round13 = round11 ^ ((sbox1[round12 >>> 24] + sbox2[round12 >>> 16 & 0xff] ^ sbox3[round12 >>> 8 & 0xff])
                    + sbox4[round12 & 0xff] ^ p13);
            int round14 = round12 ^ ((sbox1[round13 >>> 24] + sbox2[round13 >>> 16 & 0xff] ^ sbox3[round13 >>> 8 & 0xff])
                    + sbox4[round13 & 0xff] ^ p14);
            int round15 = round13 ^ ((sbox1[round14 >>> 24] + sbox2[round14 >>> 16 & 0xff] ^ sbox3[round14 >>> 8 & 0xff])
                    + sbox4[round14 & 0xff] ^ p15);
            int round16 = round14 ^ ((sbox1[round15 >>> 24] + sbox2[round15 >>> 16 & 0xff] ^ sbox3[round15 >>> 8 & 0xff])
                    + sbox4[round15 & 0xff] ^ p16);
            int outLeft = round15 ^ p17;
            output[outputOffset] = (byte) (outLeft >>> 24);
            output[outputOffset + 1] = (byte) (outLeft >>> 16);
            output[outputOffset + 2] = (byte) (outLeft >>> 8);
            output[outputOffset + 3] = (byte) outLeft;
            output[outputOffset + 4] = (byte) (round16 >>> 24);
            output[outputOffset + 5] = (byte) (round16 >>> 16);
            output[outputOffset + 6] = (byte) (round16 >>> 8);
            output[outputOffset + 7] = (byte) round16;
            outputOffset += 8;
        }
        return processed;
    }

    /**
     * Rounds up to the next multiple of 8, e.g. 13 gives 16, 16 stays 16 and 0 stays 0.
     */
    public int getOutputSize(int length) {
        int remainder = length % 8;
        return remainder == 0 ? length : (length - remainder) + 8;
    }

    /**
     * Resets the instance tables to the shared initial values and, for a non-empty key, expands
     * the key into them; a zero length skips key mixing and leaves the initial tables in use.
     * Calling it again rekeys from scratch because the copies come first.
     */
    public void initialize(byte[] key, int offset, int length) {
        System.arraycopy(PBOX_INIT, 0, this.pbox, 0, 18);
        System.arraycopy(SBOX1_INIT, 0, this.sbox1, 0, 256);
        System.arraycopy(SBOX2_INIT, 0, this.sbox2, 0, 256);
        System.arraycopy(SBOX3_INIT, 0, this.sbox3, 0, 256);
        System.arraycopy(SBOX4_INIT, 0, this.sbox4, 0, 256);
        if (length != 0) {
            int keyEnd = offset + length;
            int keyIndex = offset;
            int keyWord = 0;
            // Mix the key bytes, cycling over the key, into the subkeys.
            for (int pboxIndex = 0; pboxIndex < 18; pboxIndex++) {
                // keyWord keeps only the last four bytes shifted in, and the key wraps back to
                // offset when it runs out; e.g. a 3-byte key abc yields the words abca, bcab, cabc
                // and so on.
                for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                    keyWord = (keyWord << 8) | (key[keyIndex] & 255);
                    keyIndex++;
                    if (keyIndex == keyEnd) {
                        keyIndex = offset;
                    }
                }
                int[] subkeys = this.pbox;
                subkeys[pboxIndex] = subkeys[pboxIndex] ^ keyWord;
            }
            // Zeroing the running block makes the expansion depend only on the key and the initial
            // tables, not on an earlier initialize call.
            for (int bufIndex = 0; bufIndex < 8; bufIndex++) {
                this.block_buf[bufIndex] = 0;
            }
            // Replace all table entries with successive encryptions of the running block.
            for (int index = 0; index < 18; index += 2) {
                // Each encryption uses the tables as already updated, so entries written earlier
                // affect later ones; this takes 9 runs for the subkeys and 128 per S-box, 521 in
                // all.
                encryptPrv(this.block_buf, 0, this.block_buf, 0, 8);
                this.pbox[index] = byteArrayToInt(this.block_buf, 0);
                this.pbox[index + 1] = byteArrayToInt(this.block_buf, 4);
            }
            for (int index = 0; index < 256; index += 2) {
                encryptPrv(this.block_buf, 0, this.block_buf, 0, 8);
                this.sbox1[index] = byteArrayToInt(this.block_buf, 0);
                this.sbox1[index + 1] = byteArrayToInt(this.block_buf, 4);
            }
            for (int index = 0; index < 256; index += 2) {
                encryptPrv(this.block_buf, 0, this.block_buf, 0, 8);
                this.sbox2[index] = byteArrayToInt(this.block_buf, 0);
                this.sbox2[index + 1] = byteArrayToInt(this.block_buf, 4);
            }
            for (int index = 0; index < 256; index += 2) {
                encryptPrv(this.block_buf, 0, this.block_buf, 0, 8);
                this.sbox3[index] = byteArrayToInt(this.block_buf, 0);
                this.sbox3[index + 1] = byteArrayToInt(this.block_buf, 4);
            }
            for (int index = 0; index < 256; index += 2) {
                encryptPrv(this.block_buf, 0, this.block_buf, 0, 8);
                this.sbox4[index] = byteArrayToInt(this.block_buf, 0);
                this.sbox4[index + 1] = byteArrayToInt(this.block_buf, 4);
            }
        }
    }

    /**
     * One 48-bit linear congruential step: multiply, add 11, keep the low 48 bits with the mask,
     * and return bits 16–47 as the int. It is synchronized so concurrent callers cannot interleave
     * the read and write of seed.
     */
    public synchronized int nextInt() {
        this.seed = (25214903917L * this.seed) + 11;
        this.seed &= 281474976710655L;
        return (int) (this.seed >>> 16);
    }

    /**
     * Decrypts into a buffer rounded up to a block multiple, so any trailing partial block stays
     * zero, then decodes with the default charset and trims. trim strips performEncrypt's zero
     * padding, and it also strips leading or trailing spaces and control characters of the text
     * itself. E.g. "hello" encrypts to 8 bytes, which decrypt to "hello" plus three zero bytes and
     * are returned as "hello".
     */
    public final String performDecrypt(byte[] key, byte[] data) {
        byte[] decrypted = new byte[getOutputSize(data.length)];
        decrypt(data, 0, decrypted, 0, data.length);
        return new String(decrypted).trim();
    }

    /**
     * Encodes text with the default charset and copies it into a zero-filled buffer rounded up to
     * a multiple of 8. It encrypts that buffer into a new array of the same size, so an empty
     * string gives an empty array and a 5-byte text becomes one padded block.
     */
    public final byte[] performEncrypt(byte[] key, String text) {
        int outputSize = getOutputSize(text.getBytes().length);
        byte[] padded = new byte[outputSize];
        byte[] bytes = text.getBytes();
        byte[] encrypted = new byte[getOutputSize(bytes.length)];
        for (int i = 0; i < outputSize; i++) {
            if (i < bytes.length) {
                padded[i] = bytes[i];
            } else {
                padded[i] = 0;
            }
        }
        encrypt(padded, 0, encrypted, 0, outputSize);
        return encrypted;
    }
}
