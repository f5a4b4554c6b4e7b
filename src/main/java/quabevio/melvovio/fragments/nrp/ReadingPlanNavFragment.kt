/*
 * Hosts the reading plans navigation graph in a child NavHostFragment and hands its own arguments
 * to the graph's start destination. When shown inside an OTFragmentPopup, it hides the popup's
 * toolbar and shadow. A back press removes this fragment from its container through pop.
 */
package quabevio.melvovio.fragments.nrp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.navigation.fragment.NavHostFragment
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.OTFragment

class ReadingPlanNavFragment : OTFragment() {
    override fun reset() {
        // Do nothing
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reading_plan_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The NavHostFragment is declared in the inflated layout, so it can only be looked up in
        // the child fragment manager once the view exists, which is why this runs in
        // onViewCreated.
        val navHost = childFragmentManager.findFragmentById(R.id.reading_plans_fragment_container) as NavHostFragment?
        val navGraph = navHost!!.navController.navInflater.inflate(R.navigation.reading_plans_navigation)
        val args = this.arguments
        // Setting the graph with args passes this fragment's arguments, such as a template id, to
        // the first destination.
        navHost.navController.setGraph(navGraph, args)
        val activity = this.activity
        if (activity is OTFragmentPopup) {
            activity.hideToolbar()
            activity.hideToolbarShadow()
        }
    }
}
