package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * Nullable fields default to null so Gson leaves a property null when its key is absent; basePlans
 * and subscriptionIdWithPrefix carry no serialized name and are set apart from that mapping.
 */
data class Subscription(
    @SerializedName("flavor")
    val flavor: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("abbrTitle")
    val abbrTitle: String? = null,
    @SerializedName("purchaseContentKey")
    val purchaseContentKey: String? = null,
    @SerializedName("subscriptionProductId")
    val subscriptionId: Long? = null,
    val subscriptionIdWithPrefix: String? = null,
    val basePlans: List<BasePlan> = emptyList(),
    @SerializedName("defaultBillingId")
    val defaultBillingId: Long? = null,
    @SerializedName("promoColors")
    val promoColors: PromoColors? = null,
    @SerializedName("purchaseDetails")
    val purchaseDetails: PurchaseDetails? = null,
    @SerializedName("privacyTextColor")
    val privacyTextColor: String? = null,
    @SerializedName("privacyTextDarkColor")
    val privacyTextDarkColor: String? = null,
    @SerializedName("privacyBackgroundColor")
    val privacyBackgroundColor: String? = null,
    @SerializedName("privacyBackgroundDarkColor")
    val privacyBackgroundDarkColor: String? = null,
    @SerializedName("trialEligible")
    val trialEligible: Boolean? = null,
    @SerializedName("sections")
    val sections: List<PurchaseContentSection>? = emptyList(),
) {
    /** Returns true if at least one base plan does not have a trial. */
    fun aBasePlanDoesNotHaveATrial(): Boolean {
        // A null canShowOffer counts as showable here, so a plan with a trial and an unknown flag
        // does not count as lacking one.
        basePlans.forEach { basePlan ->
            if (basePlan.trialPeriod == null || basePlan.canShowOffer == false) {
                return true
            }
        }
        return false
    }

    /** Returns whether or not all base plans have a trial associated with them. */
    fun allBasePlansHaveATrial(): Boolean {
        // An empty plan list returns false, although all() alone would return true for it.
        return basePlans.isNotEmpty() && basePlans.all { basePlan ->
            basePlan.trialPeriod != null && basePlan.canShowOffer == true
        }
    }

    /** Denotes that at least one base plan is eligible for a free trial or a price reduction for the first month/recurrence */
    fun atLeastOneBasePlanHasAnIntroOffer(): Boolean {
        // Either an intro price or a trial qualifies, but only when canShowOffer is exactly true;
        // null counts as false.
        basePlans.forEach { basePlan ->
            if ((basePlan.introPriceOffer != null || basePlan.trialPeriod != null) && basePlan.canShowOffer == true) {
                return true
            }
        }
        return false
    }

    /** Returns the base plan for the given [basePlanId], or null if it isn't found. */
    fun getBasePlanForBasePlanId(basePlanId: Long): BasePlan? {
        for (basePlan in basePlans) {
            // The first match wins if two plans share an id.
            if (basePlan.basePlanId == basePlanId) {
                return basePlan
            }
        }
        return null
    }

    /** Returns the first monthly base plan on this subscription, if there is one. */
    fun getMonthlyBasePlan(): BasePlan? {
        for (basePlan in basePlans) {
            // Plans of any other duration, or with no recognised duration, are skipped.
            if (basePlan.duration == SubscriptionDuration.OneMonth) {
                return basePlan

            }
        }
        return null
    }

    /** Returns the first yearly base plan on this subscription, if there is one. */
    fun getYearlyBasePlan(): BasePlan? {
        for (basePlan in basePlans) {
            if (basePlan.duration == SubscriptionDuration.OneYear) {
                return basePlan
            }
        }
        return null
    }
}
