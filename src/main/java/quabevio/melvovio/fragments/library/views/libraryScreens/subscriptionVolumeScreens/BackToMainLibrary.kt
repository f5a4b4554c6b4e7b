/*
 * Navigation options that pop the back stack up to and including the main library screen before
 * the next destination opens; the inclusive flag comes from PopUpToInclusive.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavOptionsBuilder
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

internal object BackToMainLibrary: (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        navOptionsBuilder.popUpTo(LibraryScreenRoutes.MainLibraryScreen.route,
        PopUpToInclusive
        )
        // Reuses the destination if it is already on top of the stack.
        navOptionsBuilder.launchSingleTop = true
    }
}
