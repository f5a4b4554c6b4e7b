/*
 * Hosts a navigation graph picked from a Bundle argument, falling back to an empty graph, and
 * reports fixed toolbar, title and background settings through IContainerConfig.
 */
package quabevio.melvovio.fragments.drawer

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import quabevio.melvovio.R
import quabevio.melvovio.fragments.containers.IContainerConfig

const val KEY_NAV_GRAPH = "KEY_NAV_GRAPH"

class DrawerNavHostFragment : NavHostFragment(), IContainerConfig {
    companion object {
        /**
         * Callers put the graph resource id under KEY_NAV_GRAPH in args.
         */
        fun newInstance(args: Bundle): DrawerNavHostFragment {
            val fragment = DrawerNavHostFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override var shouldBoldTitle: Boolean = false
    override var toolbarHeightDp: Int = 56
    override var titleFontSizeSp: Int = 16

    override var backgroundAttribute: Int = R.attr.otPopupContentBackground

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments Bundle or a missing key both give empty_navigation; this runs after
        // super.onCreate, which sets up navController.
        val navId = arguments?.getInt(KEY_NAV_GRAPH, R.navigation.empty_navigation)
            ?: R.navigation.empty_navigation
        navController.graph = navController.navInflater.inflate(navId)
    }
}
