/*
 * Reads the split view's sort as an Int, defaulting to 0, under a different resource from
 * LibrarySortGetter's.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibrarySplitSortGetter : (Context) -> Int {
    override fun invoke(context: Context): Int {
        return LibraryPreferences.getIntFor(R.string.library_split_current_sort, -1, 0, context)
    }

}
