/*
 * Builds the transitions, lifecycle effects and event callbacks for each first-run destination by
 * wrapping the package's first-run action helpers. The transition functions are extensions on the
 * navigation transition scope and pass that scope on. Every destination that slides goes through
 * the four slide helpers, so changing one of those changes all such screens at once. Most callback
 * and effect factories return a lambda that captures their arguments and does the work only when
 * the screen or Compose invokes it. The others return what an action constructor or helper builds
 * from those arguments.
 */
package quabevio.melvovio.firstRun.views

import android.content.Context
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.firstRun.viewModels.IGatherInterestViewModel
import quabevio.melvovio.fragments.subscriptions.viewModels.ShowSubscriptionAtLocationViewModel
import quabevio.melvovio.util.LoginManager

/*
 * The transitions, effects and callbacks that FirstRunNavigation hands to its destinations, each
 * built from the first-run actions of this package.
 */

/** Pushed screens slide in from the right and push the previous one out to the left. */
private typealias FirstRunTransitionScope = AnimatedContentTransitionScope<NavBackStackEntry>

/**
 * These four are the shared building blocks: each sliding destination below calls one of them,
 * including the bible chooser's exit and pop transitions, so an edit here changes all of those
 * screens.
 */
internal fun FirstRunTransitionScope.slideEnter(): EnterTransition? = EnterSlideIn(this)
internal fun FirstRunTransitionScope.slideExit(): ExitTransition? = FirstRunSlideOutTransition(this)
internal fun FirstRunTransitionScope.slidePopEnter(): EnterTransition? = slideInEnter(this)
internal fun FirstRunTransitionScope.slidePopExit(): ExitTransition? = ExitSlideOut(this)

/**
 * The bible chooser is the only destination that mixes styles: it enters with NoEnter but leaves
 * and returns through the slide helpers.
 */
internal fun FirstRunTransitionScope.bibleChooserEnter() = NoEnter(this)
internal fun FirstRunTransitionScope.bibleChooserExit() = slideExit()
internal fun FirstRunTransitionScope.bibleChooserPopEnter() = slidePopEnter()
internal fun FirstRunTransitionScope.bibleChooserPopExit() = slidePopExit()
internal fun FirstRunTransitionScope.helpMeChooseEnter() = slideEnter()
internal fun FirstRunTransitionScope.helpMeChooseExit() = slideExit()
internal fun FirstRunTransitionScope.helpMeChoosePopEnter() = slidePopEnter()
internal fun FirstRunTransitionScope.helpMeChoosePopExit() = slidePopExit()
internal fun FirstRunTransitionScope.gatherInterestEnter() = slideEnter()
internal fun FirstRunTransitionScope.gatherInterestExit() = slideExit()
internal fun FirstRunTransitionScope.gatherInterestPopEnter() = slidePopEnter()
internal fun FirstRunTransitionScope.gatherInterestPopExit() = slidePopExit()
internal fun FirstRunTransitionScope.createAccountEnter() = slideEnter()
internal fun FirstRunTransitionScope.createAccountExit() = slideExit()
internal fun FirstRunTransitionScope.createAccountPopEnter() = slidePopEnter()
internal fun FirstRunTransitionScope.createAccountPopExit() = slidePopExit()
internal fun FirstRunTransitionScope.loginEnter() = slideEnter()
internal fun FirstRunTransitionScope.loginExit() = slideExit()
internal fun FirstRunTransitionScope.loginPopEnter() = slidePopEnter()
internal fun FirstRunTransitionScope.loginPopExit() = slidePopExit()
/**
 * Subscriptions loading uses NoEnter and NoExit in all four directions, as finishFirstRun does
 * below.
 */
internal fun FirstRunTransitionScope.subscriptionsLoadingEnter() = NoEnter(this)
internal fun FirstRunTransitionScope.subscriptionsLoadingExit() = NoExit(this)
internal fun FirstRunTransitionScope.subscriptionsLoadingPopEnter() = NoEnter(this)
internal fun FirstRunTransitionScope.subscriptionsLoadingPopExit() = NoExit(this)
internal fun FirstRunTransitionScope.necessaryDownloadEnter() = slideEnter()
internal fun FirstRunTransitionScope.necessaryDownloadExit() = slideExit()
internal fun FirstRunTransitionScope.necessaryDownloadPopEnter() = slidePopEnter()
internal fun FirstRunTransitionScope.necessaryDownloadPopExit() = slidePopExit()
internal fun FirstRunTransitionScope.finishFirstRunEnter() = NoEnter(this)
internal fun FirstRunTransitionScope.finishFirstRunExit() = NoExit(this)
internal fun FirstRunTransitionScope.finishFirstRunPopEnter() = NoEnter(this)
internal fun FirstRunTransitionScope.finishFirstRunPopExit() = NoExit(this)

// region Bible chooser
internal fun bibleChooserLifecycleEffect(lifecycleOwner: LifecycleOwner, bibleChooserViewModel: IBibleChooserViewModel): DisposableEffectScope.() -> DisposableEffectResult =
    { observeBibleChooser(lifecycleOwner, bibleChooserViewModel) }

/**
 * Returns the body for a resume/pause lifecycle effect; it takes a MutableState<Boolean> as
 * bibleChooserOnChoose does, so passing one instance to both lets the pause handler and the
 * continue action share that flag.
 */
internal fun resumeEffect(analyticsWasSuspended: MutableState<Boolean>): LifecycleResumePauseEffectScope.() -> LifecyclePauseOrDisposeEffectResult =
    { suspendAnalyticsOnPause(analyticsWasSuspended) }

/**
 * The lambda captures the states and objects by reference, so onBiblesContinue reads
 * analyticsStartTime and analyticsWasSuspended as they are when the user chooses, not as they were
 * when this factory ran.
 */
internal fun bibleChooserOnChoose(
    analyticsStartTime: MutableLongState,
    bibleChooserViewModel: IBibleChooserViewModel,
    analyticsWasSuspended: MutableState<Boolean>,
    localContext: Context,
    gatherInterestViewModel: IGatherInterestViewModel,
    navHostController: NavHostController
): () -> Unit = {
    onBiblesContinue(analyticsStartTime, bibleChooserViewModel, analyticsWasSuspended, localContext, gatherInterestViewModel, navHostController)
}

internal fun bibleChooserOnHelp(navHostController: NavHostController): () -> Unit = { onHelpMeChoose(navHostController) }

/**
 * Unlike the other callbacks, this navigates directly by the route string of
 * NecessaryDownloadRoute, with no action helper in between.
 */
internal fun bibleChooserOnNeedDownload(navHostController: NavHostController): () -> Unit =
    { navHostController.navigate(FirstRunScreenRoutes.NecessaryDownloadRoute.route) }

/**
 * The click callback is whatever ShowMorePurchasesAction builds from the view model, returned
 * without a wrapping lambda.
 */
internal fun viewMoreBiblesClick(bibleChooserViewModel: IBibleChooserViewModel): () -> Unit = ShowMorePurchasesAction(bibleChooserViewModel)

/**
 * Only the navigation controller is bound here; the screen calls the returned handler with its own
 * three values.
 */
internal fun helpMeChooseOnBack(navHostController: NavHostController): (Boolean, Long, Boolean) -> Unit = closeHelpMeChooseHandler(navHostController)
// endregion

// region Interests
internal fun gatherInterestLaunchedEffect(): suspend CoroutineScope.() -> Unit = setInterestsFurthest
/**
 * popBackStack(navHostController) runs when this factory is called, and its result becomes the
 * callback; the skip and done factories below work the same way with their own helpers.
 */
internal fun gatherInterestOnCancel(navHostController: NavHostController): () -> Unit = popBackStack(navHostController)
internal fun gatherInterestOnSkip(navHostController: NavHostController): () -> Unit = navigateToCreateAccount(navHostController)
internal fun gatherInterestOnDone(navHostController: NavHostController): () -> Unit = navigateToCreateAccountWithLog(navHostController)
// endregion

// region Create account
internal fun createAccountLaunchedEffect(): suspend CoroutineScope.() -> Unit = { LogShowAccount().invoke(this) }
internal fun createAccountOnLogin(navHostController: NavHostController): () -> Unit = NavigateToLogin(navHostController)
/**
 * Binds the navigation controller and the subscription view model into the handler that the
 * create-account screen calls with a LoginManager.OTAccountAction.
 */
internal fun createAccountOnCreated(navHostController: NavHostController, showSubscriptionViewModel: ShowSubscriptionAtLocationViewModel): (LoginManager.OTAccountAction) -> Unit =
    AccountActionHandler(navHostController, showSubscriptionViewModel)
/**
 * This is a property, not a factory: every caller shares the one EmptyAction value, and it needs
 * no navigation controller.
 */
internal val createAccountOnFailure: () -> Unit = EmptyAction
internal fun createAccountOnBack(navHostController: NavHostController): () -> Unit = PopBackStackAction(navHostController)
/**
 * Skip on both the create-account and login screens takes the subscription view model, unlike
 * back, which needs only the navigation controller.
 */
internal fun createAccountOnSkip(navHostController: NavHostController, showSubscriptionViewModel: ShowSubscriptionAtLocationViewModel): () -> Unit =
    SkipAccountAction(navHostController, showSubscriptionViewModel)
// endregion

// region Login
internal fun loginOnSignIn(directLogin: Boolean, navHostController: NavHostController): () -> Unit = FinishFirstRunLoginAction(directLogin, navHostController)
internal fun loginOnFailure(directLogin: Boolean): () -> Unit = LoginEventAction(directLogin)
internal fun loginOnBack(navHostController: NavHostController): () -> Unit = PopBackStackAction(navHostController)
internal fun loginOnSkip(navHostController: NavHostController, showSubscriptionViewModel: ShowSubscriptionAtLocationViewModel): () -> Unit =
    SkipAccountLoginAction(navHostController, showSubscriptionViewModel)
/**
 * ChooseBibleAction is built inside the effect body, so each launch of the effect gets a fresh
 * one, and it is invoked without the coroutine scope.
 */
internal fun loginLaunchedEffect(directLogin: Boolean, bibleChooserViewModel: IBibleChooserViewModel, localContext: Context): suspend CoroutineScope.() -> Unit =
    { ChooseBibleAction(directLogin, bibleChooserViewModel, localContext).invoke() }
// endregion

// region Subscriptions loading, downloads and finish
internal fun subscriptionsLoadingLaunchedEffect(showSubscriptionAdState: Boolean?, navHostController: NavHostController, launchedFrom: String?): suspend CoroutineScope.() -> Unit =
    { FirstRunSubscriptionNavigation(StateOf(showSubscriptionAdState), navHostController, launchedFrom).invoke(this) }

/**
 * A fixed, non-observable State: its value is the showSubscriptionAdState captured when the
 * factory ran, so a later change reaches FirstRunSubscriptionNavigation only if the effect is
 * launched again with a new value.
 */
private class StateOf<T>(override val value: T) : State<T>

/**
 * SetDownloadsScreenEffect is built each time the effect runs and is then invoked with the
 * effect's scope, as LogShowAccount is in the create-account effect.
 */
internal fun necessaryDownloadLaunchedEffect(): suspend CoroutineScope.() -> Unit = { SetDownloadsScreenEffect().invoke(this) }
internal fun necessaryDownloadOnDone(navHostController: NavHostController): () -> Unit = NavigateToDownloads(navHostController)

/**
 * Forwards all four values, including this destination's back stack entry, to
 * checkFirstRunDownloads when the effect launches.
 */
internal fun finishFirstRunLaunchedEffect(context: Context, navHostController: NavHostController, bibleChooserViewModel: IBibleChooserViewModel, backStackEntry: NavBackStackEntry): suspend CoroutineScope.() -> Unit =
    { checkFirstRunDownloads(context, navHostController, bibleChooserViewModel, backStackEntry) }
// endregion
