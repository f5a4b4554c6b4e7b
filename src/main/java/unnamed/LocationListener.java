/*
 * Listener told the new SelectionRange when a location changes.
 */
package unnamed;

public interface LocationListener extends Listener {
    void LocationChanged(SelectionRange newLocation);
}
