/*
 * Shows either a list of reading plans or a list of templates from FeaturedTemplatesData, chosen
 * by the TEMPLATE_TITLE argument. It registers as an observer in onCreate and requests a reload in
 * onCreateView. Each update callback rebuilds the adapter in reloaded. An empty title turns the
 * entries of the first root element into CurrentPlan rows for MyPlansAdapter; otherwise, the root
 * element whose title matches case-insensitively becomes CurrentTemplate rows for
 * MyTemplatesAdapter. The adapter callbacks implemented here navigate to the details or set-goal
 * destinations, passing ids in a Bundle.
 */
package quabevio.melvovio.fragments.nrp

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.nrp.adapters.MyPlansAdapter
import quabevio.melvovio.fragments.nrp.adapters.MyTemplatesAdapter
import quabevio.melvovio.fragments.nrp.data.CurrentPlan
import quabevio.melvovio.fragments.nrp.data.CurrentTemplate
import quabevio.melvovio.fragments.nrp.data.Element
import quabevio.melvovio.fragments.nrp.data.ElementRoot
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import java.util.ArrayList
import java.util.Observable
import java.util.Observer
import unnamed.ReaderCallbacks
import unnamed.ReadingPlanRecord
import unnamed.ReadingTemplate

class ReadingPlanListFragment : Fragment(), MyPlansAdapter.Callback, MyTemplatesAdapter.Callback, Observer {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mTitleView: TextView
    private lateinit var mSpinner: ProgressBar
    private var mTemplateTitle: String? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null

    /**
     * Runs on every observer notification and replaces the adapter rather than updating it. For
     * example, with TEMPLATE_TITLE "" and three root elements, only rootElements[0] is listed, as
     * plans; with TEMPLATE_TITLE "Gospels", the first root titled "gospels" in any case is listed,
     * as templates.
     */
    private fun reloaded() {
        val rootElements = FeaturedTemplatesData.rootElements
        // find title and elements
        if (mTemplateTitle!!.equals("", ignoreCase = true) && rootElements != null && rootElements.size > 0) {
            val elementRoot = rootElements[0]
            val elements = elementRoot.elements

            // map to CurrentPlan
            val planList: MutableList<CurrentPlan> = ArrayList(elements.size)
            // Elements whose plan record fails to load, or whose CurrentPlan ends up with a null
            // plan, are dropped, so the list can be shorter than elements.
            for (element in elements) {
                val new_plan = ReadingPlanRecord.load(element.getId())
                if (new_plan != null) {
                    val id = new_plan.getInt64AtColumnNamed("preferred_product_id")
                    val document = otLibrary.getInstance().getDocument(id)
                    // A plan counts as in the library only when the document for its
                    // preferred_product_id exists and reports document type 2.
                    val isInLibrary = document != null && document.getDocumentType() == 2
                    val url = element.getImageURL(4097)
                    val plan = CurrentPlan(new_plan, url, null, 0, 0, element.getTitle(), "", 0, isInLibrary)
                    if (plan.plan != null) {
                        planList.add(plan)
                    }
                }
            }
            // List type 1 is set before the adapter is attached and filled.
            mAdapter = MyPlansAdapter(this)
            (mAdapter as MyPlansAdapter).setListType(1)
            mRecyclerView.adapter = mAdapter
            (mAdapter as MyPlansAdapter).swapList(planList)
        } else {
            // When rootElements is null, this branch lists nothing, because the null check above
            // only guards plan mode.
            for (rootElement in rootElements.orEmpty()) {
                // Roots with a null title are skipped. The break below stops at the first match,
                // so later roots with the same title are never shown.
                if (rootElement.title != null && mTemplateTitle != null) {
                    if (rootElement.title!!.equals(mTemplateTitle, ignoreCase = true)) {
                        mTitleView.text = rootElement.title
                        val elements = rootElement.elements

                        // map to CurrentTemplate
                        val templateList: MutableList<CurrentTemplate> = ArrayList()
                        // Templates that fail to load by id are left out of the list.
                        for (element in elements) {
                            val new_template = ReadingTemplate.loadById(element.getId())
                            if (new_template != null) {
                                val url = element.getImageURL(4097)
                                templateList.add(CurrentTemplate(new_template, url!!))
                            }
                        }
                        mAdapter = MyTemplatesAdapter(this)
                        mRecyclerView.adapter = mAdapter
                        (mAdapter as MyTemplatesAdapter).swapList(templateList)
                        break
                    }
                }
            }
        }

        // The spinner is hidden whichever branch ran, even when no root matched and the list stays
        // empty.
        mSpinner.visibility = View.GONE
    }

    /**
     * Template selected handling
     */
    override fun templateClicked(template: ReaderCallbacks) {
        // The cast assumes that MyTemplatesAdapter only reports ReadingTemplate instances.
        val readingTemplate = template as ReadingTemplate
        val id = readingTemplate.templateId
        val arguments = Bundle()
        arguments.putLong("TEMPLATE_ID", id)
        arguments.putString("Title", readingTemplate.getTitle().text)
        // The source tag records where the user came from; the same value is used for the schedule
        // path below.
        arguments.putString("source", "featured_template_list")

        val navController = findNavController()
        navController.navigate(R.id.list_to_details, arguments)
    }

    /**
     * Plan view schedule press handling
     */
    override fun onViewScheduleClicked(item: CurrentPlan?) {
        // A null item is ignored, so no analytics event or navigation happens.
        if (item == null) {
            return
        }
        // Log that the user viewed a reading plan
        AnalyticsDelegate.logEvent("daily_reading", "tap_view_plan_schedule",
                AnalyticsParam("template_id", item.plan!!.getInt64AtColumnNamed("reading_template_id")))

        val arguments = Bundle()
        // The template id comes from the plan's reading_template_id column, so details opens the
        // template behind the plan rather than the plan itself.
        arguments.putLong("TEMPLATE_ID", item.plan!!.getInt64AtColumnNamed("reading_template_id"))
        arguments.putString("Title", item.title)
        arguments.putString("source", "featured_template_list")

        val navController = findNavController()
        navController.navigate(R.id.list_to_details, arguments)
    }

    /**
     * Plan set goal press handling
     */
    override fun onCreateGoal(item: CurrentPlan?) {
        if (item == null) {
            return
        }
        // The set-goal destination receives the plan's object id together with its template id and
        // cover URL, and NEW_PLAN is false.
        val args = Bundle()
        args.putLong("PLAN_ID", item.plan!!.GetObjectId())
        args.putLong("TEMPLATE_ID", item.plan!!.getInt64AtColumnNamed("reading_template_id"))
        args.putString("IMAGE_URL", item.coverUrl)
        args.putBoolean("NEW_PLAN", false)

        val navController = findNavController()
        navController.navigate(R.id.list_to_set_goal, args)
    }

    override fun onContinueReadingClicked(item: CurrentPlan?) {
        // nothing to do
    }

    private fun setupToolbar(rootView: View) {
        // Without a context, nothing is wired up, so the back and search buttons stay inert.
        val context = context ?: return

        val back = rootView.findViewById<View>(R.id.back)
        back.setOnClickListener { findNavController().popBackStack() }

        // set otBackIcon
        val tv = TypedValue()
        // The theme attribute is resolved to a drawable resource id, so the back icon follows the
        // active theme.
        context.theme.resolveAttribute(R.attr.otBackIcon, tv, true)
        val backIcon = back.findViewById<ImageView>(R.id.back_icon)
        backIcon.setImageResource(tv.resourceId)

        val menuIcon = rootView.findViewById<View>(R.id.menu_icon)
        menuIcon.setOnClickListener { findNavController().navigate(R.id.list_to_search, Bundle()) }

        val title = rootView.findViewById<BaseTextView>(R.id.note_title)
        title.text = getString(R.string.reading_plans)

        // Styling depends on the host: inside OTFragmentActivity the title is restyled, and inside
        // OTFragmentPopup the popup's toolbar shadow is hidden.
        if (activity is OTFragmentActivity) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            title.setFamilyAndStyle("SourceSansPro", "regular")
        } else if (activity is OTFragmentPopup) {
            (activity as OTFragmentPopup).hideToolbarShadow()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires arguments to be present; a missing TEMPLATE_TITLE key yields "", which selects
        // plan mode in reloaded.
        mTemplateTitle = arguments!!.getString("TEMPLATE_TITLE", "")

        FeaturedTemplatesData.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.readingplans_list_fragment, container, false)

        mRecyclerView = view.findViewById(R.id.recycler_view) as RecyclerView
        mTitleView = view.findViewById(R.id.text_view) as TextView
        mSpinner = view.findViewById(R.id.spinner) as ProgressBar

        // set layout manager for recyclerview
        mRecyclerView.layoutManager = LinearLayoutManager(context)

        setupToolbar(view)
        // The reload is requested only after the recycler, title and spinner are assigned, because
        // the observer callback reaches reloaded, which writes to those lateinit views.
        FeaturedTemplatesData.reload()

        return view
    }

    override fun onDestroy() {
        // Removing the observer stops later reloads, triggered by other screens, from calling into
        // this destroyed fragment.
        FeaturedTemplatesData.deleteObserver(this)
        super.onDestroy()
    }

    override fun update(o: Observable?, arg: Any?) {
        reloaded()
    }
}
