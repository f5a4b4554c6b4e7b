package unnamed;

/**
 * Starts a text builder.
 */
public final class BoxMeasurePolicies {

    private BoxMeasurePolicies() {
    }

    /** A builder that starts with the given text. */
    public static StringBuilder startBuilder(String start) {
        return new StringBuilder().append(start);
    }
}
