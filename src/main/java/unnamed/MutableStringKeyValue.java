/*
 * Mutable pair of a string key and a string value, both null until assigned.
 */
package unnamed;

public final class MutableStringKeyValue extends ComparableObject {
    public String key;
    public String value;
}
