package unnamed;

/**
 * Small text helpers of the UI: concatenation in its several call forms, the book abbreviation of
 * a book number, and the stop position of a radial gradient whose inner radius is folded in.
 */
public final class StringFormatHelper {
    private StringFormatHelper() {
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String concatTwoStrings(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String format(String first, String second, String third) {
        return first + second + third;
    }

    public static String stringFormat(String first, String second) {
        return first + second;
    }

    public static String joinStrings(String first, String second, String third) {
        return first + second + third;
    }

    public static String joinWith(String first, String separator, String second) {
        return first + separator + second;
    }

    public static String join(String prefix, String text) {
        return prefix + text;
    }

    public static String formatPriceWithSeparator(String price, String separator, String period) {
        return price + separator + period;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String getBookAbbreviation(int book, boolean shortForm) {
        return VerseLocationBase.getBookAbbreviation(book, shortForm);
    }

    /**
     * A gradient stop at position within the ring from inner to outer radius, as a position of
     * the whole circle: inner + position * (outer - inner) with the outer radius 1.
     */
    public static float scaledPosition(float outer, float inner, float position, float innerAgain) {
        return inner + position * (outer - innerAgain);
    }
}
