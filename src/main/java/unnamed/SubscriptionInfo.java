/*
 * Contract for one subscription's identifiers, billing period, platform, status, purchase and
 * expiry dates, renewal and validity flags, and covered document product ids.
 */
package unnamed;

public interface SubscriptionInfo extends Listener {
    int GetBillPeriod();
    int GetPlatform();

    long GetBillingId();

    long GetSubscriptionId();

    long GetUniqueId();

    String GetName();

    CalendarDate GetExpires();
    CalendarDate GetPurchased();
    boolean Contains(long documentId);

    boolean IsWillRenew();

    boolean IsValid();

    IndexedSequence GetDocumentProductIds();

    int GetStatus();
}
