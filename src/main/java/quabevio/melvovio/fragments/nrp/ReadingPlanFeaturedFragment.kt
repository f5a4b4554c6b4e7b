/*
 * Hosts the reading plans landing screen: it sets up the toolbar, embeds a "my plans" child and a
 * featured plans child, and covers them with a transparent progress overlay until
 * FeaturedTemplatesData reports a reload through the Observer callback. Reloads are requested on
 * every resume and whenever EventBusRP delivers a reload or plan-completed event. Both
 * subscriptions are made in onCreate and undone in onDestroy, which also clears the shared data.
 * On resume, a non-zero TEMPLATE_ID argument forwards the user once to the details destination.
 */
package quabevio.melvovio.fragments.nrp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlansReloadEvent
import quabevio.melvovio.util.UIUtils
import java.util.Observable
import java.util.Observer
import org.greenrobot.eventbus.Subscribe

class ReadingPlanFeaturedFragment : Fragment(), Observer, IShowsProgress {
    private lateinit var mTransparentProgress: View
    private lateinit var mSource: String

    private lateinit var featuredPlansFragment: FeaturedPlansFragment
    private lateinit var myPlansFragment: MyPlansFragment

    /**
     * Passes this fragment as the progress host so the child can drive the overlay. The field is
     * assigned before the null fragmentManager check, so onPause and onResume can still reach the
     * child even when no transaction is committed.
     */
    private fun addFeaturedPlansFragment() {
        val navController = findNavController()
        featuredPlansFragment = FeaturedPlansFragment.newInstance(navController, this, mSource)
        val fragmentManager = fragmentManager ?: return
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_featured_plans, featuredPlansFragment).commit()
    }

    /**
     * Works like addFeaturedPlansFragment, placing the child into the my_plans_fragment container;
     * no progress host or source is passed.
     */
    private fun addMyPlansFragment() {
        myPlansFragment = MyPlansFragment.newInstance(findNavController())
        val fragmentManager = fragmentManager ?: return
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.my_plans_fragment, myPlansFragment).commit()
    }

    private fun handleToolbar(rootView: View) {
        val backButton = rootView.findViewById<View>(R.id.back)
        backButton.setOnClickListener {
            // popBackStack returns false when this is the last destination in the graph, so the
            // hosting activity is finished instead of leaving an empty host.
            if(!findNavController().popBackStack()) {
                activity?.finish()
            }
        }

        val menuButton = rootView.findViewById<View>(R.id.menu_icon)
        menuButton.setOnClickListener { findNavController().navigate(R.id.featured_to_search, Bundle()) }

        val title = rootView.findViewById<BaseTextView>(R.id.note_title)
        title.text = getString(R.string.reading_plans)
    }

    private fun reload() {
        FeaturedTemplatesData.reload()
    }

    /**
     * Callback from the FeaturedTemplatesData saying the plans were reloaded.
     */
    private fun reloaded() {
        // The observer stays registered from onCreate to onDestroy, so a notification can arrive
        // while the fragment is detached; the guard skips touching the overlay then.
        if (isDetached ||context == null) {
            return
        }
        mTransparentProgress.visibility = View.GONE
    }

    override fun showProgress() {
        if (isDetached || context == null) {
            return
        }
        mTransparentProgress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        if(isDetached || context == null) {
            return
        }
        mTransparentProgress.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both registrations must be matched by the unregister and deleteObserver calls in
        // onDestroy.
        EventBusRP.getDefault().register(this)
        FeaturedTemplatesData.addObserver(this)

        AnalyticsDelegate.logEvent("daily_reading", "open")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.nux_readingplans_featured, container, false)

        mTransparentProgress = view.findViewById(R.id.transparent_progress)
        val topDivider: View = view.findViewById(R.id.top_divider)
        handleToolbar(view)

        // This must run before addFeaturedPlansFragment, which reads mSource; a missing argument
        // or null value both become "unknown".
        mSource = arguments?.getString("source", "unknown") ?: "unknown"

        addMyPlansFragment()
        addFeaturedPlansFragment()
        // The overlay stays visible until the observer callback reaches reloaded, which hides it.
        mTransparentProgress.visibility = View.VISIBLE

        if(UIUtils.isTablet()) {
            topDivider.visibility = View.VISIBLE
        } else {
            topDivider.visibility = View.GONE
        }

        return view
    }

    @Subscribe
    fun onEvent(event: ReadingPlansReloadEvent) {
        reload()
    }

    /**
     * Subscribe to completing plans to reload.
     */
    @Subscribe
    fun onEvent(event: ReadingPlanCompleted) {
        reload()
    }

    override fun onDestroy() {
        EventBusRP.getDefault().unregister(this)
        // Clearing the shared data before detaching the observer means the next screen that
        // observes it begins with an empty set and must reload.
        FeaturedTemplatesData.clear()
        FeaturedTemplatesData.deleteObserver(this)
        super.onDestroy()
    }

    override fun onPause() {
        // Paired with featuredPlansFragment.register in onResume, so the child only listens while
        // this fragment is resumed.
        featuredPlansFragment.unregister()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        arguments?.let {
            val templateId = it.getLong("TEMPLATE_ID")

            // getLong returns 0 for a missing key, so navigation happens only when a template id
            // was passed. Resetting it to 0 after navigating stops the next onResume, for example
            // on returning from details, from navigating again.
            if(templateId != 0L) {
                it.putString("source", mSource)
                findNavController().navigate(R.id.featured_to_details, it)
                // clear template id
                it.putLong("TEMPLATE_ID", 0)
            }
        }

        featuredPlansFragment.register()
        // Each resume triggers a fresh load; the overlay is hidden again through update and
        // reloaded.
        reload()
    }

    /**
     * Observer callback from FeaturedTemplatesData when reloaded
     */
    override fun update(o: Observable?, arg: Any?) {
        reloaded()
    }
}
