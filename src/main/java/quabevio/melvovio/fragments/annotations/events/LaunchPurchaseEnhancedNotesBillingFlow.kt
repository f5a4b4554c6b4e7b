package quabevio.melvovio.fragments.annotations.events

/** Event for launching the purchasing for the provided billingId
 * */
class LaunchPurchaseEnhancedNotesBillingFlow(val billingId: String) {}
