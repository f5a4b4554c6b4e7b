/*
 * Builds the drawer's Compose navigation graph on the caller's controller, starting at the main
 * drawer screen. The drawer extension registers that screen. On tablets only, the annotations,
 * votd, messages, help and sync groupings are added to the same graph, so they open inside the
 * drawer rather than elsewhere. The main screen builds its account-button and subscription view
 * models, keeps the account-button and drawer view models observing the current lifecycle while it
 * is composed, and renders DrawerScreen with the navigation callbacks.
 */
package quabevio.melvovio.fragments.drawer.views.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.navigation.annotationsGrouping
import quabevio.melvovio.fragments.drawer.viewModels.AccountButtonsViewModel
import quabevio.melvovio.fragments.drawer.viewModels.AccountButtonsViewModelFactory
import quabevio.melvovio.fragments.drawer.viewModels.DrawerViewModel
import quabevio.melvovio.fragments.drawer.viewModels.SubscriptionItemViewModel
import quabevio.melvovio.fragments.drawer.viewModels.SubscriptionItemViewModelFactory
import quabevio.melvovio.fragments.drawer.views.drawerScreen.DrawerScreen
import quabevio.melvovio.fragments.help.views.navigation.helpGrouping
import quabevio.melvovio.fragments.sync.navigation.syncGrouping
import quabevio.melvovio.fragments.vvotd.navigation.votdGrouping
import quabevio.melvovio.messaging.views.navigation.messagesGrouping
import quabevio.melvovio.util.UIUtils

@Composable
fun DrawerNavigation(
    drawerViewModel: DrawerViewModel,
    drawerNavTo: IDrawerNavTo,
    drawerNavController: NavHostController
) {

    // The start destination must match a route that the builder below registers, and drawer() is
    // what registers it, so drawer() has to stay in the graph.
    NavHost(
        navController = drawerNavController,
        startDestination = DrawerScreenRoutes.MainDrawerScreen.route
    ) {

        drawer(drawerViewModel, drawerNavTo)

        // When isTablet is false the graph holds only the main drawer screen, so no destinations
        // exist for these groupings on phones.
        if (UIUtils.isTablet()) {
            annotationsGrouping(1, ContainingWindowEnum.BURGER_MENU, drawerNavController)
            votdGrouping(drawerNavController)
            messagesGrouping(drawerNavController)
            helpGrouping(drawerNavController)
            // The sync grouping's exit callback pops the drawer back stack, returning to whatever
            // entry lies beneath, such as the main drawer screen.
            syncGrouping(drawerNavController) { drawerNavController.popBackStack() }
        }

    }
}

fun NavGraphBuilder.drawer(
    drawerViewModel: DrawerViewModel,
    drawerNavTo: IDrawerNavTo
) {
    composable(DrawerScreenRoutes.MainDrawerScreen.route) {
        // viewModel() here is scoped to this destination's back stack entry, so the same instances
        // survive recomposition while the entry stays on the stack.
        val accountButtonsViewModel: AccountButtonsViewModel = viewModel(factory = AccountButtonsViewModelFactory())
        val application = QuabeVioApplication.getInstance()
        val subscriptionItemViewModel: SubscriptionItemViewModel = viewModel(factory = SubscriptionItemViewModelFactory(
            application
        ))
        // Keying the effect on the lifecycle owner means that if the owner changes, both observers
        // are removed from the old lifecycle and added to the new one. The onDispose removal
        // matters because drawerViewModel is passed in from outside and outlives this screen. The
        // subscription view model is never registered.
        val lifecycleOwner = LocalLifecycleOwner.current

        // Register both view models as lifecycle observers while this screen is composed
        DisposableEffect(lifecycleOwner) {
            lifecycleOwner.lifecycle.addObserver(accountButtonsViewModel)
            lifecycleOwner.lifecycle.addObserver(drawerViewModel)
            // Cleanup
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(accountButtonsViewModel)
                lifecycleOwner.lifecycle.removeObserver(drawerViewModel)
            }
        }

        DrawerScreen(accountButtonsViewModel, drawerViewModel, subscriptionItemViewModel, drawerNavTo)
    }
}
