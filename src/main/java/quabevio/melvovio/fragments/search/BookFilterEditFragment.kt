/*
 * Hosts the search range editor in a Compose view whose navigation starts at a route carrying the
 * filter id; the editor gets this fragment's back handler, which posts the filter change and then
 * closes the screen.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.search.events.SearchFilterChanged
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentNavigation
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Edits the books of the search filter named by the "searchFilterId" argument (a new range for
 * -1) with the search screens' range editor; leaving it tells the search that the filter changed.
 */
class BookFilterEditFragment : OTFragment() {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing arguments bundle or key both give -1, which opens the editor for a new range.
        val filterId = arguments?.getLong("searchFilterId", -1L) ?: -1L
        // For a filter id of 5 the start route is the editor's route followed by "/5".
        val route = "${SearchBookContentScreenRoutes.CreateOrEditCustomSearchRangeScreen.route}/$filterId"
        mRootView = ComposeView(requireContext()).apply {
            setContent {
                QuabeVioTheme {
                    SearchBookContentNavigation(route, rememberNavController(), ::onBackPressed)
                }
            }
        }
        return mRootView
    }

    override fun reset() {
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        // Posted on every back press, whether or not the filter was edited.
        UXEventBus.getDefault().post(SearchFilterChanged())
        // Either the whole activity finishes, or only this fragment is popped; the pop is skipped
        // when container is null.
        if (inActivity()) {
            activity?.finish()
        } else {
            container?.pop(this)
        }
    }
}
