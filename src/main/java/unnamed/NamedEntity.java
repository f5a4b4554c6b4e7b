/*
 * Listener that also reports a String name through GetName.
 */
package unnamed;

public interface NamedEntity extends Listener {
    String GetName();
}
