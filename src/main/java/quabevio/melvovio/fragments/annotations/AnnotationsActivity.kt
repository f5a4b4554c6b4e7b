/*
 * Hosts the annotations Compose screen as a standalone activity, taking its starting route and
 * window id from the launching intent. It subscribes to AnnotationsEventBus for its whole
 * lifetime, registering in onCreate and unregistering in onDestroy, so close and purchase events
 * posted by the screen reach it only while it exists. The activity can be closed either by a
 * CloseAnnotations event or by the finish callback handed to the screen.
 */
package quabevio.melvovio.fragments.annotations

import android.os.Bundle
import android.view.ActionMode

import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Modifier

import quabevio.melvovio.activities.EmptyActionMode
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.annotations.events.AnnotationsEventBus
import quabevio.melvovio.fragments.annotations.events.CloseAnnotations
import quabevio.melvovio.fragments.annotations.events.LaunchPurchaseEnhancedNotesBillingFlow
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.AnnotationScreen
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.themes.QuabeVioTheme

import com.melvovio.bible.BaseActivity

import org.greenrobot.eventbus.Subscribe

class AnnotationsActivity : BaseActivity() {
    /**
     * Intent extra keys; AnnotationsLauncher fills STARTING_ROUTE and WINDOW_ID.
     */
    companion object {
        const val IS_FROM_DRAWER = "is_from_drawer"
        const val IS_FROM_RESOURCE_GUIDE = "is_from_resource_guide"
        const val STARTING_ROUTE = "StartingRoute"
        const val CONTAINING_WINDOW = "containing_window"
        const val WINDOW_ID = "WindowID"
    }

    @Subscribe
    fun onEvent(event: CloseAnnotations) {
        finish()
    }

    @Subscribe
    fun onEvent(event: LaunchPurchaseEnhancedNotesBillingFlow) {
        // Passes this activity as the host for the billing flow, with the billing id carried by
        // the event.
        GooglePlayBillingManager.launchInAppBillingFlow(this, event.billingId)
    }

    /**
     Creates the view for the annotation screen

     @param savedInstanceState      bundle containing values
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AnnotationsEventBus.getDefault()?.register(this)

        // A missing WINDOW_ID extra falls back to 1, the same value most launcher paths send.
        val windowId = intent.getIntExtra(WINDOW_ID, 1)
        var startingRoute = intent.getStringExtra(STARTING_ROUTE)
        // Without a route in the intent, the screen opens on the overview route with no arguments.
        if (startingRoute == null) {
            startingRoute = AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs()
        }

        setContent {
            QuabeVioTheme {
                Box(Modifier.background(QuabeVioTheme.colors.otLibraryBackground).safeDrawingPadding()) {
                    AnnotationScreen(startDestination = startingRoute, windowId = windowId, containingWindowEnum = ContainingWindowEnum.ACTIVITY, finish = ::finish)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the back stack kept by OTFragmentActivity each time this activity is destroyed.
        OTFragmentActivity.clearBackStack()
        AnnotationsEventBus.getDefault()?.unregister(this)

    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        //remove action mode
        return EmptyActionMode(callback)
    }

}
