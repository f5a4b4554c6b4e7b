/*
 * Reads the selected library tab index under the key LibraryTabSetter writes.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes

object LibraryTabGetter : (Context) -> Int {
    override fun invoke(context: Context): Int {
        // The default is CloudScreen's tabIndex, so renumbering LibraryMainScreenRoutes also
        // changes the default tab.
        return LibraryPreferences.getIntFor(R.string.library_current_tab, -1, LibraryMainScreenRoutes.CloudScreen.tabIndex, context)
    }

}
