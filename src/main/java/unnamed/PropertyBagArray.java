/*
 * Holds a ten-slot PropertyBag array with a separate count starting at zero.
 */
package unnamed;

public class PropertyBagArray extends ComparableObject {
    public int capacity = 10;
    public PropertyBag[] items = new PropertyBag[capacity];
    public int size = 0;
}
