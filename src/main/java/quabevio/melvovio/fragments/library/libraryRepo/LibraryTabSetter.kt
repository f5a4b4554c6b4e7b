/*
 * Stores the selected tab index, unchecked, under the key LibraryTabGetter reads back.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibraryTabSetter : (Context, Int) -> Unit {
    override fun invoke(context: Context, tab: Int) {
        LibraryPreferences.setIntFor(R.string.library_current_tab, -1, tab, context)
    }

}
