/*
 * Hosts the split-screen library in a fragment. One ComposeView draws the navigable library
 * screens, and a second one inside the inflated toolbar draws a top bar chosen from the current
 * route. Both read one LibrarySplitViewModel, which is built in onCreate and given the real
 * NavHostController only when the body first composes, so the toolbar callbacks depend on
 * onCreateView having run. A destination listener reports each route change back to the view
 * model, and that in turn drives the toolbar. An inner listener turns library notifications into
 * reload events, and onDestroy unregisters the three buses and closes that listener.
 */
package quabevio.melvovio.fragments.library

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.events.navigate.SplitOpenProductPage
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModelFactory
import quabevio.melvovio.fragments.library.views.librarySplitScreens.SplitLibraryBookSetManagementTopBar
import quabevio.melvovio.fragments.library.views.librarySplitScreens.SplitLibraryScreen
import quabevio.melvovio.fragments.library.views.librarySplitScreens.SplitLibraryTopBar
import quabevio.melvovio.fragments.library.views.librarySplitScreens.navigation.SplitLibraryScreenRoutes
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otFoundation.application.otNotificationCenter

import org.greenrobot.eventbus.Subscribe

import unnamed.ComparableObject
import unnamed.LibraryChangedEventArgs

/**
 * Registered on three event buses from onCreate until onDestroy, so the product-page subscriber
 * below can be called for as long as the fragment exists.
 */
class LibrarySplitFragment : OTFragment() {
    private lateinit var mSplitLibraryComposeView: ComposeView
    /**
     * Not public-safe before the body composes: it is assigned inside the compose content, and the
     * back callback and toolbar lambdas read it without a check.
     */
    lateinit var mSplitNavController: NavHostController
    lateinit var mLibrarySplitViewModel: LibrarySplitViewModel
    /**
     * Created in onCreate and closed in onDestroy, so its notification registrations last exactly
     * as long as the fragment.
     */
    private lateinit var mLibraryUpdateListener : LibraryUpdateListener

    private fun setupToolbar(toolbarComposeView: ComposeView){
        // Recomposes whenever the book set or route flows emit, so the bar follows navigation
        // without any manual refresh.
        toolbarComposeView.setContent {
            QuabeVioTheme {
                // picks the top bar for the current route:
                // 1. BookSetSearchScreen, reached from the plus icon on the BookSetScreen
                // 2. BookSetScreen, with a plus icon that opens the BookSetSearchScreen
                // 3. MainScreen, with the filter and sort controls
                val curBookSet = mLibrarySplitViewModel.currentDisplayBookSet.collectAsState().value
                val curSplitRoute by mLibrarySplitViewModel.splitLibraryScreenRoute.collectAsState()

                // The when has no else branch, so any other route, or a book set route while
                // curBookSet is null, leaves the toolbar empty.
                when{
                    curBookSet != null && curSplitRoute == SplitLibraryScreenRoutes.SplitLibraryBookSetSearchScreen.route -> {
                        val curStringRes = curBookSet.title

                        // Back clears the search screen's state before popping, so returning to
                        // the book set screen does not show stale search data.
                        SplitLibraryBookSetManagementTopBar(
                            bookSetTitle = curStringRes,
                            onBackPressed = {
                                mLibrarySplitViewModel.cleanupBookSetSearchScreen()
                                mSplitNavController.popBackStack()
                            },
                            showSearchIcon = false,
                            onSearchPressed = {

                            }
                        )
                    }
                    curBookSet != null && curSplitRoute == SplitLibraryScreenRoutes.SplitLibraryBookSetScreen.route -> {
                        val curStringRes = curBookSet.title

                        // The search icon navigates forward to the search route, which the first
                        // branch then matches on the next recomposition.
                        SplitLibraryBookSetManagementTopBar(
                            bookSetTitle = curStringRes,
                            onBackPressed = {
                                mLibrarySplitViewModel.cleanupBookSetScreenDisplayData()
                                mSplitNavController.popBackStack()
                            },
                            showSearchIcon = true,
                            onSearchPressed = {
                                mSplitNavController.navigate(SplitLibraryScreenRoutes.SplitLibraryBookSetSearchScreen.route)
                            }
                        )
                    }
                    curSplitRoute == SplitLibraryScreenRoutes.SplitLibraryMainScreen.route -> {
                        val curFilter by mLibrarySplitViewModel.curFilter.collectAsState()
                        val availableFilters by mLibrarySplitViewModel.availableFilters.collectAsState()
                        val filterCounts by mLibrarySplitViewModel.filterCounts.collectAsState()

                        val tempSortValue by mLibrarySplitViewModel.curSort.collectAsState()
                        // curSort is turned into an Int here because sortValueToString takes one,
                        // and its result is the label passed as curSort to the top bar.
                        val tempSortString = mLibrarySplitViewModel.sortValueToString(tempSortValue.toInt())
                        // availableSorts is converted with toList because the top bar takes a list
                        // for sortList.
                        val sortPairList = mLibrarySplitViewModel.availableSorts.collectAsState().value.toList()

                        SplitLibraryTopBar(
                            curFilter = curFilter,
                            filterList = availableFilters,
                            filterListCount = filterCounts,
                            curSort = tempSortString,
                            sortList = sortPairList,
                            onSortChange = { mLibrarySplitViewModel.onSortChange(it) },
                            onFilterChange = { mLibrarySplitViewModel.onFilterChange(it) }
                        )
                    }
                }



            }
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * Returns true for every route except the main screen, including both book set routes.
     */
    fun hasGoBacks(): Boolean {
        return mLibrarySplitViewModel.splitLibraryScreenRoute.value != SplitLibraryScreenRoutes.SplitLibraryMainScreen.route
    }

    /**
     * Created enabled and never disabled, so while registered it always takes the back press. With
     * two or fewer back stack entries nothing pops and the press is simply consumed.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("RestrictedApi")
        override fun handleOnBackPressed() {
            Log.d("huh_debug", "on back pressed")
            if(mSplitNavController.currentBackStack.value.size > 2){
                mSplitNavController.popBackStack()
            }
        }
    }
    /**
     * Sends the host's back handling through the same size check the dispatcher uses.
     */
    override fun onBackPressed() {
        backPressedCallback.handleOnBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UXEventBus.getDefault().register(this)
        EventBusLibrary.getDefault().register(this)
        // getDefault here may return null, so registering is skipped in that case, and onDestroy
        // mirrors this with a safe call.
        LibraryEventBus.getDefault()?.register(this)
        mLibraryUpdateListener = LibraryUpdateListener()


        val splitActivity = activity
        // The view model is only created when an activity is present, and every later access
        // assumes it exists.
        if(splitActivity != null){
            // The controller given here is replaced in onCreateView by the split library's own.
            val tempFactory = LibrarySplitViewModelFactory(NavHostController(splitActivity))
            mLibrarySplitViewModel = ViewModelProvider(this, tempFactory)[LibrarySplitViewModel::class.java]
            (lifecycle).addObserver(mLibrarySplitViewModel)
        }

        // Tied to this fragment as lifecycle owner, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.nux_fragment_library_split, container, false)
        mSplitLibraryComposeView = mRootView.findViewById(R.id.compose_world)
        mSplitLibraryComposeView.setContent {
            QuabeVioTheme {

                // Overwrites both the fragment's controller and the view model's placeholder from
                // onCreate; rememberNavController keeps the same instance across recompositions.
                mSplitNavController = rememberNavController()
                mLibrarySplitViewModel.navController = mSplitNavController

                // Keyed on the controller, so the destination listener is added once per
                // controller instance instead of on every recomposition.
                LaunchedEffect(mSplitNavController) {
                    mSplitNavController.addOnDestinationChangedListener { _, destination, _ ->
                        mLibrarySplitViewModel.onSplitLibraryScreenRouteChanged(destination.route)
                    }
                }

                SplitLibraryScreen(splitViewModel = mLibrarySplitViewModel, controller = mSplitNavController)

            }
        }

        // find toolbar
        if (mToolbarID == 0) {
            mToolbarID = R.layout.nux_toolbar_library_split
        }
        // Inflated with no parent, and stored in mToolbarView, not attached to this fragment's
        // view.
        mToolbarView = inflater.inflate(mToolbarID, null)
        val mToolbarComposeView = mToolbarView.findViewById<ComposeView>(R.id.compose_world)
        setupToolbar(mToolbarComposeView)
        // The returned view is the wrapper holding mRootView, not mRootView itself.
        val wrapper = otFragmentViewWrapper(this.context, this)
        wrapper.addView(mRootView)
        return wrapper

    }

    override fun reset() {

    }

    override fun onDestroy() {
        super.onDestroy()
        UXEventBus.getDefault().unregister(this)
        EventBusLibrary.getDefault().unregister(this)
        LibraryEventBus.getDefault()?.unregister(this)
        mLibraryUpdateListener.close()
    }

    /**
     * Posted from the library bus when a product is chosen; the bundle keys must match what
     * ProductFragment reads.
     */
    @Subscribe
    fun onEvent(event : SplitOpenProductPage){
        val bundle = Bundle()
        bundle.putLong("ProductID", event.productId)
        bundle.putString("launch_source", "library")

        OTFragmentActivity.launch(getActivity(), ProductFragment::class.java, bundle)
    }

    /**
     * Inner class, so it reaches the fragment's activity. Its constructor registers for both
     * notification names, which close must remove again.
     */
    inner class LibraryUpdateListener : ComparableObject(){
        init{
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "LibraryChangedEvent")
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "LowMemory")
        }

        private fun runNotificationHandler(notificationName : String, notificationData : ComparableObject?, sender: ComparableObject?){
            // LowMemory and any other name skip this block and go straight to the base handler.
            if(notificationName.compareTo("LibraryChangedEvent") == 0 && notificationData is LibraryChangedEventArgs){
                val libraryChangeNote = notificationData as LibraryChangedEventArgs
                val changeType = libraryChangeNote.changeType
                // only change types 9, 12 and 13 trigger a reload
                val shouldReload = (changeType == 9
                        || changeType == 12
                        || changeType == 13)
                // post a reload event for each changed product id
                val iter = libraryChangeNote.productIds!!.iterator()
                // Example: type 9 with ids [5, 7] posts reloads for 5 and 7; type 12 with [5, 7]
                // posts two reloads with 0; any other type walks the ids but posts nothing.
                while(iter.hasNext()){
                    var tempLastClickedProdId : Long = iter.next() as Long

                    if(libraryChangeNote.changeType == 12){
                        // ordered list changes reload with id 0
                        tempLastClickedProdId = 0
                    }

                    if(shouldReload){
                        EventBusLibrary.getDefault().post(LibraryReloadEvent(tempLastClickedProdId))
                    }
                }
            }
            // Runs for every notification after the custom handling, whether or not a reload was
            // posted.
            super.HandleNotification(sender, notificationName, notificationData)
        }

        /**
         * Notifications may arrive off the main thread, so the handling is moved to the UI thread.
         * When the fragment has no activity the notification is dropped, including the base
         * handling.
         */
        override fun HandleNotification(sender: ComparableObject?, notificationName : String, notificationData : ComparableObject?){
            if(activity == null){
                return
            } else {
                activity!!.runOnUiThread { runNotificationHandler(notificationName, notificationData, sender) }
            }
        }

        /**
         * Uses the same two names as init. Without this call the notification center would keep
         * calling a listener whose fragment is gone.
         */
        fun close(){
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "LibraryChangedEvent")
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "LowMemory")
        }
    }

}
