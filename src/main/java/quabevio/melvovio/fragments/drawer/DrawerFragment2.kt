/*
 * Hosts the Compose drawer content in a fragment and keeps an open/closed flag in step with a
 * MainDrawerLayout that the host passes in. Toggle, open and close events from several event buses
 * drive the layout. The layout's DrawerListener then confirms the state and posts DrawerWasOpened
 * or DrawerWasClosed on DrawerEventBus. onViewCreated wires the view model callbacks, sets the
 * Compose content and registers on the buses. setDrawerLayout must come after onCreate, because it
 * reads the view model; until it is called, every drawer call is skipped by null-safe calls.
 */
package quabevio.melvovio.fragments.drawer

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.events.UXToggleDrawerEvent
import quabevio.melvovio.fragments.drawer.viewModels.DrawerViewModel
import quabevio.melvovio.fragments.drawer.viewModels.DrawerViewModelFactory
import quabevio.melvovio.fragments.drawer.views.navigation.DrawerNavigation
import quabevio.melvovio.fragments.drawer.views.navigation.PhoneDrawerNavTo
import quabevio.melvovio.fragments.drawer.views.navigation.TabletDrawerNavTo
import quabevio.melvovio.fragments.vvotd.navigation.VOTDScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.events.ReadingModeBus
import quabevio.melvovio.views.MainDrawerLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DrawerFragment2 : Fragment(), IDrawerWidthUpdatable {

    /**
     * Set only by setDrawerLayout; while null, every open and close request is silently dropped.
     */
    private var mDrawerLayout: MainDrawerLayout? = null
    private var mComposeView: ComposeView? = null
    /**
     * Posted once on the main thread the next time the drawer finishes opening, then cleared so it
     * does not run again.
     */
    private var onDrawerOpenedRunnable: Runnable? = null
    /**
     * Event handlers and closeDrawer set this before the animation ends; the DrawerListener
     * callbacks then set it again once the layout reports its real state.
     */
    var drawerIsOpen = false
        private set
    internal lateinit var mDrawerItemsViewModel: DrawerViewModel
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Assigned inside the Compose content, so it stays null until the first composition runs.
     */
    var mNavController: NavHostController? = null
        private set

    @Subscribe
    fun onEvent(event: UXToggleDrawerEvent) {
        // Toggles by the cached flag rather than by asking the layout, so a stale flag flips the
        // drawer the wrong way.
        if (drawerIsOpen) {
            mDrawerLayout?.closeDrawer(Gravity.START)
            drawerIsOpen = false
        } else {
            mDrawerLayout?.openDrawer(Gravity.START)
            drawerIsOpen = true
        }
    }

    @Subscribe
    fun onEvent(event: OpenDrawerEvent2) {
        // Navigates the drawer's own NavHost to the event's route first, so the drawer opens on
        // that screen; before the first composition, it only opens.
        if (mNavController != null) {
            mNavController?.navigate(event.route)
        }

        mDrawerLayout?.openDrawer(Gravity.START)
        drawerIsOpen = true
    }

    @Subscribe
    fun onEvent(event: CloseDrawerEvent) {
        mDrawerLayout?.closeDrawer(Gravity.START)

        drawerIsOpen = false
    }

    fun closeDrawer() {
        // Clearing the flag at once makes a second call during the 200 ms delay do nothing.
        if (drawerIsOpen) {
            val width = DrawerLayoutUtil.calculateDrawerWidth()
            view?.layoutParams?.width = width.toInt()
            view?.invalidate()
            drawerIsOpen = false
            Handler().postDelayed({ mDrawerLayout?.closeDrawer(Gravity.START) }, 200L)
        }
    }

    override fun updateDrawerWidth() {
        val width = DrawerLayoutUtil.calculateDrawerWidth().toInt()
        // Returns without effect if the view is not created yet; the new width is applied on the
        // view's next layout pass.
        val layoutParams = view?.layoutParams ?: return

        layoutParams.width = width
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate; the field is lateinit, so any use before onCreate throws.
        mDrawerItemsViewModel = ViewModelProvider(this, DrawerViewModelFactory())[DrawerViewModel::class.java]
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_drawer_compose, container, false)
    }

    override fun onDestroy() {
        // Undoes the four registrations made in onViewCreated.
        EventBus.getDefault().unregister(this, )
        UXEventBus.getDefault().unregister(this, )
        ReadingModeBus.getDefault().unregister(this, )
        DrawerEventBus.default.unregister(this, )
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mComposeView = view.findViewById(R.id.compose_world)

        // These lambdas read the ComposeView position and the open flag each time they are called,
        // so the view model always sees current values.
        mDrawerItemsViewModel.getDrawerItemsViewLocation = {
            val location = IntArray(2)
            mComposeView?.getLocationOnScreen(location)
            location
        }
        mDrawerItemsViewModel.isDrawerOpen = {
            drawerIsOpen
        }

        // The view model itself serves as the layout-change listener.
        view.addOnLayoutChangeListener(mDrawerItemsViewModel)

        val activity: FragmentActivity? = activity

        mComposeView?.setContent {
            QuabeVioTheme {
                // rememberNavController returns the same controller across recompositions; storing
                // it lets the event handlers navigate from outside Compose.
                mNavController = rememberNavController()

                if (activity != null && mNavController != null) {
                    Box(modifier = Modifier
                        .safeDrawingPadding(), contentAlignment = Alignment.TopStart
                    ) {
                        DrawerNavigation(
                            mDrawerItemsViewModel,
                            if (UIUtils.isTablet()) TabletDrawerNavTo(activity, mNavController!!) else PhoneDrawerNavTo(activity),
                            mNavController ?: rememberNavController()
                        )
                    }
                }
            }
        }

        // Empty listener: the view consumes clicks itself
        view.setOnClickListener { consumeViewClick(it) }

        // Registering last means no handler runs before the view model callbacks and content are
        // in place.
        EventBus.getDefault().register(this)
        UXEventBus.getDefault().register(this)
        ReadingModeBus.getDefault().register(this)
        DrawerEventBus.default.register(this)
    }

    fun setDrawerLayout(drawerLayout: MainDrawerLayout) {
        mDrawerLayout = drawerLayout

        // Passes the view model's method so the layout can ask whether a touch falls in the
        // annotation sub-list.
        mDrawerLayout?.touchInAnnotationSubList = mDrawerItemsViewModel::touchInAnnotationSubList

        // For example, if the drawer is open on the VOTD main screen and the touch lands inside
        // the ComposeView's visible rect, this returns false; on any other screen, or when the
        // drawer is closed, it returns true.
        mDrawerLayout?.canSwipeToDismiss = { x: Int, y: Int ->
            var canSwipe = true
            if (drawerIsOpen) {
                if (mNavController?.currentDestination?.route == VOTDScreenRoutes.VOTDMainScreen.route) {
                    val composeViewRect = Rect()
                    mComposeView?.getGlobalVisibleRect(composeViewRect)
                    canSwipe = !composeViewRect.contains(x, y)
                }
            }

            canSwipe
        }

        mDrawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                drawerIsOpen = true
                if (onDrawerOpenedRunnable != null) {
                    mainHandler.post(onDrawerOpenedRunnable!!)
                    onDrawerOpenedRunnable = null
                }

                // Sent after the flag is set, so subscribers that read drawerIsOpen see true.
                DrawerEventBus.default.post(DrawerWasOpened())
            }

            override fun onDrawerClosed(drawerView: View) {
                drawerIsOpen = false
                DrawerEventBus.default.post(DrawerWasClosed())
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
    }

    companion object {
        @JvmStatic
        fun consumeViewClick(view: View?) {}
    }
}
