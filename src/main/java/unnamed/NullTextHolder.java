/*
 * Holds one OtString with the text "NULL", made per instance.
 */
package unnamed;

public class NullTextHolder extends ComparableObject {
    public OtString nullText = new OtString("NULL");
}
