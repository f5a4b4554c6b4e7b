/*
 * Lists featured reading-template sections and navigates to plan creation, plan status or a "view
 * all" list through the NavController given to newInstance. register and unregister attach this
 * fragment to FeaturedTemplatesData. update passes that data to reloaded, which rebuilds the
 * container with one ReadingTemplatesView per matching root. Before "view all" navigates,
 * templates unknown to DailyReadingManager are downloaded first. A TemplatesDownloadCollector
 * receives the core notifications forwarded by HandleNotification and calls allProductsInstalled
 * when they are in. The root view stays hidden until the first reload.
 */
package quabevio.melvovio.fragments.nrp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.nrp.adapters.ReadingTemplatesAdapter
import quabevio.melvovio.fragments.nrp.data.Element
import quabevio.melvovio.fragments.nrp.data.ElementRoot
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import quabevio.melvovio.fragments.nrp.util.TemplatesDownloadCollector
import quabevio.melvovio.util.NetworkUtils
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.UIUtils
import core.otFoundation.analytics.AnalyticsParam
import java.util.Observable
import java.util.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ComparableObject
import unnamed.DailyReadingManager
import unnamed.DownloadCompletionObserver

class FeaturedPlansFragment : Fragment(), TemplatesDownloadCollector.Callback, ReadingTemplatesCallback,
        Observer {
    /**
     * Set by newInstance. While it is null, every navigate call here does nothing.
     */
    var navController: NavController? = null
    private lateinit var mTemplateContainer: LinearLayout
    private lateinit var mUnavailable: RelativeLayout
    private lateinit var mNetworkNotification: RelativeLayout

    /**
     * Non-null only while a "view all" download is pending. It is released either in
     * allProductsInstalled or in onDestroy.
     */
    private var mCollector: TemplatesDownloadCollector? = null
    private lateinit var mInflater: LayoutInflater
    var progressCallback : IShowsProgress? = null
    var logSource : String? = null

    companion object {
        fun newInstance(navController : NavController, progressCallback : IShowsProgress, logSource: String): FeaturedPlansFragment{
            val fragment = FeaturedPlansFragment()

            fragment.navController = navController
            fragment.progressCallback = progressCallback
            fragment.logSource = logSource

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept so that reloaded can inflate the heading text view.
        mInflater = inflater
        return inflater.inflate(R.layout.fragment_featured_plans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mTemplateContainer = view.findViewById(R.id.container)
        mUnavailable = view.findViewById(R.id.unavailable)
        mNetworkNotification = view.findViewById(R.id.network)
        val type = NetworkUtils.getNetworkType(context)
        // A network type of -1 shows the network banner. Otherwise the banner keeps its layout
        // default until reloaded sets it.
        if (type == -1) {
            mNetworkNotification.visibility = View.VISIBLE
        }
        // Hidden until reloaded runs, so no empty list flashes before the data arrives.
        view.visibility = View.GONE
    }

    override fun onDestroy() {
        if (mCollector != null) {
            mCollector!!.unRegisterForNotifications()
            mCollector = null
        }
        super.onDestroy()
    }

    /**
     * Returns null when no download is pending.
     */
    override fun getCoreBridge(): OTBridgeObject? =
        mCollector

    override fun HandleNotification(sender: ComparableObject, notificationName: String, notificationData: ComparableObject) {
        // Notifications are dropped when no collector exists.
        mCollector?.HandleNotification(sender, notificationName, notificationData)
    }

    override fun allProductsInstalled(templateTitle: String) {
        showViewAll(templateTitle)
        // Unregistering and clearing the collector means later notifications are ignored, and the
        // next "view all" starts a fresh collector.
        mCollector!!.unRegisterForNotifications()
        mCollector = null
    }

    /**
     * update only fires after this has been called. Pair it with unregister so the shared data
     * object stops calling this fragment.
     */
    fun register(){
        FeaturedTemplatesData.addObserver(this)
    }

    fun unregister(){
        FeaturedTemplatesData.deleteObserver(this)
    }

    override fun showCreatePlan(element: Element) {
        logPlanOpen(element.id, false)
        val bundle = Bundle()
        bundle.putLong("TEMPLATE_ID", element.id)
        bundle.putString("Title", element.title)
        bundle.putString("source", "featured_template_list")
        navController?.navigate(R.id.featured_to_details, bundle)
    }

    override fun showPlan(planId: Long, element: Element) {
        logPlanOpen(planId, true)
        val bundle = Bundle()
        // On tablets an extra WindowID argument is added to the navigation bundle.
        if (UIUtils.isTablet())
        {
            bundle.putInt("WindowID", 2)
        }
        bundle.putLong("PLAN_ID", planId)
        bundle.putLong("TEMPLATE_ID", element.id)
        bundle.putString("Title", element.title)
        navController?.navigate(R.id.featured_to_status, bundle)
    }

    /**
     * When inProgress is true, result_action is "plan", otherwise "template". showPlan passes the
     * plan id here, while showCreatePlan passes the template id.
     */
    fun logPlanOpen(templateId : Long, inProgress: Boolean) {
        val params = arrayOf(
                AnalyticsParam("template_id", templateId),
                AnalyticsParam("result_action", if (inProgress) "plan" else "template"),
                AnalyticsParam("screen_type", "root"))
        AnalyticsDelegate.logEvent("daily_reading", "open_reading_template", *params)
    }

    override fun update(observable: Observable?, arg: Any?) {
        // Notifications from any other Observable are ignored.
        if (observable is FeaturedTemplatesData) reloaded(observable)
    }

    /**
     * Navigates at once when the root is empty or every template is known. Otherwise it downloads
     * the missing ones first. Example: ids 5, 7 and 9 with only 7 unknown give missing = [7], one
     * collector filtering {7}, one download request and a progress indicator. Navigation then
     * waits for allProductsInstalled.
     */
    override fun viewAllClicked(root: ElementRoot, title: String) {
        val elements = root.elements
        if (elements.size > 0) {
            val missing = ArrayList<Long>(elements.size)
            for (element in elements) {
                val template = DailyReadingManager.getInstance().findTemplateById(element.id)
                if (template == null) missing.add(element.id)
            }
            if (missing.size > 0) {
                // The collector's filter is a set of the missing ids, but the download loop below
                // walks the list.
                val filter = HashSet(missing)
                mCollector = TemplatesDownloadCollector(title, filter, this)
                // Registration happens before the downloads start, which run on another thread, so
                // no completion notification arrives unobserved.
                mCollector!!.registerForNotifications()

                for (id in missing) {
                    download(id)
                }

                progressCallback?.showProgress()
            } else {
                showViewAll(title)
            }
        } else {
            showViewAll(title)
        }
    }

    private fun download(productId: Long) {
        // Runs in GlobalScope on the IO dispatcher, so the request is not tied to this fragment's
        // lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            DownloadCompletionObserver.getInstance().requestDownload(productId)
        }
    }

    private fun reloaded(data: FeaturedTemplatesData) {
        // view is null when data arrives before onCreateView or after the view is destroyed.
        if (view != null)
        {
            view!!.setVisibility(View.VISIBLE)
        }

        // Skips the rebuild when detached or without a context. The lateinit views are only used
        // inside this block.
        if (!isDetached && context != null) {
            val type = NetworkUtils.getNetworkType(context)
            if (type == -1) {
                mNetworkNotification.visibility = View.VISIBLE
            } else {
                mNetworkNotification.visibility = View.GONE
            }

            // Clears earlier sections so that repeated reloads do not stack duplicates.
            mTemplateContainer.removeAllViews()

            val templateTextView = mInflater.inflate(R.layout.discover_plans_text_view, null, false) as TextView
            mTemplateContainer.addView(templateTextView)

            val rootElements = data.rootElements
            if (rootElements != null) {
                // Matching sections alternate between hero and portrait layouts
                var flip = false
                for (root in rootElements) {
                    // Only roots of these two types become sections, and skipped roots do not
                    // toggle flip. Example: types 0x1000, another type, 0x1002 give Hero, nothing,
                    // Portrait.
                    if (root.getiType() == 0x1002 || root.getiType() == 0x1000) {
                        val type = if (flip) ReadingTemplatesAdapter.Type.Portrait else ReadingTemplatesAdapter.Type.Hero
                        addTemplateFragment(type, root)
                        flip = !flip
                    }
                }
                // Decides whether the sections or the unavailable panel is shown. It only runs
                // when rootElements is non-null.
                if (!QuabeVioApplication.getInstance().networkConnected()) {
                    mTemplateContainer.visibility = View.GONE
                    mUnavailable.visibility = View.VISIBLE
                } else {
                    mTemplateContainer.visibility = View.VISIBLE
                    mUnavailable.visibility = View.GONE
                }
            }
        }
    }

    private fun addTemplateFragment(layoutType: ReadingTemplatesAdapter.Type, rootElement: ElementRoot) {

        // Adds nothing when the fragment has lost its context.
        val context = context ?: return
        val inflater = LayoutInflater.from(context)

        // Inflated without attaching, then added before init, so init runs on a view already in
        // the container.
        val newTemplatesIssueView = inflater.inflate(R.layout.reading_templates_view, mTemplateContainer, false) as ReadingTemplatesView
        mTemplateContainer.addView(newTemplatesIssueView)
        newTemplatesIssueView.init(this, layoutType, rootElement)
    }

    private fun showViewAll(templateTitle: String) {
        AnalyticsDelegate.logEvent("daily_reading", "tap_see_all")
        // Hides the progress that viewAllClicked showed while downloading.
        progressCallback?.hideProgress()

        val bundle = Bundle()
        bundle.putString("TEMPLATE_TITLE", templateTitle)
        navController?.navigate(R.id.featured_to_list, bundle)
    }
}
