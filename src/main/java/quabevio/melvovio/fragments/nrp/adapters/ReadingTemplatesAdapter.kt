/*
 * Shows reading-plan template elements in a RecyclerView, with each one's image, title and
 * completion ribbon, using one of two layouts fixed at construction. Clicking a row searches the
 * manager's reading plans for an unfinished plan made from that template, then calls the
 * callback's showPlan or showCreatePlan. swapArray must set the element list before the
 * RecyclerView counts or binds items, and it does not notify, so the caller must refresh the view.
 * Completion counts are read on an IO coroutine and then applied to the holder on the main thread.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.nrp.ReadingTemplatesCallback
import quabevio.melvovio.fragments.nrp.data.Element
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.DailyReadingManager
import unnamed.ReadingPlanRecord
import unnamed.ReadingTemplate

class ReadingTemplatesAdapter(private val mCallback: ReadingTemplatesCallback, private val mType: Type) : RecyclerView.Adapter<ReadingTemplatesAdapter.ViewHolder>() {

    /**
     * Stays null until swapArray is called, and getItemCount and onBindViewHolder dereference it
     * with !!.
     */
    private var mElements: List<Element>? = null

    enum class Type {
        Hero,
        Portrait
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // mType never changes after construction, so every row gets the same layout and viewType
        // is ignored.
        val v = when (mType) {
            Type.Hero -> LayoutInflater.from(parent.context).inflate(R.layout.readingplans_template_item, parent, false)
            Type.Portrait -> LayoutInflater.from(parent.context).inflate(R.layout.readingplans_template_portrait_item, parent, false)
        }

        return ViewHolder(v)
    }

    // Returns the id of an unfinished plan started from this template, or -1 if there is none
    private fun getPlanIdForTemplate(templateId: Long) : Long {
        // Scans plans in list order and returns the first unfinished one whose template id
        // matches, skipping completed matches; a null plan list or a null template falls through
        // to -1.
        DailyReadingManager.getInstance().readingPlans?.let { plans ->
            (plans.items as ArrayList<ReadingPlanRecord>).forEach { plan ->
                val template = plan.template
                template?.let {
                    if ((template as ReadingTemplate).templateId == templateId) {
                        if (!plan.isCompleted) {
                            return plan.GetObjectId()
                        }
                    }
                }
            }
        }

        return -1L
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = mElements!![position]
        // The two types pass different size arguments to getImageURL.
        val url = when (mType) {
            ReadingTemplatesAdapter.Type.Hero -> element.getImageURL(1024*4)
            ReadingTemplatesAdapter.Type.Portrait -> element.getImageURL(1024*4+4)
        }

        // The scale type is set before the request, so both the placeholder and the loaded image
        // are fitted to the view.
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        Coil.imageLoader(holder.imageView.context)
                .enqueue(ImageRequest.Builder(holder.imageView.context)
                        .data(url)
                        .target(holder.imageView)
                        .apply {
                            placeholder(R.drawable.ic_rp_template_landscape_placeholder)
                        }
                        .build()
                )

        holder.textView.text = element.title

        // The ribbon is filled in later, once the background count returns.
        handleRepeatCount(holder, element)

        holder.container.setOnClickListener { bindElementClick(element, it) }
    }

    fun bindElementClick(element: Element, view: View?) {
            // -1 is the sentinel from getPlanIdForTemplate for "no unfinished plan", which leads
            // to the create flow.
            val planId : Long = getPlanIdForTemplate(element.id)
            if (planId != -1L) {
                mCallback.showPlan(planId, element)
            } else {
                mCallback.showCreatePlan(element)
            }
    }

    private fun handleRepeatCount(holder: ViewHolder, element: Element) {
        // The count is read off the main thread, and the nested launch moves back to Main because
        // views may only be changed there.
        GlobalScope.launch(Dispatchers.IO) {
            val repeatCount = DailyReadingManager.getInstance().countCompletedReadings(element.id)
            launch(Dispatchers.Main) {
                // For example, a count of 1 shows "1x" with the default ribbon, 3 shows "3x" with
                // the blue ribbon, and 0 hides the ribbon.
                if (repeatCount > 0) {
                    val countText = repeatCount.toString() + "x"
                    holder.completed.text = countText
                    holder.ribbon.visibility = View.VISIBLE
                    if (repeatCount > 2) {
                        holder.ribbonIcon.setImageResource(R.drawable.ic_completion_ribbon_blue)
                    } else {
                        holder.ribbonIcon.setImageResource(R.drawable.ic_completion_ribbon)
                    }
                } else {
                    holder.ribbon.visibility = View.GONE
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mElements!!.size
    }

    /**
     * Only the reference is replaced, without copying or notifying.
     */
    fun swapArray(elements: List<Element>?) {
        mElements = elements
    }

    /**
     * The five child views are looked up once per holder and reused on every bind.
     */
    inner class ViewHolder(var container: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(container) {

        var imageView :ImageView = itemView.findViewById(R.id.image_view)
        var textView : BaseTextView = itemView.findViewById(R.id.text_view)
        var ribbon : View = itemView.findViewById(R.id.ribbon)
        var ribbonIcon : ImageView = itemView.findViewById(R.id.ribbon_icon)
        var completed : BaseTextView = itemView.findViewById(R.id.completed)
    }
}
