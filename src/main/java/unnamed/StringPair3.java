package unnamed;

public final class StringPair3 extends ComparableObject {
    public final String key;
    public final String value;

    /**
     * A plain key and value pair.
     */
    public StringPair3(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
