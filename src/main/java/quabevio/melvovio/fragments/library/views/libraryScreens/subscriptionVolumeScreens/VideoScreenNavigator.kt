/*
 * Callback passed as onDrillIntoVideoTracks; it opens the video screen for a product id, always
 * with the fixed second argument "library".
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

internal class VideoScreenNavigator(private val navController: NavHostController) :
    Function1<Long, Unit> {
    // (productId) -> navController.navigate(...)
    override operator fun invoke(productId: Long) {
        navController.navigate(LibraryScreenRoutes.VideoScreen.withArgs(productId, "library"))
    }
}
