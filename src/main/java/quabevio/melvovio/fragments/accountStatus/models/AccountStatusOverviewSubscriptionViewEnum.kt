/*
 * Three choices for the subscription section of the account overview.
 */
package quabevio.melvovio.fragments.accountStatus.models

enum class AccountStatusOverviewSubscriptionViewEnum {
    TRIAL,
    INFO,
    NONE
}
