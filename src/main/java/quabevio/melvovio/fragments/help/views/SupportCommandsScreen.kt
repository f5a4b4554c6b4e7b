/*
 * Renders the support-commands help page as a Scaffold with a titled top bar on the library
 * background color. Both the system back gesture and the top bar's back action pop the help
 * navigation stack.
 */
package quabevio.melvovio.fragments.help.views

import androidx.activity.compose.BackHandler
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun SupportCommandsScreen(helpNavController: NavHostController) {
    // Sends system back to the help controller, so it behaves the same as the top bar's back
    // button.
    BackHandler {
        helpNavController.popBackStack()
    }

    Scaffold(
        topBar = {
            BasicTopBarWithDivider(
                header = stringResource(R.string.support_commands),
                onBackPressed = {
                    helpNavController.popBackStack()
                }
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ){

    }
}
