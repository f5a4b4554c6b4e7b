/*
 * Writes the first-run tutorial flag under the key LibraryShowFirstRunTutorialGetter reads, so
 * both must keep using the same resource.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibraryShowFirstRunTutorialSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, isShow: Boolean) {
        LibraryPreferences.setBooleanFor(R.string.library_show_first_run_tutorial, -1, isShow, context)
    }

}
