/*
 * Builds the first-run navigation graph: a NavHost that starts at the Bible chooser and routes
 * through help, interest gathering, account creation, login, subscription loading, a necessary
 * download and a finish step, with the subscriptions graph added beside them. The view models
 * passed in, plus an account view model and a subscription-location view model created here, are
 * shared by every destination that takes them, so the screens read and write the same instances.
 * Each screen's callbacks and effects come from helper functions that receive the
 * NavHostController, and those helpers perform the navigation. A back callback on the activity's
 * dispatcher does nothing on three routes and pops the back stack on all others.
 */
package quabevio.melvovio.firstRun.views

import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.addCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import quabevio.melvovio.account.repo.AccountRepo
import quabevio.melvovio.account.viewmodels.AccountViewModel
import quabevio.melvovio.account.viewmodels.AccountViewModelFactory
import quabevio.melvovio.account.viewmodels.IAccountViewModel
import quabevio.melvovio.account.views.AccountCreationScreen
import quabevio.melvovio.account.views.AccountLoginScreen
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.firstRun.viewModels.IGatherInterestViewModel
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes.BibleChooserRoute
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes.CreateAccountRoute
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes.FinishFirstRunRoute
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes.GatherInterestRoute
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes.HelpMeChooseRoute
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes.LoginRoute
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes.NecessaryDownloadRoute
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes.SubscriptionsLoadingRoute
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.viewModels.ShowSubscriptionAtLocationViewModel
import quabevio.melvovio.fragments.subscriptions.viewModels.ShowSubscriptionAtLocationViewModelFactory
import quabevio.melvovio.fragments.subscriptions.views.navigation.subscriptions

/**
 * The default dispatcher requires the composition's context to be an OnBackPressedDispatcherOwner,
 * because the `as` cast throws otherwise.
 */
@Composable
fun FirstRunNavigation(
    bibleChooserViewModel: IBibleChooserViewModel,
    gatherInterestViewModel: IGatherInterestViewModel,
    navHostController: NavHostController,
    onBackPressedDispatcher: OnBackPressedDispatcher = (LocalContext.current as OnBackPressedDispatcherOwner).onBackPressedDispatcher
) {
    // viewModel returns the instance already held by the current ViewModelStoreOwner, so the
    // factory only matters the first time and the same account state survives recomposition.
    val accountViewModel: IAccountViewModel = viewModel<AccountViewModel>(factory = AccountViewModelFactory(AccountRepo()))
    // remember has no keys, so it keeps the first dispatcher it receives and ignores later
    // argument changes; the effect below therefore restarts only when the controller changes.
    val backPressedDispatcher = remember { onBackPressedDispatcher }
    // The FIRST_RUN location ties subscription-ad decisions to this flow; the create-account,
    // login and subscriptions-loading destinations all share this one instance.
    val showSubscriptionAtLocationViewModel: ShowSubscriptionAtLocationViewModel = viewModel(
            factory = ShowSubscriptionAtLocationViewModelFactory(
            SubscriptionLocationsEnum.FIRST_RUN
        ))

    // MARK: - Back Handling
    DisposableEffect(backPressedDispatcher, navHostController) {
    // The lambda runs on every back press while registered, so every route is covered by one of
    // the branches below.
    val callback = backPressedDispatcher.addCallback {
        // startsWith is used because the finish route is registered with a "/{launchedFrom}"
        // suffix, so an exact comparison would never match; returning consumes the press without
        // navigating.
        if (navHostController.currentBackStackEntry?.destination?.route?.startsWith(FinishFirstRunRoute.route) == true) {
            return@addCallback
        } else if (navHostController.currentBackStackEntry?.destination?.route?.startsWith(NecessaryDownloadRoute.route) == true) {
            return@addCallback
        } else if (navHostController.currentBackStackEntry?.destination?.route?.startsWith(BibleChooserRoute.route) == true) {
            return@addCallback
        } else {
            // Every other route, including the subscriptions graph's, just pops one entry.
            navHostController.popBackStack()
        }
    }
    // Removing the callback on dispose keeps it from acting on a controller that has left
    // composition.
    onDispose { callback.remove() }
    }

    NavHost(
        navController = navHostController,
        startDestination = BibleChooserRoute.route
        )
    {
        // The first-run destinations and the subscriptions graph share the same controller, so
        // routes in either can navigate into the other.
        firstRun(navHostController, bibleChooserViewModel, gatherInterestViewModel, accountViewModel, showSubscriptionAtLocationViewModel)
        subscriptions(
            navHostController,
            navigateToTrialFinish(navHostController),
            popBackStack(navHostController),
            true)
    }
}

/**
 * Registers every first-run destination on the graph. Each entry pairs a route with four
 * transition builders and a body that wires the shared view models into a screen through helper
 * callbacks that navigate with the controller.
 */
fun NavGraphBuilder.firstRun(navHostController: NavHostController,
                             bibleChooserViewModel: IBibleChooserViewModel,
                             gatherInterestViewModel: IGatherInterestViewModel,
                             accountViewModel: IAccountViewModel,
                             showSubscriptionAtLocationViewModel: ShowSubscriptionAtLocationViewModel) {
    composable(
        BibleChooserRoute.route,
        enterTransition = { bibleChooserEnter() },
        exitTransition = { bibleChooserExit() },
        popEnterTransition = { bibleChooserPopEnter() },
        popExitTransition = { bibleChooserPopExit() }
        ) {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current

        // Keyed on lifecycleOwner, so the effect is disposed and re-created if the destination
        // gets a new owner.
        DisposableEffect(lifecycleOwner, bibleChooserLifecycleEffect(lifecycleOwner, bibleChooserViewModel))

        // Holds the time this destination was first composed and is passed to the choose handler,
        // which can read or update it; it resets whenever the destination leaves composition.
        val lastCheckTime = remember { mutableLongStateOf(System.currentTimeMillis()) }
        // The resume effect and the choose handler share this flag, so a value set by one is seen
        // by the other across recompositions.
        val needsNotificationPermission = remember { mutableStateOf(false) }
        // LifecycleResumeEffect runs on every ON_RESUME, so returning from another activity or a
        // system dialog re-runs it, not just the first composition.
        LifecycleResumeEffect(Unit, effects = resumeEffect(needsNotificationPermission))

        BibleChooserScreen(
            bibleChooserViewModel,
            bibleChooserOnChoose(lastCheckTime, bibleChooserViewModel, needsNotificationPermission, context, gatherInterestViewModel, navHostController),
            bibleChooserOnHelp(navHostController),
            bibleChooserOnNeedDownload(navHostController))
    }

    composable(
        HelpMeChooseRoute.route,
        enterTransition = { helpMeChooseEnter() },
        exitTransition = { helpMeChooseExit() },
        popEnterTransition = { helpMeChoosePopEnter() },
        popExitTransition = { helpMeChoosePopExit() }
        ) {
        // Shares bibleChooserViewModel with the chooser, so both screens read and write the same
        // selection state.
        HelpMeChooseScreen(bibleChooserViewModel, helpMeChooseOnBack(navHostController))
    }

    composable(
        GatherInterestRoute.route,
        enterTransition = { gatherInterestEnter() },
        exitTransition = { gatherInterestExit() },
        popEnterTransition = { gatherInterestPopEnter() },
        popExitTransition = { gatherInterestPopExit() }
        ) {
        // The Unit key means the effect runs once each time this destination enters composition
        // and is not restarted by recomposition.
        LaunchedEffect(Unit, gatherInterestLaunchedEffect())
        GatherInterestScreen(
            gatherInterestViewModel,
            gatherInterestOnCancel(navHostController),
            gatherInterestOnSkip(navHostController),
            false,
            gatherInterestOnDone(navHostController))
    }

    // region maybe create a create account screen
    composable(
        CreateAccountRoute.route,
        enterTransition = { createAccountEnter() },
        exitTransition = { createAccountExit() },
        popEnterTransition = { createAccountPopEnter() },
        popExitTransition = { createAccountPopExit() }
    ) {
        LaunchedEffect(Unit, createAccountLaunchedEffect())
        // createAccountOnFailure is passed as a value rather than being called with arguments like
        // the other handlers.
        AccountCreationScreen(
            accountViewModel,
            bibleChooserViewModel,
            createAccountOnLogin(navHostController),
            createAccountOnCreated(navHostController, showSubscriptionAtLocationViewModel),
            createAccountOnFailure,
            createAccountOnBack(navHostController),
            createAccountOnSkip(navHostController, showSubscriptionAtLocationViewModel))
    }
    // endregion maybe create a create account screen

    // region login screen
    composable(
        LoginRoute.route + "/{showSkip}/{directLogin}",
        arguments = listOf(
            navArgument("showSkip") { type = NavType.BoolType },
            navArgument("directLogin") { type = NavType.BoolType }
        ),
        enterTransition = { loginEnter() },
        exitTransition = { loginExit() },
        popEnterTransition = { loginPopEnter() },
        popExitTransition = { loginPopExit() }
    ) { backStackEntry ->
        val context = LocalContext.current
        // Falls back to false when the entry has no arguments bundle.
        val directLogin = backStackEntry.arguments?.getBoolean("directLogin") ?: false
        // showSkip defaults to false both when the key is absent and when the bundle is null.
        AccountLoginScreen(
            accountViewModel,
            loginOnSignIn(directLogin, navHostController),
            loginOnFailure(directLogin),
            loginOnBack(navHostController),
            loginOnSkip(navHostController, showSubscriptionAtLocationViewModel),
            backStackEntry.arguments?.getBoolean("showSkip", false) ?: false)

        // Keyed on directLogin, so the effect restarts only if that argument changes for this
        // entry.
        LaunchedEffect(directLogin, loginLaunchedEffect(directLogin, bibleChooserViewModel, context))
    }
    // endregion login screen

    // region subscriptions loading screen
    composable(
        SubscriptionsLoadingRoute.route + "/{launchedFrom}",
        arguments = listOf(
            navArgument("launchedFrom") { type = NavType.StringType }
        ),
        enterTransition = { subscriptionsLoadingEnter() },
        exitTransition = { subscriptionsLoadingExit() },
        popEnterTransition = { subscriptionsLoadingPopEnter() },
        popExitTransition = { subscriptionsLoadingPopExit() }
    ) { backStackEntry ->
        val launchedFrom = backStackEntry.arguments?.getString("launchedFrom", "")

        // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
        // updates arriving in the background are applied when it restarts.
        val showSubscriptionAdState by showSubscriptionAtLocationViewModel.showSubscriptionAd.collectAsStateWithLifecycle()
        // Keyed on the collected value, so each new value cancels the running effect and starts a
        // fresh one, which decides the next route from that value and launchedFrom.
        LaunchedEffect(showSubscriptionAdState, subscriptionsLoadingLaunchedEffect(showSubscriptionAdState, navHostController, launchedFrom))



        // The screen takes no arguments; leaving this route is done entirely by the effect above.
        SubscriptionsLoadingScreen()
    }
    // endregion subscriptions loading screen
    composable(
        NecessaryDownloadRoute.route,
        enterTransition = { necessaryDownloadEnter() },
        exitTransition = { necessaryDownloadExit() },
        popEnterTransition = { necessaryDownloadPopEnter() },
        popExitTransition = { necessaryDownloadPopExit() }
        ) {
        LaunchedEffect(Unit, necessaryDownloadLaunchedEffect())
        // Shares bibleChooserViewModel, so the download works from the selection made on the
        // chooser; the done handler navigates on.
        NecessaryDownloadScreen(bibleChooserViewModel, necessaryDownloadOnDone(navHostController))
    }

    // region finish account first run
    composable(
        FinishFirstRunRoute.route + "/{launchedFrom}",
        arguments = listOf(
            navArgument("launchedFrom") { type = NavType.StringType }
        ),
        enterTransition = { finishFirstRunEnter() },
        exitTransition = { finishFirstRunExit() },
        popEnterTransition = { finishFirstRunPopEnter() },
        popExitTransition = { finishFirstRunPopExit() }
    ) { backStackEntry ->
        val context = LocalContext.current
        // This destination draws no UI; its only work is this effect, which runs once per entry
        // and receives the back-stack entry so it can read launchedFrom.
        LaunchedEffect(Unit, finishFirstRunLaunchedEffect(context, navHostController, bibleChooserViewModel, backStackEntry))
    }
    // endregion finish account first run
}
