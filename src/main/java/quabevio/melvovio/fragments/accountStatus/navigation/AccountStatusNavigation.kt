/*
 * Hosts the account status navigation graph, which starts on the overview screen and also offers a
 * delete-account destination. Each destination builds its own view model through a factory. It
 * then passes that model's collected state, along with the shared finish callback and nav
 * controller, to its screen. The screens navigate between each other through that controller.
 */
package quabevio.melvovio.fragments.accountStatus.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import quabevio.melvovio.fragments.accountStatus.viewModels.AccountStatusOverviewViewModel
import quabevio.melvovio.fragments.accountStatus.viewModels.AccountStatusOverviewViewModelFactory
import quabevio.melvovio.fragments.accountStatus.viewModels.DeleteAccountViewModel
import quabevio.melvovio.fragments.accountStatus.viewModels.DeleteAccountViewModelFactory
import quabevio.melvovio.fragments.accountStatus.views.deleteAccountScreen.DeleteAccountScreen
import quabevio.melvovio.fragments.accountStatus.views.overviewScreen.AccountStatusOverviewScreen

@Composable
fun AccountStatusNavigation(finish: () -> Unit, accountNavController: NavHostController, onSwitchAccount: () -> Unit) {
    NavHost(navController = accountNavController, startDestination = AccountStatusScreenRoutes.AccountStatusOverviewScreen.route) {
        composable(AccountStatusScreenRoutes.AccountStatusOverviewScreen.route) {
            // viewModel() scopes the instance to this back stack entry, so the factory runs only
            // when the entry has no view model yet.
            val viewModel: AccountStatusOverviewViewModel = viewModel(
                factory = AccountStatusOverviewViewModelFactory()
            )
            // collectAsStateWithLifecycle stops collecting below STARTED, and reading .value here
            // recomposes the screen on each new state.
            AccountStatusOverviewScreen(finish, viewModel.overviewStateModel.collectAsStateWithLifecycle().value, accountNavController, onSwitchAccount)
        }
        composable(AccountStatusScreenRoutes.AccountStatusDeleteAccountScreen.route) {
            val viewModel: DeleteAccountViewModel = viewModel(
                factory = DeleteAccountViewModelFactory()
            )
            DeleteAccountScreen(finish, viewModel.deleteStateModel.collectAsStateWithLifecycle().value, accountNavController)
        }
    }
}
