/*
 * Writes the split view's sort under the key LibrarySplitSortGetter reads, a different resource
 * from the one LibrarySortSetter uses.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibrarySplitSortSetter : (Context, Int) -> Unit {
    override fun invoke(context: Context, sort: Int) {
        LibraryPreferences.setIntFor(R.string.library_split_current_sort, -1, sort, context)
    }

}
