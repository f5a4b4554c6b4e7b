/*
 * Reads the first-run tutorial flag under the key that LibraryShowFirstRunTutorialSetter writes,
 * passing true as the default.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibraryShowFirstRunTutorialGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return LibraryPreferences.getBooleanFor(R.string.library_show_first_run_tutorial, -1, true, context)
    }

}
