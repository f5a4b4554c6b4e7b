/*
 * Holds the parsed marketing feed produced by SubscriptionMarketingFeedDeserializer and offers two
 * helpers that flatten the subscription and base plan ids across all subscriptions.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class SubscriptionMarketingFeedGson(
    @SerializedName("allowSubscriptionPurchase") val allowSubscriptionPurchase: Boolean?,
    @SerializedName("reminder_program_id") val reminderId: Long?,
    @SerializedName("order")
    @Deprecated("use the order found in \"subscription_sets\" instead this should be deprecated leaving since it is still in the json feed")
    val subscriptionOrder: List<String>?,
    @SerializedName("subscription_sets") val subscriptionSets: SubscriptionSets?,
    @SerializedName("purchaseContentSections") val purchaseContentSections: PurchaseContentSections?,
    @SerializedName("locations") val locations: SubscriptionLocations?,
    @SerializedName("billingIds") val subscriptions: List<Subscription>
) {

    /**
     * Subscriptions without a product id give null here, and mapNotNull drops them; toSet also
     * removes any duplicate ids.
     */
    fun getSubscriptionIdsWithPrefix(): Set<String> {
        return subscriptions.mapNotNull { it.subscriptionIdWithPrefix }.toSet()
    }

    /**
     * Duplicate ids are kept, and the order follows subscriptions first and then each
     * subscription's base plans.
     */
    fun getBasePlanIds(): List<Long> {
        val basePlanId = mutableListOf<Long>()
        subscriptions.forEach { subscription ->
            subscription.basePlans.forEach { plan ->
                basePlanId.add(plan.basePlanId)
            }
        }
        return basePlanId
    }
}
