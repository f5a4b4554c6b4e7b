/*
 * Marker type with no fields: an instance carries nothing but its type.
 */
package quabevio.melvovio.store.events;

public class RequestReloadEvent {
    public RequestReloadEvent(){
    }
}
