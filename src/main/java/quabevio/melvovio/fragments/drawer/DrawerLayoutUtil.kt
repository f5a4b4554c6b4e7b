/*
 * Computes the drawer width as 85% of the screen width, capped at R.dimen.drawer_width, using the
 * main activity that ActivityManager returns. For example, a 1080 px screen gives 918 px, and if
 * the dimension resolves to 800 px, the result is 800. If there is no activity, it returns a fixed
 * fallback. The dp version applies the same rule in density-independent units.
 */
package quabevio.melvovio.fragments.drawer

import android.content.res.Resources
import android.graphics.Point
import quabevio.melvovio.R
import quabevio.melvovio.util.ActivityManager

object DrawerLayoutUtil {
    fun calculateDrawerWidth(): Float {
        val size = Point()
        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()

        if (activity != null) {
            // getSize writes the screen size in pixels into size.
            activity.windowManager.defaultDisplay.getSize(size)
            val drawerWidth = size.x * 0.85f
            val maxDrawerWidth = activity.resources.getDimension(R.dimen.drawer_width)

            if (drawerWidth > maxDrawerWidth) {
                return maxDrawerWidth
            } else {
                return drawerWidth
            }
        }

        // Fallback used only when no main activity is available.
        return 475.0f
    }

    fun calculateDrawerWidthInDP(): Float {
        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
            ?: return calculateDrawerWidth() / Resources.getSystem().displayMetrics.density

        // Without a main activity, the fallback pixel width is converted to dp.
        val resources = activity.resources
        val metrics = resources.displayMetrics
        // Converts the screen width from pixels to dp so that the 85% share is taken in dp.
        val deviceWidthDp = metrics.widthPixels / metrics.density
        // getDimension returns pixels, so the cap is converted to dp before it is
        // compared.
        val maxDrawerWidth = activity.resources.getDimension(R.dimen.drawer_width) / metrics.density

        val drawerWidth = deviceWidthDp * 0.85f

        if (drawerWidth > maxDrawerWidth) {
            return maxDrawerWidth
        } else {
            return drawerWidth
        }
    }
}
