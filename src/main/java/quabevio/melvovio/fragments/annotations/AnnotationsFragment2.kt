/*
 * Shows the annotation screens as a Compose tree inside an OT fragment container, starting at a
 * route and window id read from the arguments. The fragment listens on AnnotationsEventBus from
 * onCreate until onDestroy. A close event starts a pop, and so do a back press and the Compose
 * screen's finish callback: all three go through close, which pops this fragment from its
 * container. A billing event starts an in-app purchase against the host activity.
 */
package quabevio.melvovio.fragments.annotations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentBurgerMenu
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.annotations.events.AnnotationsEventBus
import quabevio.melvovio.fragments.annotations.events.CloseAnnotations
import quabevio.melvovio.fragments.annotations.events.LaunchPurchaseEnhancedNotesBillingFlow
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.views.AnnotationScreen
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.views.util.otFragmentViewWrapper
import org.greenrobot.eventbus.Subscribe

class AnnotationsFragment2 : OTFragment() {

    private var mAnnotationNavController: NavHostController? = null
    /**
     * Same default as the fallback used when the WindowID argument is missing.
     */
    private var mWindow: Int = 1
    private var mStartingRoute: String =
        AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs()

    /**
     * Created enabled; onBackPressed calls it directly, so a back press always ends in close.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            close()
        }
    }

    @Subscribe
    fun onEvent(event: LaunchPurchaseEnhancedNotesBillingFlow) {
        // A fragment with no attached activity ignores the event, since the billing flow needs an
        // activity.
        val activity = activity ?: return
        GooglePlayBillingManager.launchInAppBillingFlow(activity, event.billingId)
    }

    @Subscribe
    fun onEvent(event: CloseAnnotations) {
        close()
    }

    private fun close() {
        container.pop(this)
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {


    }

    override fun onBackPressed() {
        backPressedCallback.handleOnBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so events arrive even while no view exists; a
        // null bus means nothing is registered.
        AnnotationsEventBus.getDefault()?.register(this)

        // Missing keys fall back to window 1 and the overview route; with no arguments at all the
        // field defaults stay.
        arguments?.let {
            mWindow = it.getInt("WindowID", 1)
            mStartingRoute = it.getString("StartingRoute", AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_note_edit_2, container, false)

        val composeView = view.findViewById<ComposeView>(R.id.compose_world)
        // Chosen once per view creation, so the screen sees POPUP only when hosted in a popup,
        // otherwise BURGER_MENU.
        val cwe = if (inPopup()) ContainingWindowEnum.POPUP else ContainingWindowEnum.BURGER_MENU
        composeView.setContent {
            QuabeVioTheme {
                Box(
                    modifier = Modifier.safeDrawingPadding()
                ) {
                    // rememberNavController returns the same controller across recompositions, so
                    // reassigning the field keeps it pointing at the live controller.
                    mAnnotationNavController = rememberNavController()
                    mAnnotationNavController?.let {
                        AnnotationScreen(
                            startDestination = mStartingRoute,
                            windowId = mWindow,
                            containingWindowEnum = cwe,
                            annotationNavController = it,
                            finish = this@AnnotationsFragment2::close
                        )
                    }
                }
            }
        }

        // The fragment draws its own toolbar in Compose, so the host toolbar is hidden
        val toolBarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_library_split
        // An existing nonzero id is kept, so the library split toolbar is only the fallback.
        mToolbarID = toolBarID
        mToolbarView = inflater.inflate(toolBarID, null)
        mToolbarView.visibility = View.GONE
        // The host activity is cast according to where the fragment sits, and at most one branch
        // hides that host's toolbar and shadow.
        if (inBurgerMenu()) {
            (activity as OTFragmentBurgerMenu?)?.also {
                it.hideToolbar()
                it.hideToolbarShadow()

            }
        } else if (inActivity()) {
            (activity as OTFragmentActivity?)?.also {
                it.hideToolbar()
                it.hideToolbarShadow()
            }
        } else if (inPopup()) {
            (activity as OTFragmentPopup?)?.also {
                it.hideToolbar()
                it.hideToolbarShadow()
            }
        }

        // The inflated layout goes inside the wrapper, and the wrapper becomes the fragment's root
        // view.
        val wrapper = otFragmentViewWrapper(context, this)
        wrapper.addView(view)
        return wrapper
    }

    override fun onDestroy() {
        super.onDestroy()
        AnnotationsEventBus.getDefault()?.unregister(this)
    }
}
