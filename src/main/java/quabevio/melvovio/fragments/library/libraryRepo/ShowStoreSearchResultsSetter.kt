/*
 * Writes the show-store-search-results flag to LibraryPreferences under
 * library_show_store_search_results with -1, the same key and argument its getter passes.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

private object ShowStoreSearchResultsSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, isOn: Boolean) {
        LibraryPreferences.setBooleanFor(
            R.string.library_show_store_search_results,
            -1,
            isOn,
            context
        )
    }
}
