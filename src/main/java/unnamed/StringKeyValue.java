/*
 * Holds an immutable pair of strings, a key and its value.
 */
package unnamed;

public final class StringKeyValue extends ComparableObject {
    public final String key;
    public final String value;

    public StringKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
