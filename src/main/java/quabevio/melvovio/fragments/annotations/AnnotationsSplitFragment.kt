/*
 * Hosts the annotation screens in a Compose view inside a fragment and reads its window id,
 * containing window and starting route from the arguments in onCreate, before the view exists. The
 * navigation controller created during composition is kept in a field so that code outside Compose
 * can drive it: the event-bus handler, reset, back handling and openNotesInSplitWindowEvent. The
 * event handler, reset and openNotesInSplitWindowEvent do nothing while that field is still null.
 */
package quabevio.melvovio.fragments.annotations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.annotations.events.AnnotationsEventBus
import quabevio.melvovio.fragments.annotations.events.CloseAnnotations
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.AnnotationScreen
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import org.greenrobot.eventbus.Subscribe

/**
 * The annotation screens in the split window's notes tab, starting on the "StartingRoute"
 * argument; a note opened from elsewhere is shown here through openNotesInSplitWindowEvent.
 */
class AnnotationsSplitFragment : OTFragment() {

    private var mNavController: NavHostController? = null
    private var mWindow: Int = 2
    private var mContainingWindow = ContainingWindowEnum.SPLIT_WINDOW
    private var mStartingRoute: String = AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs()

    @Subscribe
    fun onEvent(event: CloseAnnotations) {
        // Pops back to the starting route but keeps it, since inclusive is false; if that route is
        // not on the stack, nothing is popped.
        mNavController?.popBackStack(mStartingRoute, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy; a null default bus skips both.
        AnnotationsEventBus.getDefault()?.register(this)
        arguments?.let {
            mWindow = it.getInt("WindowID", 2)
            mContainingWindow = ContainingWindowEnum.getContainingWindowEnumFromID(
                it.getInt("containing_window", ContainingWindowEnum.SPLIT_WINDOW.id)
            )
            // A missing StartingRoute keeps the overview route set in the field.
            mStartingRoute = it.getString("StartingRoute", mStartingRoute)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = ComposeView(requireContext()).apply {
            setContent {
                QuabeVioTheme {
                    val navController = rememberNavController()
                    // rememberNavController returns the same controller on recomposition, so
                    // reassigning the field each time keeps it pointing at one instance.
                    mNavController = navController
                    AnnotationScreen(mStartingRoute, mWindow, mContainingWindow, navController, ::onBackPressed)
                }
            }
        }
        return mRootView
    }

    /** Shows the given annotation screen (a note to edit) on top of the current one. */
    fun openNotesInSplitWindowEvent(startingRoute: String) {
        mNavController?.navigate(startingRoute)
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {
        mNavController?.popBackStack(mStartingRoute, false)
    }

    override fun onBackPressed() {
        // Pops inside the annotation graph only when there is a previous entry and the pop
        // succeeds; on the starting screen, or before the controller is set, the container removes
        // this fragment instead.
        if (mNavController?.let { it.previousBackStackEntry != null && it.popBackStack() } != true) {
            container?.pop(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AnnotationsEventBus.getDefault()?.unregister(this)
    }
}
