package unnamed;

/**
 * String concatenation helpers: the joined text, or a StringBuilder holding it for callers that
 * append more.
 */
public final class ShapePathAndStringHelpers {
    private ShapePathAndStringHelpers() {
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

    public static String concatThreeStrings(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatFiveStrings(String first, String second, String third, String fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    public static StringBuilder newBuilderTwoStrings(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /** prefix, first, separator, second, suffix: "rgb(" 1 ", " 2 ", " gives "rgb(1, 2, ". */
    public static StringBuilder newBuilderMixedFive(String prefix, int first, int second, String separator, String suffix) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).append(suffix);
    }
}
