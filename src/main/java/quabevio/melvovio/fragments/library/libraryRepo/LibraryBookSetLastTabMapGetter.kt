/*
 * Reads library_book_set_last_tab_map as a Long-to-Int HashMap via getMapLongToIntFor, passing a
 * new empty HashMap as default on each call.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryBookSetLastTabMapGetter : (Context) -> HashMap<Long, Int> {
    override fun invoke(context: Context): HashMap<Long, Int> = LibraryPreferences.getMapLongToIntFor(R.string.library_book_set_last_tab_map, -1, HashMap(), context)
}
