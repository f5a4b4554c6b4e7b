/*
 * Passes the shownUpdates string to LibraryPreferences.setStringFor under the
 * library_already_shown_resource_updates key, as a (Context, String) function object.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object AlreadyShownUpdatesSetter : (Context, String) -> Unit {
    override fun invoke(context: Context, shownUpdates: String) = LibraryPreferences.setStringFor(R.string.library_already_shown_resource_updates, -1, shownUpdates, context)
}
