/*
 * Carries the username, chosen subscription panel and sign-out callback for the account status
 * overview.
 */
package quabevio.melvovio.fragments.accountStatus.stateModels

import quabevio.melvovio.fragments.accountStatus.models.AccountStatusOverviewSubscriptionViewEnum

data class AccountStatusOverviewStateModel(
    val username: String,
    val subscriptionViewEnum: AccountStatusOverviewSubscriptionViewEnum,
    val onSignOut: (() -> Unit),
)
