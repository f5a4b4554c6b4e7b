/*
 * A sub-interface of Listener that adds no members.
 */
package unnamed;

public interface SharedMarker extends Listener {
}
