/*
 * Starts the annotations screen in one of two ways. The phone and fullscreen paths build an intent
 * for AnnotationsActivity that carries the starting route and a window id under that activity's
 * extra keys. The tablet path opens no activity and instead posts a popup request to
 * MainViewPopupRepo. Every intent path adds FLAG_ACTIVITY_NEW_TASK before starting.
 */
package quabevio.melvovio.fragments.annotations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.Rect

import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.fragments.main.data.OpenMainViewPopupPointingToTarget
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo

object AnnotationsLauncher {
    /**
     * The window id is fixed at 1 here and in both fullscreen variants; only the phone variant
     * that takes a windowId passes a caller value.
     */
    fun launchAnnotationsScreenFromDrawerPhone(startingRoute: String, activity: Activity) {
        val intent = Intent(activity, AnnotationsActivity::class.java)
        intent.putExtra(AnnotationsActivity.STARTING_ROUTE, startingRoute)
        intent.putExtra(AnnotationsActivity.WINDOW_ID, 1)
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    fun launchAnnotationsScreenFullscreen(startingRoute: String, context: Context) {
        val intent = Intent(context, AnnotationsActivity::class.java)
        intent.putExtra(AnnotationsActivity.STARTING_ROUTE, startingRoute)
        intent.putExtra(AnnotationsActivity.WINDOW_ID, 1)
        // The new-task flag lets this start from a Context that is not an Activity.
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun launchAnnotationsScreenFullscreenFromSplit(startingRoute: String, context: Context) {
        val intent = Intent(context, AnnotationsActivity::class.java)
        intent.putExtra(AnnotationsActivity.STARTING_ROUTE, startingRoute)
        intent.putExtra(AnnotationsActivity.WINDOW_ID, 1)
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }


    /**
     * The windowId is passed through unchanged, and AnnotationsActivity reads it back with a
     * default of 1.
     */
    fun launchAnnotationsScreenPhone(startingRoute: String, windowId: Int, context: Context) {
        val intent = Intent(context, AnnotationsActivity::class.java)
        intent.putExtra(AnnotationsActivity.STARTING_ROUTE, startingRoute)
        intent.putExtra(AnnotationsActivity.WINDOW_ID, windowId)
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Tablets open the screen as a popup over the main view, pointing at rect. The rect is in
     * pixels (as getGlobalVisibleRect gives it); the popup takes dp, so it is scaled by the
     * activity's density.
     */
    fun launchTabletAnnotationsScreenPopup(startingRoute: String, windowId: Int, rect: Rect, activity: QuabeVioMainActivity) {
        val density = activity.resources.displayMetrics.density
        // Each edge is divided and then truncated toward zero; for example, density 2.0 and a left
        // edge of 301 px give 150.5, which is stored as 150.
        val rectInDp = Rect((rect.left / density).toInt(), (rect.top / density).toInt(), (rect.right / density).toInt(), (rect.bottom / density).toInt())
        MainViewPopupRepo.openMainViewPopupPointingToTarget(
            OpenMainViewPopupPointingToTarget(startingRoute, windowId, rectInDp)
        )
    }
}
