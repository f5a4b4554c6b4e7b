/*
 * Holds one billing Purchase, fixed at construction, for passing along as an event object.
 */
package quabevio.melvovio.iap.events;

import com.android.billingclient.api.Purchase;

public class EventPurchase {
    private final Purchase purchase;

    public EventPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return this.purchase;
    }
}
