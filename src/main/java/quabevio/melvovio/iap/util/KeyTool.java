/*
 * Builds a 392-byte key string and decodes several stored Base64 constants into plain strings.
 * getKey joins 53 text fragments in the order given by IDX, decodes the result as web-safe Base64,
 * and decrypts it with BlowfishECB. The other getters all pass their constant to verify, which
 * only decodes it. Whenever Base64 decoding fails, the error is logged and null is returned, so
 * callers must handle null.
 */
package quabevio.melvovio.iap.util;

import android.util.Log;

import androidx.collection.LongSparseArray;

public class KeyTool {
    private static final String TAG = "KeyTool";
    /**
     * Each of these five fields holds Base64 text that verify decodes again on every call; nothing
     * is cached.
     */
    private static String public_key = "cHVibGljX2tleQ==";
    private static String signature = "c2lnbmF0dXJl";
    private static String signed_data = "c2lnbmVkX2RhdGE=";
    private static String success = "eyJzdWNjZXNzIjp0cnVlfQ==";
    private static String url = "IGh0dHBzOi8vd3d3Lm9saXZldHJlZS5jb20vYXBpL3ZlcmlmeS1nb29nbGUtcGxheS5waHA=";
    /**
     * Position x of the assembled string takes the fragment stored under key IDX[x], so the string
     * starts with the fragment at key 7, then the one at key 9. From 40 to 52 the keys are in
     * plain order, and the array length of 53 must match the loop bound in getKey.
     */
    private static final long[] IDX = {7, 9, 31, 10, 33, 12, 6, 19, 8, 32, 26, 5, 22,
            24, 21, 34, 11, 25, 27, 14, 20, 15, 36, 3, 39, 16,
            17, 28, 37, 13, 18, 0, 1, 23, 2, 38, 4, 29, 30,
            35, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52};
    /**
     * Maps keys 0 to 52 to text fragments: 52 of ten characters and one of three, giving 52 * 10 +
     * 3 = 523 characters in all. Every value in IDX must be a key here, because a missing key
     * yields null, which StringBuilder.append writes as the four letters null.
     */
    private static final LongSparseArray<String> THE_LIST;
    static {
        THE_LIST = new LongSparseArray<String>() {{
                put(7L, "q1Qk0QMq7Z");
                put(9L, "2DWaMDYDJE");
                put(31L, "wCR9_xbs_2");
                put(10L, "DQVON6lrEm");
                put(33L, "n6M-FoCAuK");
                put(12L, "Td5mGBprtq");
                put(6L, "USXCOqTrsG");
                put(19L, "D5Y3skndNy");
                put(8L, "qMGf5vu884");
                put(32L, "1iaezPzBo2");
                put(26L, "0ZKyaa6GzL");
                put(5L, "JvKieRUxIS");
                put(22L, "aI1Up-u3bm");
                put(24L, "sekEGtyj53");
                put(21L, "am6z_DhNX-");
                put(34L, "Lb5VrIB91E");
                put(11L, "whHCxm5z_K");
                put(25L, "UKbaGgsEZK");
                put(27L, "pgZ1ElGPpF");
                put(14L, "hltFP_JAQj");
                put(20L, "RCKFVTXT3w");
                put(15L, "WrZpzxiERK");
                put(36L, "8t6M6M6vAs");
                put(3L, "zcbM_CDHo7");
                put(39L, "2q_BZszCYA");
                put(16L, "Iin1qv2H3y");
                put(17L, "Dn_G6zHmCS");
                put(28L, "IZ4iGcg0E6");
                put(37L, "eCo8oKWC0B");
                put(13L, "aXIBDhRtE7");
                put(18L, "_Fb6zaQaVY");
                put(0L, "Zk4Oegee1f");
                put(1L, "MBnISWZFox");
                put(23L, "Snb-9j84ug");
                put(2L, "H3lVgW8WNZ");
                put(38L, "JC8Jl0zQCb");
                put(4L, "TBX0csoSV4");
                put(29L, "L3KlkLMExl");
                put(30L, "PfFGIQqitC");
                put(35L, "uf_X_icFaR");
                put(40L, "6kX98n3mZu");
                put(41L, "Jw7D-zJttY");
                put(42L, "EhcUOF6zFA");
                put(43L, "G55TSBYMbb");
                put(44L, "q6cNA-fS6r");
                put(45L, "ji0ialpfVU");
                put(46L, "vAtGcPHPpW");
                put(47L, "6cGP3KaJmP");
                put(48L, "ixu51tFaBs");
                put(49L, "UCIyLvN_qZ");
                put(50L, "TakXir201G");
                put(51L, "ucc5HdZwnt");
                put(52L, "gF8");
        }};
    }

    public static String getKey() {
        StringBuilder key = new StringBuilder();
        // The bound 53 is hard-coded and must equal IDX.length, otherwise the loop stops short or
        // throws ArrayIndexOutOfBoundsException.
        for (int x = 0; x < 53; x++) {
            key.append(THE_LIST.get(IDX[x]));
        }
        BlowfishECB w = new BlowfishECB("BLOWFISH_KEY_PLACEHOLDER");
        try {
            byte[] encrypted = Base64.decodeWebSafe(key.toString());
            // 523 Base64 characters decode to 520 / 4 * 3 + 2 = 392 bytes, which is 49 Blowfish
            // blocks of 8 bytes, so the buffer exactly fits the ciphertext.
            byte[] decrypted = new byte[392];
            w.decrypt(encrypted,0, decrypted, 0, 392);
            // Decodes the bytes with the platform default charset.
            return new String(decrypted);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Error getting key", e);
        }
        return null;
    }

    public static String getSignature() {
        return verify(signature);
    }

    public static String getSignedData() {
        return verify(signed_data);
    }

    public static String getSuccess() {
        return verify(success);
    }

    public static String getVerifyKey() {
        return verify(public_key);
    }

    public static String getVerifyURL() {
        return verify(url);
    }

    /**
     * Only decodes web-safe Base64 into a string with the default charset and checks nothing else.
     */
    private static String verify(String value) {
        try {
            byte[] decode = Base64.decodeWebSafe(value);
            return new String(decode);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Error getting key", e);
        }
        return null;
    }

}
