/*
 * Carries no data; it only signals that store updates changed.
 */
package quabevio.melvovio.events;

public class StoreUpdatesChanged {
    public StoreUpdatesChanged(){

    }
}
