/*
 * Carries the outcome of handling a completed billing purchase, which is either an error code (one
 * of the string constants here) or the success details. The error constructor leaves the upgrade,
 * subscription, products and trial fields null. The success constructor leaves error null. Callers
 * should check hasError before reading either set.
 */
package quabevio.melvovio.iap.events;

import com.android.billingclient.api.Purchase;

import unnamed.IndexedSequence;
import unnamed.SubscriptionRecord;

public class EventPostPurchaseEvent {
    public static String ERROR_FAILDED_CUSTOMER_REGISTRATION = "failed_customer_registration";
    public static String ERROR_FAILDED_REGISTRATION = "failed_registration";
    public static String ERROR_INVALID_ACCOUNT = "invalid_account";
    public static String ERROR_INVALID_PURCHASE = "invalid_purchase";
    public static String ERROR_INVALID_REQUEST = "invalid_request";
    private String error = null;
    private Boolean hasTrial;
    private IndexedSequence productsToDownload;
    private final Purchase purchase;
    private SubscriptionRecord subscription;
    private Boolean upgrade;

    public EventPostPurchaseEvent(Purchase purchase, String error) {
        this.purchase = purchase;
        this.error = error;
    }

    public EventPostPurchaseEvent(Purchase purchase, Boolean upgrade, SubscriptionRecord subscription, IndexedSequence productsToDownload, Boolean hasTrial) {
        this.purchase = purchase;
        this.upgrade = upgrade;
        this.subscription = subscription;
        this.productsToDownload = productsToDownload;
        this.hasTrial = hasTrial;
    }

    public String error() {
        return this.error;
    }

    public Boolean getHasTrial() {
        return this.hasTrial;
    }

    public IndexedSequence getProductsToDownload() {
        return this.productsToDownload;
    }

    public Purchase getPurchase() {
        return this.purchase;
    }

    public SubscriptionRecord getSubscription() {
        return this.subscription;
    }

    public Boolean getUpgrade() {
        return this.upgrade;
    }

    /**
     * True exactly when an error string was passed, even an empty one; a null error passed to the
     * first constructor still reads as success.
     */
    public boolean hasError() {
        if (this.error != null) {
            return true;
        }
        return false;
    }
}
