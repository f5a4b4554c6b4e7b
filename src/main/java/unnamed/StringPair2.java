package unnamed;

public final class StringPair2 extends ComparableObject {
    /**
     * Both fields may be null.
     */
    public String key;
    public String value;
}
