/*
 * Writes the library_current_filter Int via setIntFor; its getter's default is a LibraryFilterType
 * ordinal.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryFilterSetter : (Context, Int) -> Unit {
    override fun invoke(context: Context, value: Int) = LibraryPreferences.setIntFor(R.string.library_current_filter, -1, value, context)
}
