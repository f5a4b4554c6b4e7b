/*
 * Writes the tablet view-mode toggle permission under the key
 * LibraryTabletAllowViewModeToggleGetter reads; unlike LibraryIsGridSetter, it logs no analytics
 * event.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R

object LibraryTabletAllowViewModeToggleSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, isAllow: Boolean) {
        LibraryPreferences.setBooleanFor(R.string.library_tablet_allow_view_mode_toggle, -1, isAllow, context)
    }

}
