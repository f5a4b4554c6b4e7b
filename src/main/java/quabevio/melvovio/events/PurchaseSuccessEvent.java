/*
 * Carries no data; it only signals that a purchase succeeded.
 */
package quabevio.melvovio.events;

public class PurchaseSuccessEvent {
    public PurchaseSuccessEvent(){

    }
}
