package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

// Ends the first run through the subscription trial flow
internal fun navigateToTrialFinish(navHostController: NavHostController): () -> Unit = {
    navHostController.navigate(FirstRunScreenRoutes.FinishFirstRunRoute.withArgs("subscription_trial_flow"))
}
