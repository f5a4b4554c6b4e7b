package quabevio.melvovio.iap.util;

/**
 * Plain stand-in. KeyTool hides its key and URLs behind this class; the stand-in unhides nothing:
 * decodeWebSafe always throws Base64DecoderException, so KeyTool's own error path runs and purchase
 * verification fails closed.
 */
public class Base64 {
    private Base64() {
    }

    public static byte[] decodeWebSafe(String s) throws Base64DecoderException {
        throw new Base64DecoderException("decoding is not available in this build");
    }
}
