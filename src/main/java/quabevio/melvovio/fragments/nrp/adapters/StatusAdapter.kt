/*
 * Shows a reading plan's days and a related-plans item in a RecyclerView, tracking which day is
 * selected, which day is next to read and whether that day is labelled "today" or "next". Callers
 * load rows with swapList and the plan with setPlan, then call updateSelectedDay, which flags a
 * row and then runs updateCurrentDayId to find the first incomplete day. onBindViewHolder draws
 * each row by view type, and for the next-day row handleTodayLabel picks the label and reports
 * matching return text through Callback. The selection index is written both by selectDay and
 * during binding, so it follows whichever selected row was bound last.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.ReadingPlanDay
import java.util.ArrayList
import java.util.Calendar
import unnamed.DailyReadingManager
import unnamed.LongValue
import unnamed.ManagedDataObject
import unnamed.ReadingPlanRecord
import unnamed.ReadingPlanDayRecord
import unnamed.SelectQuery
import unnamed.TemplateDay
import unnamed.WhereClause

class StatusAdapter(private val mCallback: Callback) : RecyclerView.Adapter<StatusAdapter.ViewHolder>() {

    /**
     * View type of the related-plans row; rows of type 0 are reading days, and any other type gets
     * a DayHolder that onBindViewHolder leaves unbound.
     */
    private val RELATED_PLANS = 1

    private var mDataSet: List<ReadingPlanDay> = ArrayList()
    private var mPlan: ReadingPlanRecord? = null
    /**
     * The initial index of the next incomplete reading day if one exists; if
     * all reading days are completed, then the index of the last reading day.
     */
    private var mInitialIncompleteIndex: Int = 0
    /**
     * Not kept in range by every writer: getSelectedDay checks only the upper bound, and selectDay
     * resets it to 0 when it is out of range.
     */
    var mSelectedIndex: Int = 0
    /**
     * Object id of the first incomplete day; it stays 0 until updateCurrentDayId finds one, and
     * onBindViewHolder shows the today label only on the row whose day id matches it.
     */
    private var mNextId: Long = 0
    private var mFeaturedImage: Bitmap? = null
    /**
     * Adapter position of the first incomplete day, and the only row handleTodayLabel changes; it
     * keeps its old value when no incomplete day is found.
     */
    private var nextIndex: Int = 0

    interface Callback {
        fun onReadingDaySelected(day: ReadingPlanDayRecord)
        fun onViewRelatedPlans()
        fun onNewReturnText(text: String)
    }

    /**
     * Updates the data set and notifies that the data set changed.
     */
    fun swapList(newList: List<ReadingPlanDay>) {
        mDataSet = newList
        notifyDataSetChanged()
    }

    /**
     * Sets the plan and computes the index of its initial incomplete day.
     */
    fun setPlan(plan: ReadingPlanRecord) {
        mPlan = plan

        // Defaults to the last day, then uses the next reading day's number minus one; for
        // example, a 30-day plan whose next day is number 5 gives 4, and a plan with no next day
        // gives 29.
        mInitialIncompleteIndex = plan.totalDays - 1
        val nextReadingDay = mPlan!!.findNextReadingDay()
        if (nextReadingDay != null) {
            mInitialIncompleteIndex = (nextReadingDay as TemplateDay).dayNumber.toInt() - 1
        }
    }

    /**
     * Passing null clears the related-plans image on the next bind, and the whole list is redrawn
     * because the row's position is not tracked here.
     */
    fun setFeaturedImage(featuredImage: Bitmap?) {
        mFeaturedImage = featuredImage
        notifyDataSetChanged()
    }

    /**
     * Selects the day at the specified index and notifies that the data and
     * selection changed.
     */
    fun updateSelectedDay(selectedIndex: Int) {
        mSelectedIndex = selectedIndex
        // Throws if selectedIndex is outside the list, and does not unflag the earlier selection,
        // which clearSelected or selectDay handle.
        mDataSet[selectedIndex].isSelected = true
        updateSelectedDay()
    }

    /**
     * Updates the selected day and notifies that the selection changed.
     */
    fun updateSelectedDay() {
        notifyItemChanged(mSelectedIndex)
        updateCurrentDayId()
    }

    /**
     * Marks the first incomplete day as the next day to read, and then
     * notifies that the data changed.
     */
    fun updateCurrentDayId() {
        // Walks rows in list order and skips rows with no day, such as the related-plans row; if
        // every day is completed, nothing is notified and the previous id and index stay.
        for (i in mDataSet.indices) {
            val item = mDataSet[i]
            val day = item.day
            if (day != null && !day.isCompleted) {
                setCurrentDayId(item.day.GetObjectId())
                nextIndex = i
                break
            }
        }
    }

    /**
     * Sets the ID of the next day to read, and then notifies that the
     * data changed.
     */
    private fun setCurrentDayId(currentDayId: Long) {
        mNextId = currentDayId
        // Rebinds every row, so handleTodayLabel runs again for the next-day row and may query the
        // database again.
        notifyDataSetChanged()
    }

    fun getNextIndex(): Int {
        return nextIndex
    }

    /**
     * Clears the selection on every day.
     */
    fun clearSelected() {
        mDataSet.getOrNull(mSelectedIndex)?.isSelected = false
        // Only the flags are cleared; mSelectedIndex keeps its value, so getSelectedDay still
        // returns that row.
        for (day in mDataSet) {
            day.isSelected = false
        }
    }

    fun getSelectedDay(): ReadingPlanDay? {
        // Guards only the upper bound, so a negative index still throws.
        return if (mDataSet.size > mSelectedIndex) mDataSet[mSelectedIndex] else null
    }

    override fun getItemViewType(position: Int): Int {
        return mDataSet[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == RELATED_PLANS) {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_related_plans, parent, false)
            return RelatedPlansHolder(itemView)
        }

        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_reading_plan_day, parent, false)
        return DayHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataSet[position]
        val day = item.day

        if (getItemViewType(position) == RELATED_PLANS) {
            // View the related plans.
            if (holder is RelatedPlansHolder) {
                // Runs on each bind of this row, so a later setFeaturedImage shows up once
                // notifyDataSetChanged rebinds it.
                holder.imageView.setImageBitmap(mFeaturedImage)

                holder.container.setOnClickListener { viewRelatedPlans(it) }
            }

            return
        }

        // View type 0 is a reading day.
        if (getItemViewType(position) == 0 && holder is DayHolder) {
            if (item.isSelected) {
                // A flagged row pulls the selection index to itself while being drawn, which keeps
                // the index matched with the flags after swapList or scrolling.
                mSelectedIndex = position
            }

            // Start from white at 0xb3 alpha; the selected and completed branches below raise it
            // to solid white.
            holder.dayNumber.setTextColor(0xb3ffffff.toInt())

            if (item.isSelected) {
                holder.dayNumber.setTextColor(Color.WHITE)
                holder.selectedBackground.visibility = View.VISIBLE
                holder.notSelectedBackground.visibility = View.GONE
                holder.verseLabelView.text = ""
                holder.dayNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            } else {
                holder.notSelectedBackground.visibility = View.VISIBLE
                holder.selectedBackground.visibility = View.GONE
                // Type-0 rows are assumed to have a day and a template day, since both are used
                // here without a null check.
                holder.verseLabelView.text = (day.templateDay as TemplateDay).description
                holder.dayNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27f)
            }

            if (day.isCompleted) {
                holder.dayNumber.setTextColor(Color.WHITE)
                holder.finishedBackground.visibility = View.VISIBLE
            } else {
                holder.finishedBackground.visibility = View.GONE
            }

            // Show the label only on the next day to read.
            if (day.GetObjectId() == mNextId) {
                holder.todayLabel.visibility = View.VISIBLE
            } else {
                holder.todayLabel.visibility = View.INVISIBLE
            }

            val templateDay = day.templateDay
            if (templateDay != null) {
                val label = (templateDay as TemplateDay).dayNumber.toString()
                holder.dayNumber.text = label
            }

            // The position is captured when the row is bound, and tapping passes it to selectDay
            // as the new selection index.
            holder.container.setOnClickListener { selectDay(item, position) }

            handleTodayLabel(holder, position)
        }
    }

    private fun handleTodayLabel(holder: ViewHolder, position: Int) {
        // Only the next-day row gets new label text; other rows keep whatever text the recycled
        // view had, but their label is hidden above unless their day id matches mNextId.
        if (position == getNextIndex()) {
            var label: String
            var returnText: String

            if (displayTodayAsNext(position)) {
                label = holder.itemView.context.getString(R.string.next)
                returnText = holder.itemView.context.getString(R.string.dr_return)
            } else {
                label = holder.itemView.context.getString(R.string.today)
                returnText = holder.itemView.context.getString(R.string.return_to_today)
            }

            holder.todayLabel.text = label
            // Called on every bind of the next-day row, so the callback can receive the same text
            // many times.
            mCallback.onNewReturnText(returnText)
        }
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }


    private fun selectDay(item: ReadingPlanDay, position: Int) {
        // Guards against an out-of-range index before the old selection is cleared below.
        if (mSelectedIndex < 0 || mSelectedIndex >= mDataSet.size) {
            mSelectedIndex = 0
        }

        // Unflags and redraws the old row before flagging the new one; for example, with row 3
        // selected, tapping row 5 redraws row 3 unselected, then row 5 selected, and sets the
        // index to 5.
        mDataSet[mSelectedIndex].isSelected = false
        notifyItemChanged(mSelectedIndex)

        item.isSelected = true
        mSelectedIndex = position
        notifyItemChanged(position)
        mCallback.onReadingDaySelected(item.day)
    }

    private fun displayTodayAsNext(position: Int): Boolean {
        // Plans with a goal always show the "next" label.
        val todayLabelNotDisplayed = hasGoal()
        // A plan whose goal type is 2 never reaches the database query below.
        if (todayLabelNotDisplayed) {
            return true
        }

        val item = mDataSet[position]
        // Only the plan's initial incomplete day can read "today"; every other row returns true
        // and reads "next".
        if (item != null && item.day != null && position == mInitialIncompleteIndex) {
            // This is the initial next reading day, so check whether the last
            // reading was completed today.
            val plan = mPlan!!
            var readingDay: ManagedDataObject? = null

            // Get the most recently completed day of this plan.
            val query = SelectQuery(ReadingPlanDayRecord.TableName())
            val whereClause = WhereClause()
            whereClause.addEqualsCondition(plan.GetObjectId(), "reading_plan_id")
            query.whereClause = whereClause
            // Newest completion first with limit 1, so the fetch returns at most the single id of
            // the plan's most recently completed day.
            query.setOrderTerms(String.format("%1\$s DESC", "date_completed"))
            query.limit = 1
            val collection = DailyReadingManager.getInstance().PerformFetchRequest(query)

            val template = plan.template
            if (collection != null && collection.items.size > 0 && template != null) {
                // The first fetched value is read as the row id and loaded as a full record;
                // without a template the lookup is skipped and the day counts as never completed.
                val id = (collection.getItem(0) as LongValue).value
                readingDay = ReadingPlanDayRecord.find(id, null)
            }

            var lastReadStamp: Long = 0
            if (readingDay != null) {
                // The stored completion time is multiplied by 1000 to give milliseconds, so
                // 1,700,000,000 becomes 1,700,000,000,000; with no completed day the stamp stays
                // 0.
                lastReadStamp = readingDay.getInt64AtColumnNamed("date_completed") * 1000
            }

            // A completion today means the day after it is labelled "next"; otherwise it is
            // labelled "today".
            return isDateInToday(lastReadStamp)
        }

        return true
    }

    private fun hasGoal(): Boolean {
        return mPlan != null && mPlan!!.goalType == 2
    }

    fun viewRelatedPlans(view: View?) {
        mCallback.onViewRelatedPlans()
    }

    companion object {
        /**
         * Matches year and day of year in the device's default time zone, so a reading finished at
         * 23:30 yesterday gives false and one from the same date a year ago also gives false.
         */
        private fun isDateInToday(lastReadStamp: Long): Boolean {
            val today = Calendar.getInstance()
            val lastRead = Calendar.getInstance()
            lastRead.timeInMillis = lastReadStamp

            // Is the last reading day from today?
            val isNextCompleted = today.get(Calendar.YEAR) == lastRead.get(Calendar.YEAR) &&
                    today.get(Calendar.DAY_OF_YEAR) == lastRead.get(Calendar.DAY_OF_YEAR)

            return isNextCompleted
        }
    }

    /**
     * Both row layouts must contain the container and today_label views, because every holder
     * looks them up here.
     */
    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: View
        val todayLabel: TextView

        init {
            container = view.findViewById(R.id.container)
            todayLabel = view.findViewById(R.id.today_label)
        }
    }

    /**
     * Holds the views that onBindViewHolder toggles to show selected, unselected and completed
     * states.
     */
    class DayHolder(view: View) : ViewHolder(view) {
        val finishedBackground: View
        val selectedBackground: View
        val notSelectedBackground: View
        val dayNumber: TextView
        val verseLabelView: TextView

        init {

            finishedBackground = view.findViewById(R.id.finished_background)
            selectedBackground = view.findViewById(R.id.selected_background)
            notSelectedBackground = view.findViewById(R.id.not_selected_background)
            dayNumber = view.findViewById(R.id.day_number)
            verseLabelView = view.findViewById(R.id.verse_label_view)
        }
    }

    class RelatedPlansHolder(view: View) : ViewHolder(view) {
        val imageView: ImageView

        init {
            imageView = view.findViewById(R.id.image)
        }
    }

}
