/*
 * Carries no data; it only signals that a store URL finished loading.
 */
package quabevio.melvovio.events;

public class StoreUrlFinishedLoadEvent {

    public StoreUrlFinishedLoadEvent(){

    }
}
