/*
 * Stores the given library view mode as an int in LibraryPreferences under
 * library_tablet_view_mode, passing -1 as the second argument.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

/**
 * invokes value setter for the library view mode
 */
private object LibraryViewModeSetter : (Context, Int) -> Unit {
    override fun invoke(context: Context, libraryViewMode: Int) {
        LibraryPreferences.setIntFor(
            R.string.library_tablet_view_mode,
            -1,
            libraryViewMode,
            context
        )
    }
}
