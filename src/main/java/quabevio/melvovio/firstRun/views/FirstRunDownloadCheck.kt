package quabevio.melvovio.firstRun.views

import android.content.Context
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback
import java.lang.ref.WeakReference

/**
 * If the chosen product isn't installed yet, start the first run downloads and
 * replace the whole graph with the download screen. Otherwise finish the first run.
 */
internal fun checkFirstRunDownloads(
    context: Context,
    navHostController: NavHostController,
    bibleChooserViewModel: IBibleChooserViewModel,
    backStackEntry: NavBackStackEntry,
) {
    // The downloads start before navigating, so the download screen opens with work already under
    // way.
    if (!FirstRunUtil.isChosenProductInstalled()) {
        // The context is held weakly so the callback does not keep a finished screen alive.
        FirstRunUtil.checkDownloads(FirstRunEntityDbCallback(WeakReference(context)))
        navHostController.navigate(FirstRunScreenRoutes.NecessaryDownloadRoute.route) {
            // Popping up to the graph id inclusive clears every first run screen, so back cannot
            // return to the chooser.
            popUpTo(navHostController.graph.id) {
                inclusive = true
            }
        }
    } else {
        bibleChooserViewModel.finishFirstRun(backStackEntry)
    }
}
