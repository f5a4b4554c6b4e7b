/*
 * Listener that can also supply its elements as an ElementList.
 */
package unnamed;

public interface ElementProvider
    extends Listener {

  ElementList getElements();
}
