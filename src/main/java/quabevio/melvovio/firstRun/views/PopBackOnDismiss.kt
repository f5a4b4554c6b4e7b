/*
 * Dismiss callback that pops the top entry off the given back stack.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavHostController

internal fun popBackOnDismiss(navHostController: NavHostController): () -> Unit = {
    navHostController.popBackStack()
}
