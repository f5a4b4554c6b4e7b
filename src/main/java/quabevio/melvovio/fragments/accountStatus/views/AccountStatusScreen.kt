/*
 * Entry composable for the account status flow, handing its callbacks and a navigation controller
 * to AccountStatusNavigation; the controller defaults to one remembered across recompositions.
 */
package quabevio.melvovio.fragments.accountStatus.views

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.fragments.accountStatus.navigation.AccountStatusNavigation

@Composable
fun AccountStatusScreen(finish: () -> Unit,
                        accountNavController: NavHostController = rememberNavController(),
                        onSwitchAccount: () -> Unit) {
    // Callers may pass their own controller to drive or observe navigation from outside.
    AccountStatusNavigation(
        finish = finish,
        accountNavController = accountNavController,
        onSwitchAccount = onSwitchAccount,
    )
}
