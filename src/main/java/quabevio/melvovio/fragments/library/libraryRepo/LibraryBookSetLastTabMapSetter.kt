/*
 * Writes a Long-to-Int HashMap under library_book_set_last_tab_map via setMapLongToIntFor, the
 * counterpart of LibraryBookSetLastTabMapGetter.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryBookSetLastTabMapSetter : (Context, HashMap<Long, Int>) -> Unit {
    override fun invoke(context: Context, map: HashMap<Long, Int>) = LibraryPreferences.setMapLongToIntFor(R.string.library_book_set_last_tab_map, -1, map, context)
}
