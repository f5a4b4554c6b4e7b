/*
 * Builds the messaging navigation graph, with a redirect route and the three message screens. The
 * NavHost always opens on a fixed redirect route, which `redirectRoute` registers with the real
 * start destination and the `finish` callback. `messagesGrouping` adds the list, detail and
 * settings screens. Each screen obtains its view model, collects its flow as lifecycle-aware state
 * where needed, and passes that state and the shared `navController` to the screen.
 */
package quabevio.melvovio.messaging.views.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.messaging.data.MessageListStateModel
import quabevio.melvovio.messaging.viewModels.MessageDetailViewModel
import quabevio.melvovio.messaging.viewModels.MessageDetailViewModelFactory
import quabevio.melvovio.messaging.viewModels.MessageListViewModel
import quabevio.melvovio.messaging.viewModels.MessageSettingsViewModel
import quabevio.melvovio.messaging.views.MessageDetailScreen
import quabevio.melvovio.messaging.views.MessageListScreen
import quabevio.melvovio.messaging.views.MessageSettingsScreen

@Composable
fun MessagesNavigation(startDestination: String, navController: NavHostController, finish: () -> Unit) {

    NavHost(
        navController = navController,
        startDestination = "navigation_redirect_route"
    ) {
        messagesGrouping(navController)
        redirectRoute(startDestination, navController, finish)
    }
}

fun NavGraphBuilder.messagesGrouping(navController: NavHostController){
    composable(
        route = MessagesScreenRoutes.MessageListScreen.route
    ){
        val viewModel = viewModel<MessageListViewModel>()
        // The screen shows this fallback state until the flow emits for the first time.
        val messagesListState = viewModel.messageListStateModel.collectAsStateWithLifecycle(MessageListStateModel(null, true, 0))

        MessageListScreen(messagesListState.value, navController)

    }
    composable(
        route = "${MessagesScreenRoutes.MessageDetailScreen.route}/{${MessagesScreenRoutes.MessageDetailScreen.messageId}}",
        arguments = listOf(navArgument(MessagesScreenRoutes.MessageDetailScreen.messageId) {
            type = NavType.StringType
            nullable = false
        })
    ) {
        // The argument is non-nullable, so a matched route always carries it, and "-1" only
        // applies if the arguments bundle is missing.
        val messageId = it.arguments?.getString(MessagesScreenRoutes.MessageDetailScreen.messageId) ?: "-1"
        // A view model requested inside `composable` is scoped to its back stack entry, so each
        // detail entry gets its own instance built with its own id.
        val viewModel = viewModel<MessageDetailViewModel>(
            factory = MessageDetailViewModelFactory(messageId)
        )
        val message = viewModel.message.collectAsStateWithLifecycle(initialValue = null)

        MessageDetailScreen(message.value, navController)
    }
    composable(
        route = MessagesScreenRoutes.MessageSettingsScreen.route
    ){
        val viewModel = viewModel<MessageSettingsViewModel>()
        MessageSettingsScreen(settingsStateModel = viewModel.messagesStateModel, navController = navController)

    }
}
