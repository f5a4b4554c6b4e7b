/*
 * Keeps string values by key; putValue with a null value removes the key instead of storing null.
 */
package unnamed;

public class ValueBag extends ComparableObject
{
    public final TypedMap values;
    
    public ValueBag() {
        this.values = new TypedMap();
    }
    
    public final void putValue(final String s, final String s2) {
        if (s2 == null) {
            this.values.remove(s);
            return;
        }
        this.values.put(s, s2);
    }
}
