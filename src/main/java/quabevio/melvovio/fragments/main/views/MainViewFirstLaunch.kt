/*
 * Shows the current first-launch step and advances through the steps one at a time. The step comes
 * from MainViewFirstLaunchRepo.firstLaunch, and the when block turns it into a screen, dialog,
 * activity launch or permission request. Each branch calls getNextFirstLaunchAction on the repo
 * when its step is finished or dismissed, and the next value from firstLaunch recomposes this
 * function into the matching branch. StudyBibleTutorial is composed after the when block for every
 * step, NONE included.
 */
package quabevio.melvovio.fragments.main.views

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.common.RequestPermission
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.firstRun.GatherInterestStandaloneFragment
import quabevio.melvovio.firstRun.repos.FirstRunSubscriptionPitchAB
import quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens.SubscriptionVolumeReselectPrompt
import quabevio.melvovio.fragments.main.data.MainViewFirstLaunchActionsEnum
import quabevio.melvovio.fragments.main.repo.MainViewFirstLaunchRepo
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionExpiredNotificationUtil
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.fragments.updatedfirstrun.util.RequestNotificationsPermissionRepo
import quabevio.melvovio.fullscreenAd.viewModels.FullscreenAdViewModel
import quabevio.melvovio.fullscreenAd.viewModels.FullscreenAdViewModelFactory
import quabevio.melvovio.fullscreenAd.views.FullscreenAdComposable
import quabevio.melvovio.util.url.UrlUtil
import quabevio.melvovio.views.tutorials.firstRun.FirstRunTutorialChoreographer
import quabevio.melvovio.views.tutorials.firstRun.PrivacyPopup
import quabevio.melvovio.views.tutorials.repo.TutorialRepo
import quabevio.melvovio.views.tutorials.studyBible.navigation.StudyBibleTutorial
import core.otFoundation.analytics.AnalyticsParam

/**
 * Observes the first launch order of actions from the repo
 * Launches those actions
 * */

@Composable
fun MainViewFirstLaunch() {
    val firstRunActionsRepo = MainViewFirstLaunchRepo
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so a step
    // that changes while the screen is in the background is read again when the screen returns.
    val firstRunAction = firstRunActionsRepo
        .firstLaunch
        .collectAsStateWithLifecycle()
        .value
    val context = LocalContext.current
    when (firstRunAction) {
        MainViewFirstLaunchActionsEnum.GATHER_INTERESTS -> {
            //Launch gather interest fragment
            val intent = Bundle()
            // The fragment activity is started with an empty Bundle. Unlike the other branches,
            // this one does not call getNextFirstLaunchAction, so the step stays GATHER_INTERESTS
            // until something else advances the repo.
            OTFragmentActivity.launch(
                context,
                GatherInterestStandaloneFragment::class.java,
                intent
            )
        }
        MainViewFirstLaunchActionsEnum.SUBSCRIPTION_COMMENTARY_PROMPT -> {
            // The lambda runs when the prompt finishes and moves on to the next step.
            SubscriptionVolumeReselectPrompt {
                firstRunActionsRepo.getNextFirstLaunchAction()
            }
        }
        MainViewFirstLaunchActionsEnum.FIRST_RUN_TUTORIAL -> {
            // The tutorial gets the stored screen positions of the library, reading plans, study
            // center and bottom bar from TutorialRepo, and calls the trailing lambda when it ends.
            FirstRunTutorialChoreographer(
                FirstRunUtil.firstRunTutorialEnum,
                TutorialRepo.libraryPosition,
                TutorialRepo.readingPlansPosition,
                TutorialRepo.openStudyCenterPosition,
                TutorialRepo.bottomBarPosition
            ) {
                firstRunActionsRepo.getNextFirstLaunchAction()
            }
        }
        MainViewFirstLaunchActionsEnum.PRIVACY_POPUP -> {
            PrivacyPopup {
                firstRunActionsRepo.getNextFirstLaunchAction()
            }
        }
        MainViewFirstLaunchActionsEnum.FULLSCREEN_AD -> {
            // viewModel() scopes the instance to the nearest ViewModelStoreOwner, so the same view
            // model is reused across recompositions of this branch.
            val viewModel = viewModel<FullscreenAdViewModel>(
                factory = FullscreenAdViewModelFactory(1)
            )
            // On dismissal the step is advanced first, and then the view model is told about the
            // dismissal along with the value passed to onDismiss.
            FullscreenAdComposable(
                showDialog = viewModel.showDialog.value,
                url = viewModel.url,
                onDismiss = {
                    firstRunActionsRepo.getNextFirstLaunchAction()
                    viewModel.onDismiss(it)
                },
                onAdShow = viewModel::onAdShow,
                onLoadOtUrl = { UrlUtil(context).handleCustomUrl(urlString = it, originString = "fullscreen_ad") },
                onAdLinkTapped = viewModel::onAdLinkTapped,
            )
        }
        MainViewFirstLaunchActionsEnum.SUBSCRIPTION_PITCH_FIRST_RUN_HIDE -> {
            // The subscription overview opens with FIRST_RUN as its source location.
            SubscriptionLauncher.launchSubscriptionActivity(
                context = context,
                SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(fromLocationEnum = SubscriptionLocationsEnum.FIRST_RUN)
            )
            // LaunchedEffect(Unit) runs once when this branch enters composition. So the step
            // advances and the pitch is marked as shown right after the subscription activity is
            // started.
            LaunchedEffect(Unit) {
                //Call this as soon as we navigate to an activity
                firstRunActionsRepo.getNextFirstLaunchAction()
                FirstRunSubscriptionPitchAB.setSubscriptionPitchAfterFirstRunShown()
            }
        }

        MainViewFirstLaunchActionsEnum.SUBSCRIPTION_EXPIRED -> {
            // A null result means no expiration chooser is due. In that case nothing is launched
            // and the step is not advanced.
            val subscriptionInfo = SubscriptionExpiredNotificationUtil.shouldShowSubscriptionExpirationChooser(context)
            if (subscriptionInfo != null) {
                // The chosen subscription is recorded as the last shown before the activity opens.
                // The same info then supplies the preferred subscription and base plan ids.
                SubscriptionExpiredNotificationUtil.putLastShowedTrialDialog(context, subscriptionInfo)
                SubscriptionLauncher.launchSubscriptionActivity(
                    context = context,
                    SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(prefSubscriptionId = subscriptionInfo.GetSubscriptionId(),
                        prefBasePlanId = subscriptionInfo.GetBillingId(),
                        fromLocationEnum = SubscriptionLocationsEnum.EXPIRATION_WARNING
                    )
                )
                firstRunActionsRepo.getNextFirstLaunchAction()
            }
        }

        MainViewFirstLaunchActionsEnum.REQUEST_NOTIFICATIONS_PERMISSION -> {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
            // versions the step is skipped at once in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The permission is marked as already requested once, on entry to this branch,
                // before the user has answered.
                LaunchedEffect(Unit) { RequestNotificationsPermissionRepo().setAlreadyRequestedNotificationsPermission(context, true) }
                val recordPermissionResult: (Boolean) -> Unit = { result ->
                    AnalyticsDelegate.logEvent("settings",
                        "respond_to_notifications_prompt",
                        AnalyticsParam("source", "startup_cold"),
                        AnalyticsParam("result", result))
                }
                // onGranted gets a Boolean, and only true is logged. A false value still advances
                // the step without an analytics event, while onDenied logs false and then
                // advances.
                RequestPermission(permission = Manifest.permission.POST_NOTIFICATIONS,
                    onGranted = { isGranted ->
                        if (isGranted) {
                            recordPermissionResult(true)
                        }
                        firstRunActionsRepo.getNextFirstLaunchAction()
                    },
                    onDenied = {
                        recordPermissionResult(false)
                        firstRunActionsRepo.getNextFirstLaunchAction()
                    })
            } else {
                firstRunActionsRepo.getNextFirstLaunchAction()
            }
        }
        // NONE composes nothing here, but the tutorial below still runs.
        MainViewFirstLaunchActionsEnum.NONE -> {}
    }

    //Study bible instructions
    StudyBibleTutorial()
}
