/*
 * Callback that pops the top back stack entry, like popBackOnDismiss.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

internal fun popBackStack(navHostController: NavHostController): () -> Unit = {
    navHostController.popBackStack()
}
