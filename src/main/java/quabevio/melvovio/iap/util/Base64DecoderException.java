package quabevio.melvovio.iap.util;

/**
 * Thrown by {@link Base64#decodeWebSafe(String)} when a value cannot be decoded.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
