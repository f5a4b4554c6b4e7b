/*
 * Plain JVM tests, with no Android runner, of the subscription data types.
 * SubscriptionDuration.from maps both string periods and integer codes to durations, and anything
 * unrecognized to Unknown. BasePlan computes a midway trial day from daysInTrial. Subscription
 * answers whether its base plans have trials and picks its monthly and yearly plans.
 */
package quabevio.melvovio.fragments.subscriptions.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Subscription billing periods, as Play (ISO 8601) and the account server (period codes) name
 * them, and the trial reminder day.
 */
class SubscriptionPeriodTest {

    @Test
    fun playAndServerPeriodsMapToTheSameDurations() {
        assertEquals(SubscriptionDuration.OneMonth, SubscriptionDuration.from("P1M"))
        assertEquals(SubscriptionDuration.SixMonths, SubscriptionDuration.from("P6M"))
        assertEquals(SubscriptionDuration.OneYear, SubscriptionDuration.from("P1Y"))
        // Round trip: each duration's own period value must map back to that same duration.
        for (duration in listOf(SubscriptionDuration.OneMonth, SubscriptionDuration.SixMonths, SubscriptionDuration.OneYear)) {
            assertEquals(duration, SubscriptionDuration.from(duration.period))
        }
    }

    @Test
    fun unknownPeriodsAreNotTakenForAPaidPeriod() {
        assertEquals(SubscriptionDuration.Unknown, SubscriptionDuration.from("P1W"))
        // The integer overload also falls back to Unknown; both 0 and 7 do.
        assertEquals(SubscriptionDuration.Unknown, SubscriptionDuration.from(0))
        assertEquals(SubscriptionDuration.Unknown, SubscriptionDuration.from(7))
    }

    @Test
    fun trialReminderFallsOnTheMiddleDayOfTheTrial() {
        val plan = BasePlan()
        // With no trial length set, there is no midway day.
        assertNull(plan.midwayThroughTrialDayNumber)
        plan.daysInTrial = 7
        // 7 days gives day 4 and 14 days gives day 7; both results fit half the trial length
        // rounded up.
        assertEquals(4, plan.midwayThroughTrialDayNumber)
        plan.daysInTrial = 14
        assertEquals(7, plan.midwayThroughTrialDayNumber)
    }

    @Test
    fun trialIsOfferedOnlyWhenEveryPlanHasAnOfferableTrial() {
        val monthly = BasePlan().apply { duration = SubscriptionDuration.OneMonth; trialPeriod = "P1W"; canShowOffer = true }
        val yearly = BasePlan().apply { duration = SubscriptionDuration.OneYear; trialPeriod = "P1W"; canShowOffer = true }
        val withTrials = Subscription(basePlans = listOf(monthly, yearly))
        assertEquals(true, withTrials.allBasePlansHaveATrial())
        assertEquals(false, withTrials.aBasePlanDoesNotHaveATrial())
        // The monthly and yearly plans are found by their duration, not by their position in the
        // list.
        assertEquals(monthly, withTrials.getMonthlyBasePlan())
        assertEquals(yearly, withTrials.getYearlyBasePlan())

        // Turning off one plan's offer flips both checks, even though its trialPeriod is
        // unchanged, so a plan counts as having a trial only if its offer can also be shown.
        yearly.canShowOffer = false
        assertEquals(false, withTrials.allBasePlansHaveATrial())
        assertEquals(true, withTrials.aBasePlanDoesNotHaveATrial())
        // A subscription with no base plans gives false, not a vacuous true.
        assertEquals(false, Subscription().allBasePlansHaveATrial())
    }
}
