package unnamed;

/**
 * Reads numbers from text.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** The decimal number the text holds. */
    public static long parseNumber(String text) {
        return Long.parseLong(text.trim());
    }
}
