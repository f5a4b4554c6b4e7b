/*
 * Reads the restore-resource tutorial setting as an Int rather than a flag, passing 2 as the
 * default; LibraryShowRestoreResourceTutorialSetter writes it.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibraryShowRestoreResourceTutorialGetter : (Context) -> Int {
    override fun invoke(context: Context): Int {
        return LibraryPreferences.getIntFor(R.string.library_show_restore_resource_tutorial, -1, 2, context)
    }

}
