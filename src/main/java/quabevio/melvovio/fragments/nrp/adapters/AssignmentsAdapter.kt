/*
 * Shows a plan's daily reading assignments as rows with a title and a checkbox, and turns checkbox
 * toggles into completion changes. Checking a row marks the assignment completed against a freshly
 * loaded plan record. Unchecking clears the completion date, refreshes the day and plan state, and
 * posts a status notification. Both paths report to the Callback, log an analytics event and
 * restyle the title. Rows come in through swapList, and plan must be set before rows bind.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import core.otFoundation.application.otNotificationCenter
import unnamed.DailyReadingAssignment
import unnamed.SharedMarker
import unnamed.ReadingPlanRecord

class AssignmentsAdapter(private val mCallback: Callback) : RecyclerView.Adapter<AssignmentsAdapter.ViewHolder>() {

    /**
     * Empty until swapList is called; onBindViewHolder casts each entry to DailyReadingAssignment.
     */
    private var mDataSet: List<SharedMarker> = ArrayList()
    /**
     * While null, onBindViewHolder returns early, leaving the row without text or listeners.
     */
    var plan : ReadingPlanRecord? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_reading_assignment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val assignment = mDataSet[position]
        val currentPlan = this.plan ?: return
        val planId = currentPlan.GetObjectId()
        val readingAssignment = assignment as DailyReadingAssignment

        val isCompleted = readingAssignment.isCompleted(planId)

        holder.title.text = readingAssignment.getReferenceText(true)
        updateTextView(holder.title, isCompleted)
        holder.checkBox.isChecked = isCompleted
        // The listener is attached after isChecked is set, so setting the initial state does not
        // fire it.
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // Reloads the plan by id rather than passing the held currentPlan instance.
                val planTable = ReadingPlanRecord.load(currentPlan.GetObjectId())
                readingAssignment.markCompleted(planTable, true)
                mCallback.onAssignmentCompleted(readingAssignment)
            } else {
                val id = currentPlan.GetObjectId()
                val completion = readingAssignment.getCompletionRecord(id)
                if (completion != null) {
                    // Clear the completion date and refresh the day and plan state
                    completion.putInt64AtColumnNamed("date_completed", 0L)
                    completion.Save()
                    val dayTable = readingAssignment.getTemplateDay().findTemplateDay(id)
                    dayTable?.updateCompletion()
                    ReadingPlanRecord.load(id).markRead()
                    otNotificationCenter.Instance().PostNotification(readingAssignment, "DailyReadingAssignmentStatusChanged", completion)
                }
                // Reached even when no completion record exists, so the callback fires on every
                // uncheck.
                mCallback.onAssignmentUncompleted(assignment)
            }
            AnalyticsDelegate.logEvent("daily_reading_today_view", "toggle_assignment")
            // Restyles the title straight from the new checkbox state, without rebinding the row.
            updateTextView(holder.title, checked)
        }

        holder.itemView.setOnClickListener { bindItemClick(readingAssignment, it) }
    }

    fun bindItemClick(readingAssignment: DailyReadingAssignment, view: View?) {
            AnalyticsDelegate.logEvent("daily_reading_today_view", "select_reading")
            mCallback.onAssignmentClick(readingAssignment)
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    fun swapList(assignments: List<SharedMarker>) {
        mDataSet = assignments
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val title: TextView = view.findViewById(R.id.title)
        val checkBox: CheckBox = view.findViewById(R.id.checkbox)

        init {
            // Holders are not reused across positions, so a listener bound for one assignment
            // never fires for another.
            setIsRecyclable(false)
        }
    }

    companion object {

        /**
         * The bitwise or and and-inv change only the strike-through bit and keep other paint
         * flags. 0x80FFFFFF is white with alpha 0x80, about 50 percent.
         */
        private fun updateTextView(textView: TextView, isComplete: Boolean) {
            if (isComplete) {
                textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                textView.setTextColor(0x80FFFFFF.toInt())
            } else {
                textView.paintFlags = textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                textView.setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * Every method receives the toggled or clicked assignment. The uncompleted call gets the
     * uncast list entry.
     */
    interface Callback {
        fun onAssignmentCompleted(assignment: SharedMarker)

        fun onAssignmentUncompleted(assignment: SharedMarker)

        fun onAssignmentClick(assignment: SharedMarker)
    }
}
