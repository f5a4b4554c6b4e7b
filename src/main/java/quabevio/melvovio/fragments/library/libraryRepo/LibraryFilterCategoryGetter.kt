/*
 * Reads the Long under library_current_filter_category via getLongFor, passing -1L as the default
 * value.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryFilterCategoryGetter : (Context) -> Long {
    override fun invoke(context: Context): Long = LibraryPreferences.getLongFor(R.string.library_current_filter_category, -1, -1L, context)
}
