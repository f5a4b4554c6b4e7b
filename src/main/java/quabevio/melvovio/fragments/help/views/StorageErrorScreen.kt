/*
 * Shows a full-screen storage error: an accent-colored surface with an alert dialog laid over it.
 * The dialog's confirm action is a contact-support button that navigates through the passed-in
 * controller to the email support route.
 */
package quabevio.melvovio.fragments.help.views

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun StorageErrorScreen(
    navController: NavHostController
) {
    // Filling the whole area with the accent color forms the backdrop on which the dialog is
    // drawn.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = QuabeVioTheme.colors.otAccentColor
    ){
        // Title and message come from string resources. The confirm slot takes a composable: a
        // text-only button that navigates to EmailSupportScreen with canFetchCoreData set to false
        // and sendDiagnostics set to true.
        CustomAlertDialog(
            onDismiss = {

            },
            title = stringResource(R.string.storage_error),
            text = stringResource(R.string.storage_error_description),
            onConfirmButton = {
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.drm_contact_support),
                    textColor = QuabeVioTheme.colors.otMainForeground,
                    onButtonClick = {
                        navController.navigate(
                            HelpScreenRoutes.EmailSupportScreen.withArgs(
                                canFetchCoreData = false,
                                sendDiagnostics = true
                            )
                        )
                    }
                )
            },
        )
    }
}
