/*
 * Mutable box around a single short, zero until assigned.
 */
package unnamed;

public class ShortValue extends ComparableObject {
    public short value;
}
