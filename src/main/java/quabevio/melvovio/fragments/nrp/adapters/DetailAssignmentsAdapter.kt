/*
 * Shows a plan's readings as plain reference text in a RecyclerView. swapList stores the list and
 * redraws it, and each row binds the reference of one item.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import unnamed.DailyReadingAssignment
import unnamed.SharedMarker

/**
 * The readings of a plan's first day on the plan details screen: references only, since the plan
 * is not started and nothing can be marked read yet.
 */
class DetailAssignmentsAdapter : RecyclerView.Adapter<DetailAssignmentsAdapter.ViewHolder>() {

    private var mDataSet: List<SharedMarker> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reading_assignment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every element must be a DailyReadingAssignment. Any other SharedMarker throws
        // ClassCastException here.
        holder.title.text = (mDataSet[position] as DailyReadingAssignment).getReferenceText(true)
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    fun swapList(assignments: List<SharedMarker>) {
        // Stores the given list and redraws every row, because notifyDataSetChanged carries no
        // finer change detail.
        mDataSet = assignments
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)

        init {
            // The checkbox is hidden once when the holder is made, and binding never shows it
            // again, so recycled rows also have no checkbox.
            view.findViewById<CheckBox>(R.id.checkbox).visibility = View.GONE
        }
    }
}
