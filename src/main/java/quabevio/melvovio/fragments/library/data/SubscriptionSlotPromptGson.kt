/*
 * Maps one JSON prompt entry to a base plan id and a renewal timestamp; because equality ignores
 * the timestamp, sets and map keys hold one prompt per id.
 */
package quabevio.melvovio.fragments.library.data

import com.google.gson.annotations.SerializedName

data class SubscriptionSlotPromptGson (@SerializedName("basePlanId") val basePlanId: Long,
                                       @SerializedName("renewalTimestamp") val renewalTimestamp: Double) {

    // Prompts are identified by their base plan id alone
    override fun equals(other: Any?): Boolean {
        return other is SubscriptionSlotPromptGson && other.basePlanId == basePlanId
    }

    override fun hashCode(): Int {
        return basePlanId.hashCode()
    }
}
