/*
 * Defines a BitReader subclass that adds nothing beyond a public no-argument constructor.
 */
package unnamed;

public class FieldBase extends BitReader {
    public FieldBase() {
    }
}
