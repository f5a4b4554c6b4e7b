/*
 * Writes the split view's filter category Long under the key LibrarySplitFilterCategoryGetter
 * reads, with no validation of the value.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibrarySplitFilterCategorySetter: (Context, Long) -> Unit {
    override fun invoke(context: Context, value: Long) {
        LibraryPreferences.setLongFor(R.string.library_split_current_filter_category, -1, value, context)
    }

}
