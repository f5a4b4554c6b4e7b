/*
 * Gives a callback that initializes or updates the device through MessagesRepo, then opens account
 * creation with the interests screen popped.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

import quabevio.melvovio.messaging.repo.MessagesRepo

internal fun navigateToCreateAccount(navHostController: NavHostController): () -> Unit = {
    MessagesRepo().initializeOrUpdateDevice()
    navHostController.navigate(FirstRunScreenRoutes.CreateAccountRoute.route, popUpToGatherInterest)
}
