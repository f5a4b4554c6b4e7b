/*
 * Writes the split view's filter Int, unchecked, under the key LibrarySplitFilterGetter reads;
 * that getter's default is a LibraryFilterType ordinal.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibrarySplitFilterSetter : (Context, Int) -> Unit {
    override fun invoke(context: Context, value: Int) {
        LibraryPreferences.setIntFor(R.string.library_split_current_filter, -1, value, context)
    }

}
