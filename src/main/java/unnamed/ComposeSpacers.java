package unnamed;

/**
 * Small builders shared by the list screens.
 */
public final class ComposeSpacers {

    private ComposeSpacers() {
    }

    /** A builder holding first followed by second. */
    public static StringBuilder join(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /** A query argument list holding the one value. */
    public static SearchPredicate argumentOf(long value) {
        SearchPredicate predicate = new SearchPredicate();
        predicate.addInt64(value);
        return predicate;
    }
}
