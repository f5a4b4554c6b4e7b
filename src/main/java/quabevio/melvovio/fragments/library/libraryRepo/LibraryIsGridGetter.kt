/*
 * Reads the library_is_grid_view boolean via getBooleanFor, with true as the default.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryIsGridGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean = LibraryPreferences.getBooleanFor(R.string.library_is_grid_view, -1, true, context)
}
