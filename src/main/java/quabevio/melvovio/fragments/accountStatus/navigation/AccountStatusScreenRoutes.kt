/*
 * Route strings for the two account status destinations; NavHost matches on these exact values.
 */
package quabevio.melvovio.fragments.accountStatus.navigation

sealed class AccountStatusScreenRoutes(val route: String) {
    object AccountStatusOverviewScreen: AccountStatusScreenRoutes("account_status_overview_screen")
    object AccountStatusDeleteAccountScreen: AccountStatusScreenRoutes("account_status_delete_account_screen")
}
