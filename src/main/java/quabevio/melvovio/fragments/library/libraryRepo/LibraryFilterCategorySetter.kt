/*
 * Writes the Long under library_current_filter_category via setLongFor, the counterpart of
 * LibraryFilterCategoryGetter.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryFilterCategorySetter : (Context, Long) -> Unit {
    override fun invoke(context: Context, value: Long) = LibraryPreferences.setLongFor(R.string.library_current_filter_category, -1, value, context)
}
