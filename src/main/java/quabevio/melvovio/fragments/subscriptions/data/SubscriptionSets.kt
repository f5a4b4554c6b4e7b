package quabevio.melvovio.fragments.subscriptions.data

import java.util.Locale

/**
 * Contains a map of SubscriptionSet objects.
 */
data class SubscriptionSets(val subscriptionSets: Map<String, SubscriptionSet>) {

    /**
     * Iterate through the available subscription sets looking for one that contains the preferred
     * subscription, using the passed preference.
     *
     * @param flavor The preferred flavor to use to prefer one of the subscription options.
     * @return The first subscription set that will contain the flavor, null otherwise.
     */
    fun findSubscriptionSetForPreferredFlavorKey(flavor: String) = subscriptionSets.values.firstOrNull {
        // Matching ignores case, so a flavor of "Premium" finds an order entry "premium". A set
        // whose order is null counts as no match, and the first matching set in map iteration
        // order wins.
        it.order?.any { subscriptionKey ->
            subscriptionKey.equals(flavor, true)
        } ?: false
    }

    /**
     * Grab the SubscriptionSet for the passed flavor key. Will return null if there is no corresponding
     * SubscriptionSet.
     *
     * @param key The key for the specific SubscriptionSet for the app-flavor.
     * @return the specific SubscriptionSet for the app-flavor, null otherwise.
     */
    fun getSubscriptionSetForKey(key: String?) =
        key?.lowercase(Locale.ROOT)?.let(subscriptionSets::get)
}
