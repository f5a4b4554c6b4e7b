/*
 * Shows the user's current reading plans in a RecyclerView, either as large portrait cards with
 * progress, goal and schedule controls or as compact list rows with a cover and a completed-days
 * count. A single layout type, set through setListType, applies to every row, and swapList
 * replaces the whole data set. Binding reads each CurrentPlan and its plan record, fills the views
 * through the private helpers, and sends taps to the host's Callback. The goal prompt writes
 * askedToSetGoal back into the item, so binding changes the shared list.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.audio.views.CircularProgressBar
import quabevio.melvovio.fragments.nrp.data.CurrentPlan
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import coil.load
import eightbitlab.com.blurview.BlurView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import unnamed.OtString
import unnamed.ReadingPlanRecord

/**
 * The adapter keeps no selection state; every user action is forwarded to mCallback along with the
 * bound CurrentPlan.
 */
class MyPlansAdapter(private val mCallback: Callback) : RecyclerView.Adapter<MyPlansAdapter.ViewHolder>() {

    /**
     * Layout type for every position: 1 builds list rows and any other value builds portrait
     * cards. setListType does not notify, so a change shows only after the adapter refreshes, for
     * example through swapList.
     */
    private var mType: Int = 0
    /**
     * Held by reference and replaced as a whole by swapList.
     */
    private var mDataSet: List<CurrentPlan> = ArrayList()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = mDataSet[position]
        // Only the portrait branch uses this id, to build the card image URL.
        val readingTemplateId = item.plan.getInt64AtColumnNamed("reading_template_id")
        // View type 0: portrait card with stats, view type 1: list row with subtitle
        if (getItemViewType(position) == 0 && holder is PortraitViewHolder) {
            // Set Image
            val width = holder.itemView.context.resources.getDimension(R.dimen.rp_portrait_width).toInt()
            // Passing these sizes to the loader requests the image at card size rather than at its
            // full resolution.
            val height = holder.itemView.context.resources.getDimension(R.dimen.rp_portrait_height).toInt()
            val url = NrpUtil.createUrlPortrait(readingTemplateId)
            holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            holder.imageView.load(url) {
                size(width, height)
                placeholder(R.drawable.ic_my_plan_portrait_placeholder)
            }

            // Set Percent
            holder.percentView.text = formatProgress(item.percentProgress)

            // Set title, subtitle, click listeners
            holder.titleView.text = item.title
            holder.nextAssignment.text = item.nextAssignment
            holder.viewSchedule.setOnClickListener { mCallback.onViewScheduleClicked(item) }
            // The card itself gets a listener that does nothing, so only the buttons on it trigger
            // actions.
            holder.itemView.setOnClickListener { view: View? -> onNoOpClick(view) }

            // Handle Continue reading button and goal views
            handleDaysBehind(holder, item)
            handleContinueReading(holder, item)
            handleGoalViews(holder, item)
            // Both values are percentages; setCircularProgress derives the behind arc from their
            // difference.
            setCircularProgress(holder, item.percentProgress, item.estimatedProgress)
        } else if (getItemViewType(position) == 1 && holder is ListViewHolder) {

            // List rows use the item's own cover URL without a size, instead of the template
            // portrait.
            val url = item.coverUrl
            holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.imageView.load(url) {
                placeholder(R.drawable.ic_my_plan_list_placeholder)
            }
            holder.titleView.text = item.title

            // Format days completed
            formatDaysCompleted(holder, item)
            // In list mode the whole row opens the schedule, because the row has no separate
            // button.
            holder.itemView.setOnClickListener { view: View? -> mCallback.onViewScheduleClicked(item) }
        }
    }

    /**
     * Shared base so that onCreateViewHolder can return either variant. Both layouts need the
     * image and title ids, or the non-null assignment throws when the holder is built.
     */
    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image)
        val titleView: BaseTextView = view.findViewById(R.id.title)
    }

    inner class PortraitViewHolder(view: View) : ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.card_view)
        val blurredView: BlurView = view.findViewById(R.id.blurred_image)
        val percentView: BaseTextView = view.findViewById(R.id.percent)
        val daysBehind: BaseTextView = view.findViewById(R.id.days_behind)
        val progressCircular: CircularProgressBar = view.findViewById(R.id.progress_circular)
        val progressBehind: CircularProgressBar = view.findViewById(R.id.progress_behind)
        val nextAssignment: BaseTextView = view.findViewById(R.id.next_assignment)
        val continueReading: BaseTextView = view.findViewById(R.id.continue_reading)
        val viewSchedule: BaseTextView = view.findViewById(R.id.view_schedule)
        val loading: View = view.findViewById(R.id.loading)
        val estimatedCompletionContainer: View = view.findViewById(R.id.estimated_completion_container)
        val estimatedCompletionText: TextView = view.findViewById(R.id.estimated_completion)
        val setGoalContainer: View = view.findViewById(R.id.set_goal_container)
        val yes: View = view.findViewById(R.id.yes)
        val notNow: View = view.findViewById(R.id.not_now)
    }

    /**
     * Row variant for the list layout. It adds the subtitle that formatDaysCompleted fills.
     */
    inner class ListViewHolder(view: View) : ViewHolder(view) {
        val subTitle: BaseTextView

        init {
            subTitle = view.findViewById(R.id.subtitle)
        }
    }

    /**
     * Every position reports the same type, so one list never mixes cards and rows.
     */
    override fun getItemViewType(position: Int): Int {
        return mType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_reading_plan_list, parent, false)
            ListViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_reading_plan, parent, false)
            PortraitViewHolder(view)
        }
    }

    private fun handleContinueReading(holder: PortraitViewHolder, item: CurrentPlan) {
        val label = if (item.isAudio) R.string.rp_continue_listening else R.string.rp_continue_reading
        holder.continueReading.setText(label)
        holder.continueReading.setOnClickListener { view: View -> mCallback.onContinueReadingClicked(item) }
    }

    /**
     * The completion text is filled before visibility is decided, so it is ready whenever its
     * container is shown.
     */
    private fun handleGoalViews(holder: PortraitViewHolder, item: CurrentPlan) {
        formatCompletionDate(holder, item)
        holder.yes.setOnClickListener { view: View -> mCallback.onCreateGoal(item) }
        holder.notNow.setOnClickListener { view: View -> onGoalPromptDismissed(item, holder, view) }
        setGoalVisibility(holder, item)
    }

    private fun setCircularProgress(holder: PortraitViewHolder, actualProgress: Int, estimatedProgress: Int) {
        // Progress behind
        var progressBehind = estimatedProgress - actualProgress
        if (progressBehind < 0) progressBehind = 0

        // Set Progress
        holder.progressCircular.setProgress(actualProgress)
        // The behind arc starts where actual progress ends, so the two arcs sit end to end, here
        // from 45 to 60.
        holder.progressBehind.setStartPercent(actualProgress.toFloat())
        holder.progressBehind.setProgress(progressBehind)
    }

    private fun setGoalVisibility(holder: PortraitViewHolder, item: CurrentPlan) {
        // Goal type 2 shows the completion-goal date, and type 0 is the only type that can show
        // the set-goal prompt.
        val goalType = item.plan.getGoalType()
        var setGoalVisibility = View.VISIBLE
        var timeSpanVisibility = View.GONE

        // Time Span
        if (goalType == 2) {
            timeSpanVisibility = View.VISIBLE
        }

        // Set Goal
        if (!item.askedToSetGoal && goalType == 0) {
            // Showing the prompt marks the item as asked at once, so a later bind of the same item
            // hides it even if the user never answered.
            item.askedToSetGoal = true
        } else {
            setGoalVisibility = View.GONE
        }

        // A plan locked to the calendar hides both containers, whatever its goal type or prompt
        // state.
        if (item.plan.isLockedToCalendar()) {
            timeSpanVisibility = View.GONE
            setGoalVisibility = View.GONE
        }


        // Apply Changes
        holder.setGoalContainer.setVisibility(setGoalVisibility)
        holder.estimatedCompletionContainer.setVisibility(timeSpanVisibility)
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    fun setListType(type: Int) {
        mType = type
    }

    /**
     * notifyDataSetChanged redraws all rows, which also applies a changed list type.
     */
    fun swapList(list: List<CurrentPlan>) {
        mDataSet = list
        notifyDataSetChanged()
    }

    /**
     * Parameters are nullable, but this adapter passes the bound item at every call site.
     */
    interface Callback {
        fun onViewScheduleClicked(item: CurrentPlan?)
        fun onContinueReadingClicked(item: CurrentPlan?)
        fun onCreateGoal(item: CurrentPlan?)
    }

    companion object {
        @JvmStatic
        fun onNoOpClick(view: View?) {}

        @JvmStatic
        fun onGoalPromptDismissed(item: CurrentPlan, holder: PortraitViewHolder, view: View?) {
            item.askedToSetGoal = true
            holder.setGoalContainer.visibility = View.GONE
        }

        private fun handleDaysBehind(holder: PortraitViewHolder, item: CurrentPlan) {
            val format = holder.itemView.context.resources.getString(R.string.number_behind)
            val text = OtString.formatNamed(format, item.daysBehind)
            holder.daysBehind.text = text.value
            var visibility = View.GONE
            // The text is set on every bind but is shown only when the plan is behind and has a
            // type 2 goal; zero days behind stays hidden.
            if (item.daysBehind > 0 && item.plan.getGoalType() == 2) {
                visibility = View.VISIBLE
            }

            // Apply Visibility
            holder.daysBehind.setVisibility(visibility)
        }

        private fun formatCompletionDate(holder: PortraitViewHolder, item: CurrentPlan) {
            val context = holder.itemView.context
            val resId = if (item.plan.getGoalType() == 2)
                getGoalEndDate(context, item.plan)
            else
                getEstimatedEndDate(context, item.plan)
            holder.estimatedCompletionText.text = resId
        }

        private fun formatProgress(percent: Int): String {
            // Example: 42 becomes "42%", because %% writes a literal percent sign.
            return String.format(Locale.getDefault(), "%d%%", percent)
        }

        private fun formatDaysCompleted(holder: ListViewHolder, item: CurrentPlan) {
            val format = holder.itemView.context.getString(R.string.rp_XdX_days_completed)
            val locale = Locale.getDefault()
            val completedDays = item.plan.countCompletedDays()
            // The count fills the resource's format placeholder using the default locale.
            val text = String.format(locale, format, completedDays)
            holder.subTitle.text = text
        }

        private fun getEstimatedEndDate(context: Context, plan: ReadingPlanRecord): String {
            // Days are converted to milliseconds (86400000 ms per day)
            val endDate = System.currentTimeMillis() + (plan.countMissedDays() * 86400000L)
            // The pattern is fixed, but month names follow the default locale.
            val format = SimpleDateFormat("MMM d, yyyy").format(Date(endDate))
            val string = context.getString(R.string.estimated_completion_formatted)
            return OtString.formatNamed(string, format).value
        }

        private fun getGoalEndDate(context: Context, plan: ReadingPlanRecord): String {
            // Multiplying by 1000 turns the stored value into milliseconds for Calendar.
            val startDate = plan.getInt64AtColumnNamed("goal_start_date").toLong() * 1000
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startDate
            // Adding reading_goal days through Calendar rolls over month and year ends, so 30 days
            // from a late-December start lands in the next year.
            calendar.add(Calendar.DAY_OF_YEAR, plan.getInt64AtColumnNamed("reading_goal").toInt())
            val goalEnd = calendar.timeInMillis
            // Uses the device's short date format, unlike the fixed pattern in
            // getEstimatedEndDate.
            val text = DateFormat.getDateFormat(context).format(Date(goalEnd))
            val resId = context.getString(R.string.completion_goal)
            // The label and the date are joined with a single space.
            return resId + " " + text
        }
    }
}
