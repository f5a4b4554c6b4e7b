/*
 * Reads the stored view mode as a LibraryViewModeEnum ordinal, with a default that depends on the
 * device type.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.util.UIUtils

object LibraryViewModeGetter : (Context) -> Int {
    override fun invoke(context: Context): Int {
        // The default is recomputed on each call: when UIUtils.isPhone() is true it is PHONE's
        // ordinal, otherwise POPUP's.
        val default =
            if (UIUtils.isPhone())
                LibraryViewModeEnum.PHONE.ordinal
            else
                LibraryViewModeEnum.POPUP.ordinal

        return LibraryPreferences.getIntFor(R.string.library_tablet_view_mode, -1, default, context)
    }

}
