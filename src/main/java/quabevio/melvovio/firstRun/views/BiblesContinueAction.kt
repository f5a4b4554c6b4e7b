/*
 * Handles the continue press on the bibles screen. It logs how the step went, commits the chosen
 * bibles, and then routes onward. With a network connection it goes to the interests screen, or
 * straight to account creation when no interests are offered, and logs that step. With no
 * connection it flags the bibles for a later recheck and jumps to the finish screen.
 */
package quabevio.melvovio.firstRun.views

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.firstRun.viewModels.IGatherInterestViewModel
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import core.otFoundation.analytics.AnalyticsParam

internal fun onBiblesContinue(
    analyticsStartTime: MutableLongState,
    bibleChooserViewModel: IBibleChooserViewModel,
    analyticsWasSuspended: MutableState<Boolean>,
    localContext: Context,
    gatherInterestViewModel: IGatherInterestViewModel,
    navHostController: NavHostController,
) {
    val selectedCountParam = AnalyticsParam("selected_count", FirstRunUtil.products.size)
    // The duration is the time since the start stamp, so a start at 1000 ms and a press at 4500 ms
    // gives 3500.
    val durationParam =
        AnalyticsParam("duration", System.currentTimeMillis() - analyticsStartTime.longValue)
    // This is true only when the list of more bibles exists and is not empty, so a null list
    // counts as false.
    val showedMoreBiblesParam =
        AnalyticsParam(
            "showed_more_bibles",
            ((bibleChooserViewModel.bibleChooserStateFlow.value as IBibleChooserViewModel.BibleChooserState).moreItems?.isNotEmpty() == true),
        )
    val suspendedParam = AnalyticsParam("suspended", analyticsWasSuspended.value)

    AnalyticsDelegate.logEvent(
        "first_run",
        "bibles_continue",
        true,
        selectedCountParam,
        durationParam,
        showedMoreBiblesParam,
        suspendedParam,
    )

    // Both view model calls run before any navigation, in either branch.
    bibleChooserViewModel.finishBibleSelection(localContext)
    bibleChooserViewModel.checkChosenProducts(localContext)

    if (QuabeVioApplication.getInstance().networkConnected()) {
        val nextScreen =
            if ((gatherInterestViewModel.gatherInterestStateFlow.value as IGatherInterestViewModel.GatherInterestState).offeredInterests?.isEmpty() == true) {
                navHostController.navigate(FirstRunScreenRoutes.CreateAccountRoute.route)
                "account"
            } else {
                navHostController.navigate(FirstRunScreenRoutes.GatherInterestRoute.route)
                "interests"
            }

        AnalyticsDelegate.logEvent(
            "first_run",
            "complete_screen",
            AnalyticsParam("prev_screen", "bibles"),
            AnalyticsParam("next_screen", nextScreen),
            AnalyticsParam("furthest_screen", FR_FURTHEST_SCREEN.furthestScreen.analyticsName),
        )
    } else {
        FirstRunUtil.setShouldRecheckFirstRunBiblesWithNetworkNow(true)

        navHostController.navigate(FirstRunScreenRoutes.FinishFirstRunRoute.withArgs("bibles"))
    }
}
