/*
 * Forwards a Play Billing acknowledge-purchase response to GooglePlayBillingManager: when it
 * arrives, the stored purchase and Kotlin callback are passed with the BillingResult to
 * onRestorePurchaseResult when kind is 0, or to onPurchaseHandled otherwise.
 */
package unnamed;

import quabevio.melvovio.iap.GooglePlayBillingManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import kotlin.jvm.functions.Function1;

public final class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {

    public final int kind;
    public final Purchase purchase;
    public final Function1 callback;

    public PurchaseAcknowledgeListener(Purchase purchase, Function1 callback, int kind) {
        this.kind = kind;
        this.purchase = purchase;
        this.callback = callback;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        switch (kind) {
            case 0:
                GooglePlayBillingManager.onRestorePurchaseResult(purchase, callback, result);
                return;
            default:
                // Every nonzero kind, negatives included, takes this branch; nothing is returned
                // to the billing client.
                GooglePlayBillingManager.onPurchaseHandled(purchase, callback, result);
                return;
        }
    }
}
