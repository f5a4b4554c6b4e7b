/*
 * Reads the split view's filter category as a Long, passing -1L as the default;
 * LibrarySplitFilterCategorySetter writes this key.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibrarySplitFilterCategoryGetter: (Context) -> Long {
    override fun invoke(context: Context): Long {
        return LibraryPreferences.getLongFor(R.string.library_split_current_filter_category, -1, -1L, context)
    }
}
