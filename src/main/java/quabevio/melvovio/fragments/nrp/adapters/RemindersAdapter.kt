/*
 * Lists a plan's reminders in a RecyclerView, where each Reminder entry's type chooses between a
 * reminder row and an add-reminder row. Reminder rows are handed to
 * ReadingPlanDaySelector.configure along with the plan, the reminder and the position. The add row
 * creates a reminder in the background and posts ReminderAdded on EventBusRP instead of inserting
 * into mDataSet. Lookup and removal match entries by reminder object id, and swapList replaces the
 * whole list with a full refresh.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.nrp.data.Reminder
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReminderAdded
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.tasks.GenericAsyncTask
import quabevio.melvovio.tasks.ResultRunnable
import unnamed.ReadingPlanRecord
import unnamed.ReadingPlanReminder

/**
 * View-type values, compared against each Reminder's type in getItemViewType.
 */
const val ADD_REMINDER = 1
const val REMINDER = 0

class RemindersAdapter(var mDataSet: ArrayList<Reminder>, var mPlan: ReadingPlanRecord, var mReminderCallback: ReadingPlanDaySelector.Callback) : RecyclerView.Adapter<RemindersAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // Any type other than the two constants falls back to the reminder layout.
        val view  = when (viewType) {
            REMINDER -> inflater.inflate(R.layout.nux_reading_plan_reminder_item, viewGroup, false)
            ADD_REMINDER -> inflater.inflate(R.layout.add_reminder_item, viewGroup, false)
            else -> inflater.inflate(R.layout.nux_reading_plan_reminder_item, viewGroup, false)
        }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            REMINDER -> {
                // The safe call skips configuring when the inflated layout has no selector view.
                holder.reminderView?.configure(mReminderCallback, mPlan, mDataSet[position].reminder, position)
            }
            ADD_REMINDER -> {
                holder.itemView.setOnClickListener { bindAddReminderClick(it) }
                // The empty message shows only when the list holds one entry: size 1 makes it
                // visible and size 2 hides it.
                holder.emptyMessage?.visibility = if (mDataSet.size > 1) View.GONE else View.VISIBLE
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return mDataSet[position].type
    }

    class ViewHolder(container: View) : RecyclerView.ViewHolder(container) {
        /**
         * Both lookups are nullable so one holder class serves both layouts; findViewById gives
         * null for whichever id a layout lacks.
         */
        val reminderView : ReadingPlanDaySelector? = container.findViewById(R.id.reading_plan_selector)
        val emptyMessage : TextView? = container.findViewById(R.id.empty_message)
    }

    fun bindAddReminderClick(view: View?) {
                    // The analytics event is logged as soon as the creation is queued, before it
                    // finishes.
                    addReminder()

                    AnalyticsDelegate.logEvent("daily_reading_reminders", "add_reminder")
    }

    private fun addReminder() {
        // The reminder is created off the main thread and the result is ignored, and mDataSet is
        // not changed here.
        GenericAsyncTask.runAsync(AsyncRunnable<ReadingPlanReminder> {
            ReadingPlanReminder.create(mPlan, 0L)
        }, ResultRunnable<ReadingPlanReminder> {
            // Tell anyone who cares that a reminder was added.
            EventBusRP.getDefault().post(ReminderAdded())
        })
    }

    /**
     * Returns the first position whose reminder id matches, or -1; entries with a null reminder
     * are skipped.
     */
    fun findItemByReminderId(reminderId: Long ) : Int {
        if (mDataSet.isNotEmpty()) {
            for (i in 0..mDataSet.size - 1) {
                val reminder = mDataSet[i].reminder
                if (reminder != null && reminder.GetObjectId() == reminderId) {
                    return i
                }
            }
        }

        return -1
    }

    /**
     * Removes only the first match and notifies that single position, returning at once because
     * later indices shift after removeAt; nothing happens if no entry matches.
     */
    fun removeItem(reminderId : Long) {
        if (mDataSet.isNotEmpty()) {
            for (i in 0..mDataSet.size - 1) {
                val reminder = mDataSet[i].reminder
                if (reminder != null && reminder.GetObjectId() == reminderId) {
                    mDataSet.removeAt(i)
                    notifyItemRemoved(i)
                    return
                }
            }
        }
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    fun swapList(list: ArrayList<Reminder>) {
        mDataSet = list
        notifyDataSetChanged()
    }

}
