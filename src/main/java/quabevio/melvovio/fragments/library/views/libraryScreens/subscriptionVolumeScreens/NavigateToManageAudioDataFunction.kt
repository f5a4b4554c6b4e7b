/*
 * Opens the manage-audio-data screen for a resource by building its route and navigating the
 * controller there.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.models.ManageAudioLayoutVariantEnum
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

private class NavigateToManageAudioDataFunction(
    private val navController: NavHostController
) : (Resource2) -> Unit {
    override fun invoke(resource: Resource2) {
        // Only the resource's product id is read, and the layout variant is always DOWNLOAD_DATA,
        // so no caller can pick another variant.
        val route = LibraryScreenRoutes.ManageAudioDataScreen.withArgs(
            resource.productId,
            ManageAudioLayoutVariantEnum.DOWNLOAD_DATA
        )
        navController.navigate(route)
    }
}
