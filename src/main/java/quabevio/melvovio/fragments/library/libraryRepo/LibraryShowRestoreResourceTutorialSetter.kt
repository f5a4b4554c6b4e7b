/*
 * Writes any Int to the restore-resource tutorial key without range checks;
 * LibraryShowRestoreResourceTutorialGetter reads the same key back.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibraryShowRestoreResourceTutorialSetter : (Context, Int) -> Unit {
    override fun invoke(context: Context, value: Int) {
        LibraryPreferences.setIntFor(R.string.library_show_restore_resource_tutorial, -1, value, context)
    }

}
