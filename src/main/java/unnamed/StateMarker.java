/*
 * Declares a Listener sub-interface with no members of its own.
 */
package unnamed;

public interface StateMarker extends Listener {
}
