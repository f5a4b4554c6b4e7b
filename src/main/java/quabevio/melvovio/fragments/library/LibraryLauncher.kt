/*
 * Opens the library screen in one of three forms: a phone activity, a fullscreen tablet activity,
 * or on tablets a popup anchored to a view or rectangle. The public launchLibrary overloads check
 * UIUtils.isTablet() and hand off to private helpers. The tablet helpers first store the view-mode
 * toggle flag, then read the stored view mode to pick popup or fullscreen. Each helper that opens
 * the library writes the mode it used back to LibraryPreferences.LIBRARY_VIEW_MODE, which steers
 * the next tablet launch. The starting route travels under "STARTING_ROUTE", either in an intent
 * extra or in the popup bundle.
 */
package quabevio.melvovio.fragments.library

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.compose.ui.geometry.Rect as ComposeRect
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.library.libraryRepo.LibraryPreferences
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.util.UIUtils

object LibraryLauncher {
    /**
     * On a tablet, a null view skips the popup and opens the fullscreen library.
     */
    fun launchLibrary(context: Context, view: View? = null, allowTabletViewToggle: Boolean = false) {
        if (UIUtils.isTablet()) {
            launchTabletLibrary(context, targetView = view, allowTabletViewToggle = allowTabletViewToggle)
        } else {
            // Phones ignore the anchor and the toggle flag and always start at the main library
            // route.
            launchPhoneLibrary(context, LibraryScreenRoutes.MainLibraryScreen.route)
        }
    }

    fun launchLibrary(context: Context, targetRect: Rect, allowTabletViewToggle: Boolean = false) {
        if (UIUtils.isTablet()) {
            launchTabletLibrary(context, targetRect, allowTabletViewToggle=allowTabletViewToggle)
        } else {
            launchPhoneLibrary(context, LibraryScreenRoutes.MainLibraryScreen.route)
        }
    }

    fun launchLibrary(context: Context, targetRect: ComposeRect, allowTabletViewToggle: Boolean = false) {
        if (UIUtils.isTablet()) {
            // Compose rect floats are truncated toward zero, so a left edge of 10.7 becomes 10.
            val rect = Rect(targetRect.left.toInt(), targetRect.top.toInt(), targetRect.right.toInt(), targetRect.bottom.toInt())
            launchTabletLibrary(context, rect, allowTabletViewToggle=allowTabletViewToggle)
        } else {
            launchPhoneLibrary(context, LibraryScreenRoutes.MainLibraryScreen.route)
        }
    }

    private fun launchTabletLibrary(
        context: Context,
        targetView: View?,
        allowTabletViewToggle: Boolean = false
    ) {
        LibraryPreferences.LIBRARY_TABLET_ALLOW_VIEW_MODE_TOGGLE.setBoolean(context.applicationContext, allowTabletViewToggle)
        // The stored int is the enum ordinal that the launch helpers write, turned back into a
        // mode through values().
        val viewMode = LibraryViewModeEnum.values()[LibraryPreferences.LIBRARY_VIEW_MODE.getInt(context.applicationContext)]
        // A stored PHONE mode on a tablet is treated as a popup. With no anchor view, PHONE or
        // POPUP opens the fullscreen library instead.
        if ((viewMode == LibraryViewModeEnum.PHONE ||
               viewMode == LibraryViewModeEnum.POPUP) &&
               targetView != null) {
            return launchPopupTabletLibrary(context, targetView, LibraryScreenRoutes.MainLibraryScreen.route)
        } else if (viewMode == LibraryViewModeEnum.FULLSCREEN || targetView == null) {
            return launchFullscreenTabletLibrary(context, LibraryScreenRoutes.MainLibraryScreen.route)
        } else {
            // Reached only when an anchor view exists and the stored mode is not PHONE, POPUP or
            // FULLSCREEN.
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show()
            return
        }
    }

    private fun launchPopupTabletLibrary(
        context: Context,
        targetView: View?,
        startingRoute: String
    ) {
        // Storing POPUP means a tablet that was last in PHONE mode is recorded as POPUP after this
        // launch.
        LibraryPreferences.LIBRARY_VIEW_MODE.setInt(context.applicationContext, LibraryViewModeEnum.POPUP.ordinal)

        val popupOptions = Bundle().apply {
            putString("popupType", "library")
            putString("STARTING_ROUTE", startingRoute) // Pass starting route to the fragment
        }
        val clazz = LibraryFragment2::class.java

        OTFragmentPopup.launch(
            context,
            clazz,
            popupOptions,
            targetView // Anchor view
        )
    }

    /**
     * Unlike the view variant, a null rect here with a PHONE or POPUP mode falls through to the
     * error toast rather than fullscreen.
     */
    private fun launchTabletLibrary(
        context: Context,
        targetRect: Rect?,
        allowTabletViewToggle: Boolean = false
    ) {
        LibraryPreferences.LIBRARY_TABLET_ALLOW_VIEW_MODE_TOGGLE.setBoolean(context.applicationContext, allowTabletViewToggle)
        val viewMode = LibraryViewModeEnum.values()[LibraryPreferences.LIBRARY_VIEW_MODE.getInt(context.applicationContext)]
        if ((viewMode == LibraryViewModeEnum.PHONE ||
                    viewMode == LibraryViewModeEnum.POPUP) &&
            targetRect != null) {
            // targetRect is smart-cast to a non-null Rect, which selects the Rect overload of the
            // popup helper.
            return launchPopupTabletLibrary(context, targetRect, LibraryScreenRoutes.MainLibraryScreen.route)
        } else if (viewMode == LibraryViewModeEnum.FULLSCREEN) {
            return launchFullscreenTabletLibrary(context, LibraryScreenRoutes.MainLibraryScreen.route)
        } else {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show()
            return
        }
    }

    private fun launchPopupTabletLibrary(
        context: Context,
        targetRect: Rect,
        startingRoute: String
    ) {
        LibraryPreferences.LIBRARY_VIEW_MODE.setInt(context.applicationContext, LibraryViewModeEnum.POPUP.ordinal)

        val popupOptions = Bundle().apply {
            putString("popupType", "library")
            putString("STARTING_ROUTE", startingRoute) // Pass starting route to the fragment
        }
        val clazz = LibraryFragment2::class.java

        OTFragmentPopup.launch(
            context,
            clazz,
            popupOptions,
            targetRect // Anchor rect
        )
    }

    /**
     * A null context returns without doing anything; only phones honour startingRoute.
     */
    fun launchLibrary(context: Context?, startingRoute: String) {
        if (context == null) {
            return
        }

        if (UIUtils.isTablet()) {
            // Tablet always opens the fullscreen library with the view mode toggle disabled
            LibraryPreferences.LIBRARY_TABLET_ALLOW_VIEW_MODE_TOGGLE.setBoolean(context, false)
            // The caller's startingRoute is dropped here, and the main library route is used
            // instead.
            launchFullscreenTabletLibrary(context, LibraryScreenRoutes.MainLibraryScreen.route)
        } else {
            launchPhoneLibrary(context, startingRoute)
        }
    }

    private fun launchFullscreenTabletLibrary(context: Context, startingRoute: String) {
        // Recording FULLSCREEN keeps later anchored tablet launches fullscreen until a popup
        // launch rewrites the mode.
        LibraryPreferences.LIBRARY_VIEW_MODE.setInt(context.applicationContext, LibraryViewModeEnum.FULLSCREEN.ordinal)
        val intent = Intent(context, LibraryActivity::class.java)
        intent.putExtra("STARTING_ROUTE", startingRoute)
        context.startActivity(intent)
    }

    private fun launchPhoneLibrary(context: Context, startingRoute: String) {
        // A stored PHONE mode is read as popup by a later tablet launch that has an anchor.
        LibraryPreferences.LIBRARY_VIEW_MODE.setInt(context.applicationContext, LibraryViewModeEnum.PHONE.ordinal)
        val intent = Intent(context, LibraryActivity::class.java)
        intent.putExtra("STARTING_ROUTE", startingRoute)
        context.startActivity(intent)
    }
}
