/*
 * Shows the resource guide subscription ad only while the view model allows it and has a location.
 * Dismissing saves a per-id preference so that location is not offered again, then tells the
 * caller. Accepting opens the subscription overview, tagged with the resource guide location and
 * the view model's flavor.
 */
package quabevio.melvovio.fragments.library.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModel
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionMarketingPreferences
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes

@Composable
fun RGSubscriptionMarketingView(
    rgViewModel: ResourceGuideSubscriptionAdViewModel,
    onCancel: () -> Unit
) {
    val context = LocalContext.current
    // Starts as false, so the ad stays hidden until the flow emits; collection pauses while the
    // lifecycle is below started.
    val showAd = rgViewModel.showSubscriptionAd.collectAsStateWithLifecycle(false).value
    val data = rgViewModel.rgLocation.collectAsStateWithLifecycle().value

    if(showAd && data != null) {
        ResourceGuideSubscriptionAd(
            rgLocation = data,
            onCancel = {
                data.id?.let {
                    SubscriptionMarketingPreferences.setShouldShowWithId(
                        SubscriptionLocationsEnum.RESOURCE_GUIDE, it, false
                    )
                    onCancel()
                }
            },
            onOk = {
                val route = SubscriptionScreenRoutes.SubscriptionOverviewScreen
                    .withArgs(prefFlavor = rgViewModel.rgFlavor?.flavor, fromLocationEnum = SubscriptionLocationsEnum.RESOURCE_GUIDE
                )
                SubscriptionLauncher.launchSubscriptionActivity(context = context, startingRoute = route )
            }
        )
    }
}
