/*
 * Reads the split view's filter as an Int under the key LibrarySplitFilterSetter writes.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryFilterType

object LibrarySplitFilterGetter : (Context) -> Int {
    override fun invoke(context: Context): Int {
        // The default is an enum ordinal, so reordering LibraryFilterType changes which filter
        // this default selects.
        return LibraryPreferences.getIntFor(R.string.library_split_current_filter, -1, LibraryFilterType.FilterTypeAllBooks.ordinal, context)
    }

}
