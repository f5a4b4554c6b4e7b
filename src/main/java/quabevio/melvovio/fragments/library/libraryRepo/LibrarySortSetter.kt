/*
 * Stores any Int as the library sort, unchecked, under the same key LibrarySortGetter reads.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibrarySortSetter : (Context, Int) -> Unit {
    override fun invoke(context: Context, value: Int) {
        LibraryPreferences.setIntFor(R.string.library_current_sort, -1, value, context)
    }

}
