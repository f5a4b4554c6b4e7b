/*
 * Declares a Listener sub-interface with no members of its own.
 */
package unnamed;

public interface ResourceMarker extends Listener {
}
