/*
 * Picks at most one startup prompt for the main view and publishes it through a state flow.
 * getNextFirstLaunchAction starts a new main-scope coroutine, does nothing until the new first run
 * is completed, then asks getFirstLaunchRouteIfAny for the highest-priority pending action. A
 * session flag decides whether a route marked dontBeAnnoying may still be shown. The back
 * handler's inPopup flag is updated along with each published value.
 */
package quabevio.melvovio.fragments.main.repo

import android.content.Context

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.firstRun.repos.FirstRunSubscriptionPitchAB
import quabevio.melvovio.firstRun.repos.GatherInterestRepo
import quabevio.melvovio.fragments.library.libraryRepo.SubscriptionVolumesRepo
import quabevio.melvovio.fragments.main.data.MainViewFirstLaunchActionsEnum
import quabevio.melvovio.fragments.main.util.MainViewBackHandler
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionExpiredNotificationUtil
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.fragments.updatedfirstrun.util.RequestNotificationsPermissionRepo
import quabevio.melvovio.fullscreenAd.repo.FullscreenAdRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull

object MainViewFirstLaunchRepo {

  /**
   * Set by every call that gets past the suppression check and never cleared here, so it lasts for
   * the process; being private, only this object changes it.
   */
  private var alreadyLaunchedActionThisSession = false

  /**
   * Starts at NONE; observers read the last published route through the read-only firstLaunch.
   */
  private val _firstLaunch = MutableStateFlow(MainViewFirstLaunchActionsEnum.NONE)
  val firstLaunch = _firstLaunch.asStateFlow()

  /**
   * Logic to determine what first launch popups to show if any.
   * The order dictates the priority.
   */
  private suspend fun getFirstLaunchRouteIfAny(context: Context): MainViewFirstLaunchActionsEnum {
    // Checks run in order on the IO dispatcher and the first match returns, so a pending privacy
    // screen hides every later prompt even when several are due.
    return withContext(Dispatchers.IO) {
      // 1. Privacy screens
      if (FirstRunUtil.shouldRunPrivacyScreens()) {
        return@withContext MainViewFirstLaunchActionsEnum.PRIVACY_POPUP
      }

      // 2. Notifications permission
      if (RequestNotificationsPermissionRepo()
          .shouldRequestNotificationsPermission(context = context)
      ) {
        return@withContext MainViewFirstLaunchActionsEnum.REQUEST_NOTIFICATIONS_PERMISSION
      }

      // 3. First run tutorial
      if (shouldLaunchFirstRunTutorial()) {
        return@withContext MainViewFirstLaunchActionsEnum.FIRST_RUN_TUTORIAL
      }

      // 4. Gather interests
      if (GatherInterestRepo.shouldGatherInterest(context = context)) {
        return@withContext MainViewFirstLaunchActionsEnum.GATHER_INTERESTS
      }

      // 5. Fullscreen ad, when the feed was processed and an ad exists for location 1
      if (FullscreenAdRepo.fetchAndProcessFeed().firstOrNull() == true &&
          FullscreenAdRepo.getAdForLocation(1) != null
      ) {
        return@withContext MainViewFirstLaunchActionsEnum.FULLSCREEN_AD
      }

      // 6. Subscription prompts
      if (SubscriptionVolumesRepo.shouldPromptForSubscriptionSelection().firstOrNull() != null) {
        return@withContext MainViewFirstLaunchActionsEnum.SUBSCRIPTION_COMMENTARY_PROMPT
      }
      // Any non-null result from either subscription check counts as due, whatever the value
      // holds.
      if (SubscriptionExpiredNotificationUtil.shouldShowSubscriptionExpirationChooser(context = context) != null) {
        return@withContext MainViewFirstLaunchActionsEnum.SUBSCRIPTION_EXPIRED
      }

      // 7. Subscription pitch after first run
      if (FirstRunSubscriptionPitchAB.shouldShowSubscriptionPitchAfterFirstRun().firstOrNull() == true) {
        return@withContext MainViewFirstLaunchActionsEnum.SUBSCRIPTION_PITCH_FIRST_RUN_HIDE
      }

      MainViewFirstLaunchActionsEnum.NONE
    }
  }

  private fun shouldLaunchFirstRunTutorial(): Boolean {
    // Example: with the main tutorial done but a sub tutorial pending, the toolbar is unlocked yet
    // this returns false, so the route falls through to gather interests and the later checks.
    if (FirstRunUtil.shouldDoTutorial() || FirstRunUtil.shouldDoSubTutorial()) {
      // Unlock the toolbar whenever a tutorial or sub tutorial is pending
      MainScope().launch {
        MainToolbarRepo().setToolbarLocked(false)
      }
      return FirstRunUtil.shouldDoTutorial()
    }
    return false
  }

  /**
   * Determines the next first launch action and publishes it to [firstLaunch].
   */
  fun getNextFirstLaunchAction() {
    MainScope().launch(Dispatchers.IO) {
      // wait until the new first run has been completed
      if (!FirstRunUtil.newFirstRunCompleted) return@launch
      val context = QuabeVioApplication.getInstance()
      val routeForWhichClientFlow = getFirstLaunchRouteIfAny(context = context)

      // This works out to dontBeAnnoying && alreadyLaunchedActionThisSession: such a route is
      // shown only if no action was launched earlier this session; otherwise NONE is published and
      // the popup flag cleared.
      if (routeForWhichClientFlow.dontBeAnnoying &&
        (!routeForWhichClientFlow.dontBeAnnoying || alreadyLaunchedActionThisSession == true)
      ) {
        _firstLaunch.value = MainViewFirstLaunchActionsEnum.NONE
        MainViewBackHandler.inPopup = false
        return@launch
      }
      alreadyLaunchedActionThisSession = true
      _firstLaunch.value = routeForWhichClientFlow
      // The back handler treats any route other than NONE as an open popup.
      MainViewBackHandler.inPopup = routeForWhichClientFlow != MainViewFirstLaunchActionsEnum.NONE
    }
  }
}
