/*
 * Reads whether the tablet view-mode toggle is allowed, passing true as the default;
 * LibraryTabletAllowViewModeToggleSetter writes the same key.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibraryTabletAllowViewModeToggleGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return LibraryPreferences.getBooleanFor(R.string.library_tablet_allow_view_mode_toggle, -1, true, context)
    }

}
