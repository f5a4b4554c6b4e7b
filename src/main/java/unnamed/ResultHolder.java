/*
 * Plain mutable pair of a numeric code and an error string.
 */
package unnamed;

public final class ResultHolder extends ComparableObject {
    //Fields
    public int code;
    public OtString error;

    static {
        new OrderComparator();
    }
}
