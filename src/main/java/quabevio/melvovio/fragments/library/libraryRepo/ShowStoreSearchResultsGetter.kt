/*
 * Reads the show-store-search-results flag from LibraryPreferences under
 * library_show_store_search_results, passing -1 and true, the same key its setter writes.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

private object ShowStoreSearchResultsGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return LibraryPreferences.getBooleanFor(
            R.string.library_show_store_search_results,
            -1,
            true,
            context
        )
    }
}
