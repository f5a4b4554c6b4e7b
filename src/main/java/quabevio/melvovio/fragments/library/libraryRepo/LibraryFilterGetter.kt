/*
 * Reads the library_current_filter Int via getIntFor, defaulting to the FilterTypeAllBooks
 * ordinal, so reordering LibraryFilterType changes what stored Ints name.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryFilterType

internal object LibraryFilterGetter : (Context) -> Int {
    override fun invoke(context: Context): Int = LibraryPreferences.getIntFor(R.string.library_current_filter, -1, LibraryFilterType.FilterTypeAllBooks.ordinal, context)
}
