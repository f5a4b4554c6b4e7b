/*
 * Holds one subscription base plan's ids, duration, price and trial details, set field by field,
 * and derives two values from them for showing the offer.
 */
package quabevio.melvovio.fragments.subscriptions.data

class BasePlan {
    /**
     * Both ids start at -1 until a real id is set.
     */
    var subscriptionId: Long = -1
    var basePlanId: Long = -1
    var duration: SubscriptionDuration = SubscriptionDuration.Unknown
    /**
     * The literal "Unknown Price" is the unset marker; canShowRegularPrice compares against it
     * ignoring case, so the two must change together.
     */
    var price = "Unknown Price"
    var introPriceOffer: String? = null
    var trialPeriod: String? = null
    var canShowOffer: Boolean? = null
    var daysInTrial: Int? = null
    var subscriptionIdWithPrefix: String? = null
    var basePlanIdWithPrefix: String? = null
    /**
     * The price after a shown trial can be quoted once the price is known.
     */
    val canShowRegularPrice: Boolean
        get() = trialPeriod != null && canShowOffer == true && !price.equals("Unknown Price", true)
    /**
     * Half of daysInTrial, rounded up: 7 days gives 3 + 1 = 4 and 6 days gives 3. It is null while
     * the trial length is unknown.
     */
    val midwayThroughTrialDayNumber: Int?
        get() {
            daysInTrial?.let {
                val midway = it / 2
                return if (it % 2 == 1) midway + 1 else midway
            }
            return null
        }
}
