/*
 * Marker interface: a Listener that declares no members of its own.
 */
package unnamed;

public interface MarkerItem extends Listener {
}
