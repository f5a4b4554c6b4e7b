/*
 * Decides which part of the reader screen handles a back press and returns whether it was
 * consumed. A popup swallows the press, and an open drawer either pops its own navigation stack or
 * closes. Otherwise the focused view (main or split) tries first, and the other view gets the
 * press if the first does not take it. Other code shares state with this handler by setting its
 * mutable fields before back presses arrive.
 */
package quabevio.melvovio.fragments.main.util

import quabevio.melvovio.fragments.drawer.DrawerFragment2
import quabevio.melvovio.fragments.drawer.views.navigation.DrawerScreenRoutes
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo

object MainViewBackHandler {

    var mDrawerFragment: DrawerFragment2? = null
    var inPopup: Boolean = false
    // 1 = main view, 2 = split view
    var lastViewFocus = 1
    // back handler for the split view; reports not handled until one is set
    var splitBackPressed: () -> Boolean = { false  }

    private fun handleMainViewBack(): Boolean {
        val rcif = (BibleWebViewRepo.mainWebViewData.value as WebViewDataModel).readerCoreInterface

        // With no reader interface, or no history in the reader, the main view reports not
        // handled.
        if (rcif != null) {
            if (rcif.CanGoBack()) {
                rcif.GoBack()
                return true
            }
        }
        return false
    }

    private fun handleSplitViewBack() : Boolean {
        return splitBackPressed()
    }

    fun onBackPressed(): Boolean {
        if (inPopup) { // consume the back button
            return true
        }

        // if we aren't on the main drawer screen, then pop the nav stack rather than
        // closing the drawer
        val drawerFragment = mDrawerFragment
        if (drawerFragment != null && drawerFragment.drawerIsOpen) {
            val drawerNavController = drawerFragment.mNavController
            // A null destination or route makes the comparison null rather than false, so that
            // case closes the drawer instead of popping.
            if (drawerNavController != null && drawerNavController.currentDestination?.route?.contains(DrawerScreenRoutes.MainDrawerScreen.route, ignoreCase = true) == false) {
                mDrawerFragment?.mNavController?.popBackStack()
                return true
            } else {
                mDrawerFragment?.closeDrawer()
                return true
            }
        }

        // For example, with focus 2 the split handler runs first, and main-view history is used
        // only if that handler returns false.
        if (lastViewFocus == 1) {
            val handled = handleMainViewBack()
            return if (handled) {
                true
            }
            else {
                handleSplitViewBack()
            }
        }
        else {
            val handled = handleSplitViewBack()
            return if (handled) {
                true
            }
            else {
                handleMainViewBack()
            }
        }
    }

    fun willBackBeCalledForSplit() : Boolean {
        // Reports true only when there is no popup, a drawer fragment is set and closed, and focus
        // is on the split view. The check "!= false" also fails when no drawer fragment is set.
        return if (inPopup || mDrawerFragment?.drawerIsOpen != false || lastViewFocus != 2) {
            false
        } else {
            true
        }
    }
}
