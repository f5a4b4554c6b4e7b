/*
 * Navigation callback that opens the manage-audio screen for a resource;
 * SubscriptionVolumeItemView passes it as onManageAudioDownload.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

internal class ManageAudioDataNavigator(private val navController: NavHostController) :
    Function1<Resource2, Unit> {
    // (item) -> navController.navigate(...)
    override operator fun invoke(it: Resource2) {
        // The layout variant is always DOWNLOAD_DATA, and only the product id changes, taken from
        // the Resource2 passed in.
        navController.navigate(
            LibraryScreenRoutes.ManageAudioDataScreen.withArgs(
                productId = it.productId,
                manageAudioLayoutVariantEnum = ManageAudioLayoutVariantEnum.DOWNLOAD_DATA
            )
        )
    }
}
