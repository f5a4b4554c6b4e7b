/*
 * Converts billing durations between ISO 8601 period strings such as "P6M", an integer period code
 * and a string resource for the title. Both from overloads fall back to Unknown, so callers always
 * get a constant and never null or an exception.
 */
package quabevio.melvovio.fragments.subscriptions.data

import quabevio.melvovio.R

/**
 * Note the below are based off ISO 8601 translations
 */
enum class SubscriptionDuration : ISubscriptionDuration {
    OneMonth {
        override var iso8601Key: String = "P1M"
        override var titleRes: Int = R.string.subscription_billing_monthly
        override var period: Int = 1
    },
    SixMonths {
        override var iso8601Key: String = "P6M"
        override var titleRes: Int = R.string.subscription_billing_semiannual
        // The period is a sequence code, not a month count: SixMonths uses 2 and OneYear uses 3,
        // and the Int overload of from reads these same codes.
        override var period: Int = 2
    },
    OneYear {
        override var iso8601Key: String = "P1Y"
        override var titleRes: Int = R.string.subscription_billing_annual
        override var period: Int = 3
    },
    Unknown {
        override var iso8601Key: String = "Unknown"
        override var titleRes: Int = R.string.unknown
        override var period: Int = 0
    };

    companion object {
        /**
         * Matching is exact and case-sensitive, so "p1y" or "P12M" both return Unknown.
         */
        fun from(iso8601Key: String): SubscriptionDuration {
            return when (iso8601Key) {
                OneMonth.iso8601Key -> OneMonth
                SixMonths.iso8601Key -> SixMonths
                OneYear.iso8601Key -> OneYear
                else -> Unknown
            }
        }

        fun from(coreSubscriptionPeriod: Int): SubscriptionDuration {
            return when (coreSubscriptionPeriod) {
                1 -> OneMonth
                2 -> SixMonths
                3 -> OneYear
                else -> Unknown
            }
        }
    }
}
