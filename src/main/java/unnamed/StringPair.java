/*
 * Holds two strings plus a ValueHashTable of extra named values.
 */
package unnamed;

public final class StringPair extends ComparableObject {
    public final OtString first;
    public final OtString second;
    public final ValueHashTable map;

    public StringPair(final OtString first, final OtString second) {
        this.map = new ValueHashTable();
        this.first = first;
        this.second = second;
    }

    /**
     * Wraps the name as an OtString key; returns null when it is absent or not an OtString.
     */
    public final OtString getString(final String s) {
        return ComparableObject.asType(this.map.get(new OtString(s)), OtString.class);
    }
}
